/*
 * Offers captcha checking as a Spring service by passing the key and the entered text to
 * CaptchaUtils.verifyCaptcha and returning its result.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.module.sys.captcha.CaptchaUtils;
import com.zalmevel.emobile.module.sys.service.SysCaptchaService;

import org.springframework.stereotype.Service;

@Service
public class SysCaptchaServiceImpl implements SysCaptchaService {

	@Override
	public boolean verifyCaptcha(String key, String captcha_text) {
		return CaptchaUtils.verifyCaptcha(key, captcha_text);
	}
}
