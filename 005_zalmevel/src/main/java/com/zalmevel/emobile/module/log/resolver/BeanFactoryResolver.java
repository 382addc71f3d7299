/*
 * SpEL calls resolve for each @name reference in an expression evaluated with this resolver, and
 * resolve returns that bean from SpringApplicationContext.
 */
package com.zalmevel.emobile.module.log.resolver;

import com.zalmevel.emobile.core.context.SpringApplicationContext;

import org.springframework.expression.AccessException;
import org.springframework.expression.BeanResolver;
import org.springframework.expression.EvaluationContext;

/**
 * SpEL表达式中 @beanName 引用从Spring容器取得
 */
public class BeanFactoryResolver implements BeanResolver {

	@Override
	public Object resolve(EvaluationContext context, String beanName) throws AccessException {
		try {
			return SpringApplicationContext.getBean(beanName);
		} catch (Exception e) {
			// BeanResolver.resolve may only throw AccessException, so any failure from the lookup
			// is wrapped in one, keeping the cause and the bean name.
			throw new AccessException("bean not found: " + beanName, e);
		}
	}
}
