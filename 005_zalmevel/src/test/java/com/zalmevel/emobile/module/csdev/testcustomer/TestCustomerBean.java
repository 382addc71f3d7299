package com.zalmevel.emobile.module.csdev.testcustomer;

import org.springframework.stereotype.Component;

/**
 * 测试用的客户定制包：仅当emobile.csdev.customer=testcustomer时加载
 */
@Component
public class TestCustomerBean {

}
