package com.zalmevel.emobile.api.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 系统操作日志（由OperationLogAspect处理）
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SysLog {

	/**
	 * 操作描述
	 */
	String value() default "";

	/**
	 * 操作数据名称的SpEL表达式
	 */
	String expression() default "";

	/**
	 * 是否在方法执行前解析expression
	 */
	boolean before() default false;

	/**
	 * 日志所属模块
	 */
	LogModule module() default LogModule.NONE;
}
