/*
 * Declares a single boolean check of a code against a captcha uid.
 */
package com.zalmevel.emobile.module.sys.service;

public interface SysCaptchaService {

	boolean verifyCaptcha(String captchaUid, String ucode);
	
}
