/*
 * Keeps the ApplicationContext that Spring hands to this component in a static field, so code
 * outside the container can look beans up by type or name.
 */
package com.zalmevel.emobile.core.context;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 静态获取Spring容器中的Bean
 */
@Component
@Order(Ordered.HIGHEST_PRECEDENCE)
public class SpringApplicationContext implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		// Written when Spring initializes this bean; a getBean call made before that finds the
		// field null and fails.
		applicationContext = context;
	}

	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public static <T> T getBean(Class<T> clazz) {
		return applicationContext.getBean(clazz);
	}

	public static Object getBean(String name) {
		return applicationContext.getBean(name);
	}
}
