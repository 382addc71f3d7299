/*
 * Reads client facts from servlet requests and User-Agent strings, and writes JSON responses.
 * getClientType and getLocaleLanguage try an explicit request parameter first, then a header of
 * the same name, before inferring from standard request data. getClientTypeByExist delegates to
 * getClientType. User-Agent parsing returns the first listed keyword it finds, and one Jackson
 * mapper serves all responses.
 */
package com.zalmevel.emobile.common.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * web请求工具
 */
public class WebUtils {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Case-insensitive: emobile or e-mobile, optional letters or digits, a slash, then the
	 * version; e-mobile/1.2.3 yields 1.2.3.
	 */
	private static final Pattern CLIENT_VERSION = Pattern.compile("(?i)e-?mobile[a-z0-9]*/([\\w.\\-]+)");

	/**
	 * 客户端ip，优先取代理转发头
	 */
	public static String getIpAddr(HttpServletRequest request) {
		// Headers are tried in this order, and the first usable one wins over the socket address.
		String[] headers = { "X-Forwarded-For", "X-Real-IP", "Proxy-Client-IP", "WL-Proxy-Client-IP" };
		for (String header : headers) {
			String ip = request.getHeader(header);
			// The literal unknown, in any letter case, counts as absent like a blank value.
			if (StringUtils.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
				// 多级代理时第一个为客户端ip
				return StringUtils.trim(ip.split(",")[0]);
			}
		}
		return request.getRemoteAddr();
	}

	public static String getUserAgent(HttpServletRequest request) {
		return StringUtils.defaultString(request.getHeader("User-Agent"));
	}

	/**
	 * 请求语言：参数/请求头lang_type，其次Accept-Language，如zh_CN、en_US
	 */
	public static String getLocaleLanguage(HttpServletRequest request) {
		String lang = request.getParameter("lang_type");
		if (StringUtils.isBlank(lang)) {
			lang = request.getHeader("lang_type");
		}
		// Accepted only if nothing but letters and digits remains once _ and - are removed, so
		// en-US becomes en_US, while en US or en.US fall through to the Locale.
		if (StringUtils.isNotBlank(lang) && RegexUtil.isLetterOrDigit(lang.replace("_", "").replace("-", ""))) {
			return lang.replace('-', '_');
		}
		Locale locale = request.getLocale();
		// zh_CN is used only when no Locale or language is available; a language without a country
		// returns just the language, e.g. en.
		if (locale == null || StringUtils.isBlank(locale.getLanguage())) {
			return "zh_CN";
		}
		return StringUtils.isBlank(locale.getCountry()) ? locale.getLanguage()
				: locale.getLanguage() + "_" + locale.getCountry();
	}

	/**
	 * 客户端类型：参数/请求头client_type，其次按User-Agent（2手机，3平板），否则取defaultType，均无时为5（浏览器）
	 */
	public static Integer getClientType(HttpServletRequest request, Integer defaultType) {
		if (request == null) {
			// 无请求（如定时任务中）
			return defaultType != null ? defaultType : 5;
		}
		String clientType = request.getParameter("client_type");
		if (StringUtils.isBlank(clientType)) {
			clientType = request.getHeader("client_type");
		}
		// A purely numeric client_type is used as given, so 7 returns 7 even if the User-Agent
		// says iPhone; blank or non-numeric values fall through.
		if (RegexUtil.isDigits(clientType)) {
			return Integer.valueOf(clientType);
		}
		String agent = getUserAgent(request);
		// iPad is tested before the phone keywords, so an agent containing both iPad and Mobile
		// yields 3.
		if (StringUtils.containsIgnoreCase(agent, "iPad")) {
			return 3;
		}
		if (StringUtils.containsIgnoreCase(agent, "Android") || StringUtils.containsIgnoreCase(agent, "iPhone")
				|| StringUtils.containsIgnoreCase(agent, "Mobile")) {
			return 2;
		}
		return defaultType != null ? defaultType : 5;
	}

	/**
	 * 已知客户端类型时直接使用，否则从请求中获取
	 */
	public static int getClientTypeByExist(Integer clientType, HttpServletRequest request) {
		// Null, zero or negative counts as unknown, and with a null request that path yields 5.
		if (clientType != null && clientType > 0) {
			return clientType;
		}
		return getClientType(request, null);
	}

	/**
	 * User-Agent中的客户端版本号，无时为空串
	 */
	public static String getClientVersion(String userAgent, int clientType) {
		if (StringUtils.isBlank(userAgent)) {
			return "";
		}
		// Only the first occurrence in the agent string is used.
		Matcher m = CLIENT_VERSION.matcher(userAgent);
		return m.find() ? m.group(1) : "";
	}

	public static String getOsInfo(String userAgent) {
		String agent = StringUtils.defaultString(userAgent);
		String[][] systems = { { "Windows", "Windows" }, { "Android", "Android" }, { "iPhone", "iOS" },
				{ "iPad", "iOS" }, { "HarmonyOS", "HarmonyOS" }, { "Mac OS", "Mac OS" }, { "Linux", "Linux" } };
		// The first match in list order wins and the test is case-sensitive: an agent with Android
		// and Linux maps to Android, and one with iPhone and Mac OS maps to iOS.
		for (String[] sys : systems) {
			if (agent.contains(sys[0])) {
				return sys[1];
			}
		}
		return "Unknown";
	}

	public static String getBrowserInfo(String userAgent) {
		String agent = StringUtils.defaultString(userAgent);
		// Checked in this order, so an agent holding both Edg and Chrome reports the Edg token,
		// and one with Chrome and Safari reports Chrome.
		String[] browsers = { "Edg", "OPR", "Firefox", "Chrome", "Safari", "MSIE", "Trident" };
		for (String browser : browsers) {
			int index = agent.indexOf(browser);
			if (index >= 0) {
				String rest = agent.substring(index);
				// Takes the token from the keyword up to the next space, e.g. Chrome/9.9 Safari/1
				// gives Chrome/9.9.
				return rest.contains(" ") ? rest.substring(0, rest.indexOf(' ')) : rest;
			}
		}
		return "Unknown";
	}

	/**
	 * 直接以json写出响应
	 */
	public static void doJsonResponseDirectly(HttpServletRequest request, HttpServletResponse response, Object data)
			throws IOException {
		// The encoding is set before getWriter is called, because the writer's charset is fixed
		// once it is obtained. The flush then sends the body.
		response.setCharacterEncoding(StandardCharsets.UTF_8.name());
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(MAPPER.writeValueAsString(data));
		response.getWriter().flush();
	}
}
