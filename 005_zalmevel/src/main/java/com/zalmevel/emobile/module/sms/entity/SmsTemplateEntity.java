/*
 * Holds one SMS template row: tenant, name, send strategy, gateway URL and key, and status.
 * SmsUtils posts each message to apiUrl with apiKey in the body and rejects a template whose
 * apiUrl is blank.
 */
package com.zalmevel.emobile.module.sms.entity;

import java.io.Serializable;

/**
 * 短信模板：短信网关的地址、密钥及发送方式
 */
public class SmsTemplateEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 发送方式：EMAY-短信网关，ECOLOGY-经OA系统发送
	 */
	public enum SmsStrategy {
		EMAY, ECOLOGY
	}

	private String id;

	private String tenantId;

	private String templateName;

	private SmsStrategy strategy;

	private String apiUrl;

	/**
	 * Copied into the apiKey field of every request body built from this template, overwriting any
	 * extension value of that name.
	 */
	private String apiKey;

	/**
	 * sendMsg asks for status 1 when it picks a default template, so a template with any other
	 * status is never chosen that way.
	 */
	private Integer status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public SmsStrategy getStrategy() {
		return strategy;
	}

	public void setStrategy(SmsStrategy strategy) {
		this.strategy = strategy;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
