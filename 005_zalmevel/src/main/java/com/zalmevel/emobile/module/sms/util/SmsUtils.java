/*
 * Sends a text message: it picks an SMS template, builds a JSON body and posts it to the
 * template's gateway URL. Template lookup goes through SmsTemplateService taken from the Spring
 * context, because these are static methods on a class that is not itself a bean. sendMsg never
 * throws: each failure is logged and returned as false.
 */
package com.zalmevel.emobile.module.sms.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.module.sms.entity.SmsTemplateEntity;
import com.zalmevel.emobile.module.sms.service.SmsTemplateService;
import com.zalmevel.emobile.plugin.httpclient.HttpClientUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 短信发送：按短信模板的接口地址（apiUrl）和密钥（apiKey）调用短信网关，
 * POST {"mobile","content","apiKey", 扩展参数...}，返回 code 为0即发送成功
 */
public class SmsUtils {

	private static Logger logger = LoggerFactory.getLogger(SmsUtils.class);

	/**
	 * Returns null for a blank id without querying, which lets sendMsg fall back to the first
	 * enabled template.
	 */
	public static SmsTemplateEntity getSmsTemplate(String smsId) throws Exception {
		if (StringUtils.isBlank(smsId)) {
			return null;
		}
		return SpringApplicationContext.getBean(SmsTemplateService.class).queryObject(smsId);
	}

	/**
	 * @param uid 接收人基础用户id（仅记录日志）
	 * @param sync 调用方（验证码）传true，结果同步返回
	 * @param smsId 短信模板id，为空时用第一个启用的模板
	 * @param extension 模板扩展参数，合并到请求中
	 */
	public static boolean sendMsg(String uid, String mobile, String content, SmsType type, boolean sync, String smsId,
			Map<String, Object> extension) {
		try {
			SmsTemplateEntity template = getSmsTemplate(smsId);
			// The fallback runs only for a blank smsId; an id that matches no template ends as a
			// failed send and does not use another template.
			if (template == null && StringUtils.isBlank(smsId)) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("status", 1);
				List<SmsTemplateEntity> list = SpringApplicationContext.getBean(SmsTemplateService.class).queryList(params);
				template = list == null || list.isEmpty() ? null : list.get(0);
			}
			if (template == null || StringUtils.isBlank(template.getApiUrl())) {
				logger.warn("短信发送失败：没有可用的短信模板，smsId=" + smsId);
				return false;
			}
			Map<String, Object> body = new HashMap<String, Object>();
			if (extension != null) {
				// Extension entries go in first, so the fixed keys below overwrite any extension
				// key named mobile, content or apiKey.
				body.putAll(extension);
			}
			body.put("mobile", mobile);
			body.put("content", content);
			body.put("apiKey", template.getApiKey());
			JsonNode result = HttpClientUtils.postForJson(template.getApiUrl(), body, HttpClientUtils.getDefaultHeaders());
			// path never returns null, and asInt(-1) turns a missing code into -1, so only a
			// response whose code reads as 0 counts as sent: {"code":0} gives true, {"msg":"ok"}
			// gives false.
			boolean success = result != null && result.path("code").asInt(-1) == 0;
			logger.info("短信发送(" + type + ")：uid=" + uid + ", mobile=" + mobile + ", 结果=" + result);
			return success;
		} catch (Exception e) {
			logger.error("短信发送失败：" + e.getMessage(), e);
			return false;
		}
	}
}
