/*
 * Registers the scheduling beans. A LocalSchedulerFactoryBean is built from Spring Boot's
 * QuartzProperties and the application context. An EmobileJobFactory and a TaskExecutor are also
 * registered, the executor under a fixed bean name.
 */
package com.zalmevel.spring.boot.autoconfigure;

import com.zalmevel.emobile.plugin.quartz.EmobileJobFactory;
import com.zalmevel.emobile.plugin.quartz.LocalSchedulerFactoryBean;
import com.zalmevel.emobile.plugin.quartz.TaskExecutor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.quartz.QuartzProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Quartz Config
 * 
 */
@Configuration
public class QuartzAutoConfiguration {
	@Autowired
	private QuartzProperties properties;

	@Autowired
	private ApplicationContext applicationContext;

	@Bean
	public LocalSchedulerFactoryBean localQuartzScheduler() {
		// The factory bean receives both injected fields, so they must be resolved before this
		// method runs. Spring's field injection guarantees that.
		return new LocalSchedulerFactoryBean(properties, applicationContext);
	}

	@Bean
	public EmobileJobFactory emobileJobFactory() {
		return new EmobileJobFactory();
	}

	/**
	 * The explicit name lets other beans select this executor by name, even when other
	 * TaskExecutor beans are present.
	 */
	@Bean(name = "emobileTaskExecutor")
	public TaskExecutor taskExecutor() {
		return new TaskExecutor();
	}
}
