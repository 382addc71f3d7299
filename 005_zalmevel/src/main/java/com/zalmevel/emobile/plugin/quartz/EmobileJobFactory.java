/*
 * Creates Quartz job instances through SpringBeanJobFactory and then injects their Spring
 * dependencies, using the bean factory of the application context it receives.
 */
package com.zalmevel.emobile.plugin.quartz;

import org.quartz.spi.TriggerFiredBundle;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.scheduling.quartz.SpringBeanJobFactory;

/**
 * 创建任务实例后按Spring容器注入其@Autowired字段
 */
public class EmobileJobFactory extends SpringBeanJobFactory implements ApplicationContextAware {

	private AutowireCapableBeanFactory beanFactory;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Calling super first lets the parent factory keep its own reference to the context.
		super.setApplicationContext(applicationContext);
		this.beanFactory = applicationContext.getAutowireCapableBeanFactory();
	}

	@Override
	protected Object createJobInstance(TriggerFiredBundle bundle) throws Exception {
		Object job = super.createJobInstance(bundle);
		// The job is built by reflection rather than fetched from the container, so without this
		// call its @Autowired fields would stay null.
		beanFactory.autowireBean(job);
		return job;
	}
}
