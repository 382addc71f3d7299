/*
 * Compares the running Quartz scheduler with the enabled rows (status = 1) of em_sys_quartz_task.
 * For each row, a trigger keyed by id and task_group must exist exactly when Class.forName can
 * load job_class. An existing trigger must carry the row's cron expression and must hold, under
 * LocalSchedulerFactoryBean.JOB_DATA_KEY, a TaskEntity with tenant id 1.
 */
package com.zalmevel.emobile.plugin.quartz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.plugin.quartz.entity.TaskEntity;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 任务表中启用的任务：类在构建中的按cron注册并携带其TaskEntity，类不存在的跳过
 */
class LocalSchedulerFactoryBeanTest extends AppTestBase {

	@Autowired
	private Scheduler scheduler;

	@Test
	void enabledTasksAreScheduledWithTheirTaskEntity() throws Exception {
		assertTrue(scheduler.isStarted());
		List<Map<String, Object>> tasks = jdbc.queryForList(
				"select id, task_group, job_class, cron_expression from em_sys_quartz_task where status = 1");
		// Keeps the loop from passing trivially when no task is enabled.
		assertFalse(tasks.isEmpty());
		for (Map<String, Object> task : tasks) {
			Trigger trigger = scheduler.getTrigger(TriggerKey.triggerKey((String) task.get("id"), (String) task.get("task_group")));
			boolean inBuild;
			try {
				// Only loading is attempted; any class that loads counts as part of the build, and
				// a missing one must have no trigger.
				Class.forName((String) task.get("job_class"));
				inBuild = true;
			} catch (ClassNotFoundException e) {
				inBuild = false;
			}
			// The message names the task id so a failure shows which row was wrong.
			assertEquals(inBuild, trigger != null, "task " + task.get("id"));
			if (trigger != null) {
				// The cast to CronTrigger relies on every registered enabled task being
				// cron-triggered.
				assertEquals(task.get("cron_expression"), ((CronTrigger) trigger).getCronExpression());
				TaskEntity entity = (TaskEntity) trigger.getJobDataMap().get(LocalSchedulerFactoryBean.JOB_DATA_KEY);
				assertEquals("1", entity.getTenantId());
			}
		}
	}
}
