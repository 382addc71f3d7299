/*
 * Wraps the message server's plugin HTTP API in static helpers that each build a parameter map and
 * hand it to call, which reads the message settings, signs the request and posts it as a form.
 * Settings changes all go through setProperties, either as one named property via setting or as
 * three suffixed properties via frequency. Callers receive the raw reply, which may carry a
 * non-zero errcode, or null when no server address is configured or the request throws; data
 * narrows a reply to its data node.
 */
package com.zalmevel.emobile.module.msg.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingEntity;
import com.zalmevel.emobile.plugin.httpclient.HttpClientUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 消息服务接口：消息服务器（运行server与multirouter插件的XMPP服务器）的插件HTTP接口
 * /plugins/<插件>/httpservice/api，地址取自消息设置（apiIp、serverPort、serverEncrypt为1时用https）。
 * 每次调用一个接口方法（参数method），参数以表单提交（列表以逗号分隔），返回{errcode,data,errmsg}；
 * 除校验秘钥外的请求均带udid、timestamp和sign（sha1(secret+udid+timestamp)）请求头。
 * 消息服务不可用时记录日志并返回null，不影响调用方。
 */
public class MsgApiUtils {

	private static Logger logger = LoggerFactory.getLogger(MsgApiUtils.class);

	/**
	 * Shared mapper, used to build reply nodes and to convert replies to maps.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** 消息服务器的server插件 */
	public static final String SERVER = "server";

	/** 消息服务器的消息路由插件 */
	public static final String MULTIROUTER = "multirouter";

	/**
	 * 校验消息服务管理密码，成功时返回{errcode:0,secret,udid,msgDomain}，失败时为{errcode,errormsg}
	 */
	public static JsonNode checkSecret(String innerIp, String serverEncrypt, String apiIp, String serverPort,
			String password, String customId, String customName) {
		// The URL comes from the arguments rather than stored settings, and only form headers are
		// sent, with no udid, timestamp or sign.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("password", password);
		try {
			JsonNode result = HttpClientUtils.postForJson(getServerUrl(serverEncrypt, apiIp, serverPort) + apiPath(SERVER, "getSecrect"),
					form(params), formHeaders());
			// errcode is copied from the reply. On success the data fields secret, udid and domain
			// are copied, domain becoming msgDomain; otherwise errmsg is returned under the key
			// errormsg.
			ObjectNode reply = MAPPER.createObjectNode().put("errcode", HttpClientUtils.getInt(result, "errcode"));
			JsonNode data = result == null ? null : result.get("data");
			if (data == null || !data.isObject()) {
				return reply.put("errormsg", HttpClientUtils.getStr(result, "errmsg"));
			}
			return reply.put("secret", data.path("secret").asText()).put("udid", data.path("udid").asText())
					.put("msgDomain", data.path("domain").asText());
		} catch (Exception e) {
			logger.error("消息服务校验秘钥失败：" + e.getMessage(), e);
			// Network or parse failures yield null instead of throwing.
			return null;
		}
	}

	/**
	 * 获取消息服务的系统信息
	 */
	public static JsonNode getMsgInfo() {
		return data(call(SERVER, "info", new HashMap<String, Object>()));
	}

	/**
	 * 将用户踢下线，clientType为空时所有端下线
	 */
	public static JsonNode Offline(String baseUserId, String clientType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", baseUserId);
		// A null clientType is dropped by form, so no clientType parameter is sent.
		params.put("clientType", clientType);
		return call(SERVER, "killUserOffline", params);
	}

