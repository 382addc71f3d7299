/*
 * Exchanges a one-click login token for a phone number. It builds a signed header and a body
 * holding the token, posts both as JSON and checks the reply. The endpoint comes from system
 * config and falls back to the built-in default when the value is null or blank. A transport error
 * or any reply without the accepted code and a phone number becomes an EMException.
 */
package com.zalmevel.emobile.module.passport.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;
import com.zalmevel.emobile.plugin.httpclient.HttpClientUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 运营商一键登录：以客户端取得的token换取手机号。
 * 接口地址取系统配置emobile.chinamobile.tokenValidateUrl
 */
public class ChinaMobileRequestUtil {

	private static Logger logger = LoggerFactory.getLogger(ChinaMobileRequestUtil.class);

	private static final String DEFAULT_URL = "https://token.cmpassport.com:8300/uniapi/uniTokenValidate";

	/**
	 * 校验token，返回手机号；校验失败抛出EMException（运营商返回码及说明）
	 */
	public static String loginTokenValidate(String appId, String appSecret, String token) throws EMException {
		String url = StringUtils.defaultIfBlank(
				ConfigDataCacheUtil.getSysConfigData().get("emobile.chinamobile.tokenValidateUrl"), DEFAULT_URL);
		// msgid comes from nanoTime, while systemtime is wall-clock milliseconds; both go into the
		// header and into the signature.
		String msgid = Long.toString(System.nanoTime());
		String timestamp = Long.toString(System.currentTimeMillis());
		Map<String, Object> header = new HashMap<String, Object>();
		header.put("version", "2.0");
		header.put("msgid", msgid);
		header.put("systemtime", timestamp);
		header.put("strictcheck", "0");
		header.put("appid", appId);
		// The signature input is concatenated in a fixed order: appid, version, msgid, systemtime,
		// strictcheck, token, then secret. The literals 2.0 and 0 must stay equal to the header
		// values above, or the signature will not match them.
		header.put("sign", sha256Hex(appId + "2.0" + msgid + timestamp + "0" + token + appSecret));
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("token", token);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("header", header);
		params.put("body", body);
		JsonNode result;
		try {
			result = HttpClientUtils.postForJson(url, params, HttpClientUtils.getDefaultHeaders());
		} catch (Exception e) {
			// Only the message is logged, and callers receive a generic EMException with code 500
			// instead of the original exception.
			logger.error("一键登录token校验接口调用异常：" + e.getMessage());
			throw new EMException("一键登录token校验接口调用异常", 500);
		}
		// The null checks keep a missing reply from throwing here; missing nodes are passed to
		// getStr as null.
		JsonNode resHeader = result == null ? null : result.get("header");
		JsonNode resBody = result == null ? null : result.get("body");
		String resultCode = HttpClientUtils.getStr(resHeader, "resultcode");
		// A reply is accepted only when the result code is 103000 and msisdn is non-blank; failing
		// either check raises an error.
		if (!"103000".equals(resultCode) || StringUtils.isBlank(HttpClientUtils.getStr(resBody, "msisdn"))) {
			// The error code is the returned result code when it is all digits, and 500 otherwise.
			// For example, "123456" gives 123456, while null or "" gives 500 because isNumeric is
			// false for both.
			throw new EMException(StringUtils.defaultString(HttpClientUtils.getStr(resHeader, "resultdesc"), "一键登录token无效"),
					StringUtils.isNumeric(resultCode) ? Integer.parseInt(resultCode) : 500);
		}
		return HttpClientUtils.getStr(resBody, "msisdn");
	}

	/**
	 * Returns the lower-case hex of the SHA-256 digest of the UTF-8 bytes; 32 digest bytes give 64
	 * characters.
	 */
	private static String sha256Hex(String s) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// %02x pads each byte to two digits, so 0x0a becomes 0a; a negative byte prints as
				// its unsigned value, so -1 becomes ff.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// Every Java platform must provide SHA-256, so this wrapper exists only to turn the
			// checked exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
