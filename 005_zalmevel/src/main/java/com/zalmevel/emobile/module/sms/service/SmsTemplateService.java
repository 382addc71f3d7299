/*
 * Read-only access to SMS templates, declared with checked exceptions so that callers such as
 * SmsUtils must handle failure.
 */
package com.zalmevel.emobile.module.sms.service;

import com.zalmevel.emobile.module.sms.entity.SmsTemplateEntity;

import java.util.List;
import java.util.Map;

/**
 * 短信模板
 */
public interface SmsTemplateService {

	SmsTemplateEntity queryObject(String id) throws Exception;

	List<SmsTemplateEntity> queryList(Map<String, Object> params) throws Exception;
}
