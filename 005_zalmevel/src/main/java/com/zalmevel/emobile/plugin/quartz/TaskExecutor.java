/*
 * Spring thread pool preset for scheduled jobs: 5 core and up to 20 threads, 100 queued tasks, and
 * shutdown waits for running tasks.
 */
package com.zalmevel.emobile.plugin.quartz;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 执行定时任务的线程池
 */
public class TaskExecutor extends ThreadPoolTaskExecutor {

	private static final long serialVersionUID = 1L;

	public TaskExecutor() {
		setCorePoolSize(5);
		setMaxPoolSize(20);
		setQueueCapacity(100);
		setThreadNamePrefix("emobile-job-");
		setWaitForTasksToCompleteOnShutdown(true);
	}
}
