/*
 * Replaces datasource and Redis credentials while beans are being created. On first need it reads
 * the emobile.csdev.customer property, scans that customer's package for a class implementing
 * CustomDataSourceInterface and builds it reflectively. Each DataSourceProperties or
 * RedisProperties bean that passes through before its initialization then gets the returned values
 * copied onto it, so whatever reads those properties afterwards sees the replaced account.
 */
package com.zalmevel.emobile.module.core.config;

import com.zalmevel.emobile.module.core.entity.CustomDataSourcePropertiesEntity;
import com.zalmevel.emobile.module.core.entity.CustomRedisPropertiesEntity;
import com.zalmevel.emobile.module.core.service.CustomDataSourceInterface;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.autoconfigure.data.redis.RedisProperties;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.env.Environment;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.stereotype.Component;

/**
 * 客户包（emobile.csdev.customer）中实现CustomDataSourceInterface的类提供数据库/Redis账号时，
 * 在建立连接前用其返回的用户名、密码替换配置中的值
 */
@Component
public class CustomDataSourceConfig implements BeanPostProcessor, EnvironmentAware {

	private static Logger logger = LoggerFactory.getLogger(CustomDataSourceConfig.class);

	private Environment environment;

	private CustomDataSourceInterface custom;

	/**
	 * Set before the scan, so the scan runs at most once, even when nothing is found or
	 * construction fails.
	 */
	private boolean resolved;

	@Override
	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	/**
	 * Synchronized so concurrent post-processing cannot scan twice; it relies on setEnvironment
	 * having run, which Spring does for EnvironmentAware beans before use. For customer "abc" it
	 * scans com.zalmevel.emobile.module.csdev.abc and its subpackages and keeps the first match,
	 * which needs a no-arg constructor and is not a Spring bean.
	 */
	private synchronized CustomDataSourceInterface getCustom() {
		if (!resolved) {
			resolved = true;
			String customer = environment.getProperty("emobile.csdev.customer");
			if (StringUtils.isNotBlank(customer)) {
				ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
				scanner.addIncludeFilter(new AssignableTypeFilter(CustomDataSourceInterface.class));
				for (BeanDefinition bd : scanner.findCandidateComponents("com.zalmevel.emobile.module.csdev." + customer)) {
					try {
						custom = (CustomDataSourceInterface) Class.forName(bd.getBeanClassName()).getDeclaredConstructor().newInstance();
						logger.info("客户数据源账号来源：" + bd.getBeanClassName());
						break;
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException("客户数据源账号来源无法创建：" + bd.getBeanClassName(), e);
					}
				}
			}
		}
		return custom;
	}

	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		// A null entity keeps the configured account; a non-null one overwrites both username and
		// password, even with null values.
		if (bean instanceof DataSourceProperties && getCustom() != null) {
			CustomDataSourcePropertiesEntity props = custom.getDataSourceProperties();
			if (props != null) {
				((DataSourceProperties) bean).setUsername(props.getUsername());
				((DataSourceProperties) bean).setPassword(props.getPassword());
			}
		} else if (bean instanceof RedisProperties && getCustom() != null) {
			// Only the password is copied onto RedisProperties.
			CustomRedisPropertiesEntity props = custom.getRedisProperties();
			if (props != null) {
				((RedisProperties) bean).setPassword(props.getPassword());
			}
		}
		return bean;
	}
}
