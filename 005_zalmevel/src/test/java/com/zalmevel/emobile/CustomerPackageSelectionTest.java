/*
 * Starts the application with the customer property set to testcustomer and checks that exactly
 * one TestCustomerBean is registered. Counting bean names also fails if the package's bean were
 * registered twice.
 */
package com.zalmevel.emobile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalmevel.emobile.module.csdev.testcustomer.TestCustomerBean;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

/**
 * 设置emobile.csdev.customer只加载所指的客户包（未设置时不加载任何客户包，见AppStartTest所用的上下文）
 */
@SpringBootTest(classes = EmobileApplication.class, properties = "emobile.csdev.customer=testcustomer")
class CustomerPackageSelectionTest {

	@Autowired
	private ApplicationContext context;

	@Test
	void namedCustomerPackageIsLoaded() {
		assertEquals(1, context.getBeanNamesForType(TestCustomerBean.class).length);
	}
}
