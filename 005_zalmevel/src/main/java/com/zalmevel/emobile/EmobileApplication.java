/*
 * Spring Boot entry point. It scans every component under com.zalmevel except the customer
 * packages under module.csdev, then adds back just the one package named by
 * emobile.csdev.customer; when that property is unset, the placeholder falls back to the suffix
 * none. MyBatis mappers are picked up only where they carry @Mapper, and scheduling is switched
 * on.
 */
package com.zalmevel.emobile;

import org.apache.ibatis.annotations.Mapper;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.AutoConfigurationExcludeFilter;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.context.TypeExcludeFilter;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScan.Filter;
import org.springframework.context.annotation.FilterType;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 启动类。扫描com.zalmevel（含spring.boot.autoconfigure）；module.csdev下的客户定制包每次部署只启用一个，
 * 由设置emobile.csdev.customer指定包名（如kmyl2744799），未设置时不启用任何客户包。
 */
@SpringBootConfiguration
@EnableAutoConfiguration
@ComponentScan(basePackages = "com.zalmevel", excludeFilters = {
		@Filter(type = FilterType.CUSTOM, classes = TypeExcludeFilter.class),
		@Filter(type = FilterType.CUSTOM, classes = AutoConfigurationExcludeFilter.class),
		@Filter(type = FilterType.REGEX, pattern = "com\\.zalmevel\\.emobile\\.module\\.csdev\\..*") })
@ComponentScan("com.zalmevel.emobile.module.csdev.${emobile.csdev.customer:none}")
@MapperScan(basePackages = "com.zalmevel.emobile", annotationClass = Mapper.class)
@EnableScheduling
public class EmobileApplication {

	// Both system properties must be set before SpringApplication.run reads the configuration.
	// With on-not-found set to ignore, a missing config/ directory does not stop startup, and a
	// location passed on the command line is left alone.
	public static void main(String[] args) {
		// PropertiesUtils读取application-custom.properties等的目录，未指定时取工作目录或类路径下的config/
		if (System.getProperty("spring.config.additional-location") == null) {
			System.setProperty("spring.config.additional-location", "config/");
			System.setProperty("spring.config.on-not-found", "ignore");
		}
		SpringApplication.run(EmobileApplication.class, args);
	}
}
