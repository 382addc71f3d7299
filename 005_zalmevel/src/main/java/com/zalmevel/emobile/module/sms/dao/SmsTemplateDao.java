/*
 * MyBatis mapper for SMS templates, reached by SmsUtils through SmsTemplateService.
 */
package com.zalmevel.emobile.module.sms.dao;

import com.zalmevel.emobile.module.sms.entity.SmsTemplateEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

/**
 * 短信模板数据层
 */
@Mapper
public interface SmsTemplateDao {

	/**
	 * Yields null when no row has this id, which sendMsg treats as no usable template.
	 */
	SmsTemplateEntity queryObject(String id);

	/**
	 * 有效模板，可按tenantId过滤
	 */
	List<SmsTemplateEntity> queryList(Map<String, Object> params);
}
