/*
 * Checks a captcha answer against the code cached under the captcha_ prefix plus the key, and
 * deletes the entry so each code serves one attempt only.
 */
package com.zalmevel.emobile.module.sys.captcha;

import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 图片验证码校验：验证码按key保存在缓存中，校验一次后失效
 */
public class CaptchaUtils {

	private static final String CAPTCHA = "captcha_";

	public static boolean verifyCaptcha(String key, String captchaText) {
		if (StringUtils.isBlank(key) || StringUtils.isBlank(captchaText)) {
			return false;
		}
		String code = (String) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, CAPTCHA + key);
		// The entry is removed before the comparison, so a wrong guess also uses up the code. The
		// input is trimmed and matched ignoring case: a stored aB3x accepts " ab3X ".
		CommonCacheUtils.removeCache(CommonCacheModule.DEFAULTCACHE, CAPTCHA + key);
		return code != null && code.equalsIgnoreCase(captchaText.trim());
	}
}
