/*
 * Sends a GET to the given url, parses the JSON body into a map and copies every field into an
 * R.ok() result. A blank body or any exception instead yields error 709, with its message in the
 * request's locale language.
 */
package com.zalmevel.emobile.core.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.plugin.httpclient.HttpClientUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 协同平台（eteams）接口调用：返回数据的各字段放入R中
 */
public class EteamHttpRequestUtil {

	private static Logger logger = LoggerFactory.getLogger(EteamHttpRequestUtil.class);

	@SuppressWarnings("unchecked")
	public static R doRequest(String url, HttpServletRequest request) {
		// With no request the language is null, so ErrcodeUtil falls back to zh_CN.
		String langTag = request == null ? null : WebUtils.getLocaleLanguage(request);
		try {
			String result = HttpClientUtils.get(url);
			if (StringUtils.isBlank(result)) {
				return ErrcodeUtil.getR(709, langTag);
			}
			// A body that is not a JSON object fails here and ends in the 709 result.
			Map<String, Object> data = new ObjectMapper().readValue(result, Map.class);
			R r = R.ok();
			r.putAll(data);
			return r;
		} catch (Exception e) {
			// Only the part of the url before "?" is logged.
			logger.error("协同平台接口调用异常：" + StringUtils.substringBefore(url, "?") + "," + e.getMessage());
			return ErrcodeUtil.getR(709, langTag);
		}
	}
}
