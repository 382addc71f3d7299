package com.zalmevel.emobile.module.sms.util;

/**
 * 短信类型
 */
public enum SmsType {

	/** 验证码 */
	VCODE
}
