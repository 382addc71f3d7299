/*
 * Checks configured addresses against a host-or-URL pattern, and builds a localized error result
 * that carries the rejected address.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 配置的地址校验：只允许http(s)地址或主机名/IP，拒绝脚本及含特殊字符的地址
 */
public class URICheckUtil {

	/**
	 * 可选的http(s)前缀，主机名或IP，可选端口及路径
	 */
	private static final Pattern CREDIBLE_URL = Pattern.compile("^(?i)(https?://)?[a-z0-9]([a-z0-9\\-.]*[a-z0-9])?(:\\d{1,5})?(/[\\w\\-./%=&?#~]*)?$");

	/**
	 * 空地址视为可信（未配置）
	 */
	public static boolean judgeUrlCredible(String url) {
		if (StringUtils.isBlank(url)) {
			return true;
		}
		return CREDIBLE_URL.matcher(url.trim()).matches();
	}

	/**
	 * 返回错误码对应的错误信息，并附上不可信的地址
	 */
	public static R getErrorR(int errcode, String url, HttpServletRequest request) {
		R r = ErrcodeUtil.getR(errcode, WebUtils.getLocaleLanguage(request));
		// Keeps the errcode's code and produces the message "<localized text>:<url>".
		return R.error(r.getErrorCode(), r.getErrorMsg() + ":" + url);
	}
}
