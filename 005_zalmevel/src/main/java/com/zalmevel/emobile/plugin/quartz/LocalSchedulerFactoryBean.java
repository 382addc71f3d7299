/*
 * Configures a Quartz scheduler from Spring Boot's QuartzProperties and from the enabled rows of
 * the task table. afterPropertiesSet copies the settings, wires in the autowiring job factory and
 * the emobileTaskExecutor bean, and builds one durable job and one cron trigger for each usable
 * task. Only then does it let the parent create the scheduler. Tasks whose class cannot load, is
 * not a Job, or has a blank cron expression are logged and skipped.
 */
package com.zalmevel.emobile.plugin.quartz;

import com.zalmevel.emobile.plugin.quartz.dao.TaskDao;
import com.zalmevel.emobile.plugin.quartz.entity.TaskEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.quartz.QuartzProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

/**
 * 从任务表读取启用的任务，按cron表达式注册到Quartz；每个触发器的JobDataMap以emobile_job_data携带其TaskEntity
 */
public class LocalSchedulerFactoryBean extends SchedulerFactoryBean {

	private static Logger logger = LoggerFactory.getLogger(LocalSchedulerFactoryBean.class);

	public static final String JOB_DATA_KEY = "emobile_job_data";

	private final QuartzProperties properties;

	private final ApplicationContext applicationContext;

	public LocalSchedulerFactoryBean(QuartzProperties properties, ApplicationContext applicationContext) {
		this.properties = properties;
		this.applicationContext = applicationContext;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		Properties quartzProperties = new Properties();
		// The settings are copied into a Properties object because setQuartzProperties accepts
		// that type, not the map that QuartzProperties returns.
		quartzProperties.putAll(properties.getProperties());
		setQuartzProperties(quartzProperties);
		setApplicationContext(applicationContext);
		setJobFactory(applicationContext.getBean(EmobileJobFactory.class));
		setTaskExecutor(applicationContext.getBean("emobileTaskExecutor", TaskExecutor.class));
		setAutoStartup(properties.isAutoStartup());
		// Only whole seconds of the configured delay are used, so 30s gives 30 and any fraction is
		// dropped.
		setStartupDelay((int) properties.getStartupDelay().getSeconds());
		setWaitForJobsToCompleteOnShutdown(properties.isWaitForJobsToCompleteOnShutdown());
		setOverwriteExistingJobs(properties.isOverwriteExistingJobs());
		setTriggers(loadTriggers());
		// This call must stay last, because the parent builds the scheduler and registers jobs and
		// triggers from the values set above.
		super.afterPropertiesSet();
	}

	@SuppressWarnings("unchecked")
	private Trigger[] loadTriggers() {
		List<Trigger> triggers = new ArrayList<Trigger>();
		List<TaskEntity> tasks = applicationContext.getBean(TaskDao.class).queryEnabledTasks();
		for (TaskEntity task : tasks) {
			Class<?> jobClass;
			try {
				jobClass = Class.forName(task.getJobClass());
			} catch (ClassNotFoundException | LinkageError e) {
				logger.warn("定时任务[{}]的类{}不可用，未注册: {}", task.getTaskName(), task.getJobClass(), e.toString());
				continue;
			}
			if (!Job.class.isAssignableFrom(jobClass) || StringUtils.isBlank(task.getCronExpression())) {
				logger.warn("定时任务[{}]配置无效，未注册", task.getTaskName());
				continue;
			}
			// A blank or missing group falls back to emobile, and the job and its trigger both use
			// the task id and this group as their key.
			String group = StringUtils.defaultIfBlank(task.getTaskGroup(), "emobile");
			JobDataMap data = new JobDataMap();
			// The task entity travels on the trigger, so a running job can read it back under
			// JOB_DATA_KEY.
			data.put(JOB_DATA_KEY, task);
			JobDetail job = JobBuilder.newJob((Class<? extends Job>) jobClass).withIdentity(task.getId(), group)
					.withDescription(task.getTaskName()).storeDurably().build();
			// cronSchedule is outside the try above, so a malformed expression throws here and
			// stops initialisation.
			Trigger trigger = TriggerBuilder.newTrigger().forJob(job).withIdentity(task.getId(), group)
					.usingJobData(data).withSchedule(CronScheduleBuilder.cronSchedule(task.getCronExpression())).build();
			// setJobDetails replaces the whole array on each call, so the accumulated list is
			// passed to keep earlier jobs registered.
			setJobDetails(appendJob(job));
			triggers.add(trigger);
			logger.info("定时任务[{}] {} 已注册，cron: {}", task.getTaskName(), task.getJobClass(), task.getCronExpression());
		}
		return triggers.toArray(new Trigger[0]);
	}

	/**
	 * This field is initialised with the instance, before afterPropertiesSet can run, even though
	 * it is declared after loadTriggers.
	 */
	private final List<JobDetail> jobDetails = new ArrayList<JobDetail>();

	private JobDetail[] appendJob(JobDetail job) {
		jobDetails.add(job);
		return jobDetails.toArray(new JobDetail[0]);
	}
}