	/**
	 * 注册消息推送
	 */
	public static JsonNode pushRegister(String baseUserId, String pushToken, String langType, String pushDeviceType,
			String adpn) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", baseUserId);
		params.put("token", pushToken);
		params.put("language", langType);
		params.put("devicetype", pushDeviceType);
		params.put("packageName", adpn);
		return call(SERVER, "pushRegister", params);
	}

	/**
	 * 反注册消息推送（移动端）
	 */
	public static JsonNode unregister(String baseUserId, Integer clientType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", baseUserId);
		return call(SERVER, "unregister", params);
	}

	/**
	 * 修改群头像：消息服务返回错误时为空map，请求失败时为null
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> changeGroupIcon(String groupId, String type, String mediaId, String userIds) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupId", groupId);
		params.put("groupIconUrl", mediaId);
		// Three outcomes: null when the server is not configured or the request fails, an empty
		// map when errcode is non-zero, otherwise the whole reply as a map.
		JsonNode result = call(SERVER, "changeGroupIcon", params);
		if (result == null) {
			return null;
		}
		if (HttpClientUtils.getInt(result, "errcode") != 0) {
			return new HashMap<String, Object>();
		}
		return MAPPER.convertValue(result, Map.class);
	}

	/**
	 * 解散消息服务器上的群组，操作人为该用户
	 */
	public static JsonNode deleteGroup(String groupId, String baseUserId) {
		SysMsgSettingEntity msgSetting = getMsgSetting();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupId", groupId);
		// fromJID is the server user name, then @, then the configured domain; without settings
		// the domain part is empty, but call then returns null without sending.
		params.put("fromJID", userName(baseUserId) + "@" + (msgSetting == null ? "" : msgSetting.getMsgDomain()));
		return call(SERVER, "deleteGroup", params);
	}

	/**
	 * 群人数上限
	 */
	public static JsonNode setGroupLimit(Integer groupLimit) {
		return setting("grouplimit", groupLimit);
	}

	/**
	 * 每人可创建群数上限
	 */
	public static JsonNode setGroupCreateLimitForUser(Integer groupCreateLimit) {
		return setting("groupcreatelimit", groupCreateLimit);
	}

	/**
	 * 创建群是否需要验证
	 */
	public static JsonNode setGroupCreateCaptcha(String createGroupCaptcha) {
		return setting("groupcreatecaptcha", createGroupCaptcha);
	}

	/**
	 * 消息撤回时限
	 */
	public static JsonNode withdrawTime(Integer revokeLimit) {
		return setting("withdrawtime", revokeLimit);
	}

	/**
	 * 群通知设置
	 */
	public static JsonNode changeGroupNotice(Integer leaveOutNotice, Integer signOutNotice, Integer kickOutNotice,
			Integer ruleChangeNotice, Integer judgeActiveDay) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupnotice.leaveoutnotice", leaveOutNotice);
		params.put("groupnotice.signoutnotice", signOutNotice);
		params.put("groupnotice.kickoutnotice", kickOutNotice);
		params.put("groupnotice.rulechangenotice", ruleChangeNotice);
		params.put("groupnotice.judgeactiveday", judgeActiveDay);
		return call(SERVER, "setProperties", params);
	}

	/**
	 * 发起会话频率限制
	 */
	public static JsonNode setCreateChatFre(Integer enable, Integer freTime, Integer freCount) {
		return frequency("createchatfre", enable, freTime, freCount);
	}

	/**
	 * 发送内容频率限制
	 */
	public static JsonNode setSendContentFre(Integer enable, Integer freTime, Integer freCount) {
		return frequency("sendcontentfre", enable, freTime, freCount);
	}

	/**
	 * 同步本服务地址到消息服务
	 */
	public static JsonNode syncServerId(String emServerUrl) {
		return setting("emServerUrl", emServerUrl);
	}

	/**
	 * Example: frequency("createchatfre", 1, 60, 10) sends createchatfre.enable=1,
	 * createchatfre.fretime=60 and createchatfre.frecount=10; null arguments are left out by form.
	 */
	private static JsonNode frequency(String name, Integer enable, Integer freTime, Integer freCount) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(name + ".enable", enable);
		params.put(name + ".fretime", freTime);
		params.put(name + ".frecount", freCount);
		return call(SERVER, "setProperties", params);
	}

	/**
	 * 设置保存为消息服务器的同名属性
	 */
	private static JsonNode setting(String name, Object value) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(name, value);
		return call(SERVER, "setProperties", params);
	}

	/**
	 * 消息服务器上的用户名：用户id|udid
	 */
	public static String userName(String baseUserId) {
		SysMsgSettingEntity msgSetting = getMsgSetting();
		// The server secret is lower-cased, and without settings the suffix is empty. Example:
		// user u1 and secret ABC give u1|abc.
		return baseUserId + "|" + (msgSetting == null ? "" : StringUtils.lowerCase(msgSetting.getServerSecrect()));
	}

	/**
	 * 成功返回的data，失败或不可用时为null
	 */
	public static JsonNode data(JsonNode result) {
		// Null when the reply is null or errcode is not 0, otherwise the data node, which may
		// itself be absent.
		return result == null || HttpClientUtils.getInt(result, "errcode") != 0 ? null : result.get("data");
	}

	/**
	 * 调用消息服务器上插件的接口方法，消息服务不可用时为null
	 */
	public static JsonNode call(String plugin, String method, Map<String, Object> params) {
		// Settings are read on every call, so changed settings apply from the next request.
		SysMsgSettingEntity msgSetting = getMsgSetting();
		if (msgSetting == null) {
			return null;
		}
		try {
			HttpHeaders headers = formHeaders();
			String udid = StringUtils.defaultString(msgSetting.getServerSecrect());
			String timestamp = String.valueOf(System.currentTimeMillis());
			headers.set("udid", udid);
			headers.set("timestamp", timestamp);
			// udid comes from the server secret setting, and sign is the SHA-1 hex of server key,
			// udid and timestamp joined in that order; missing values count as empty strings.
			headers.set("sign", CodeUtil.hexSHA1(StringUtils.defaultString(msgSetting.getServerKey()) + udid + timestamp));
			JsonNode result = HttpClientUtils.postForJson(getServerUrl(msgSetting.getServerEncrypt(), msgSetting.getApiIp(),
					msgSetting.getServerPort()) + apiPath(plugin, method), form(params), headers);
			// Error replies are logged but still returned, leaving the decision to the caller.
			if (result != null && HttpClientUtils.getInt(result, "errcode") != 0) {
				logger.warn("消息服务接口" + plugin + "/" + method + "返回错误：" + result);
			}
			return result;
		} catch (Exception e) {
			logger.error("调用消息服务接口" + plugin + "/" + method + "失败：" + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 已配置消息服务地址时返回消息设置，否则为null
	 */
	static SysMsgSettingEntity getMsgSetting() {
		// A failing cache lookup is logged and treated like missing settings.
		SysMsgSettingEntity msgSetting = null;
		try {
			msgSetting = SysCacheUtils.getMsgSetting();
		} catch (Exception e) {
			logger.error("获取消息设置失败：" + e.getMessage(), e);
		}
		// A blank apiIp counts as not configured.
		if (msgSetting == null || StringUtils.isBlank(msgSetting.getApiIp())) {
			logger.info("未配置消息服务地址，不调用消息服务接口");
			return null;
		}
		return msgSetting;
	}

	private static String apiPath(String plugin, String method) {
		return "/plugins/" + plugin + "/httpservice/api?method=" + method;
	}

	private static String getServerUrl(String serverEncrypt, String apiIp, String serverPort) {
		String url = ("1".equals(serverEncrypt) ? "https://" : "http://") + apiIp;
		return StringUtils.isBlank(serverPort) ? url : url + ":" + serverPort;
	}

	private static HttpHeaders formHeaders() {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
		return headers;
	}

	/**
	 * 表单参数：空值不传，列表以逗号连接
	 */
	private static MultiValueMap<String, String> form(Map<String, Object> params) {
		MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			// Collections become one comma-joined value, so [u1, u2] becomes u1,u2 and an empty
			// collection an empty value; null scalar values are skipped.
			if (e.getValue() instanceof Collection) {
				form.add(e.getKey(), StringUtils.join((Collection<?>) e.getValue(), ","));
			} else if (e.getValue() != null) {
				form.add(e.getKey(), e.getValue().toString());
			}
		}
		return form;
	}
}
