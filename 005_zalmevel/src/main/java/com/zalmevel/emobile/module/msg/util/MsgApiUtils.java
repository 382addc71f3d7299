package com.zalmevel.emobile.module.msg.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingEntity;
import com.zalmevel.emobile.plugin.httpclient.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;

/**
 * 消息服务接口：地址取自消息设置（apiIp、serverPort、serverEncrypt为1时用https），
 * 除校验秘钥外的请求均带udid、timestamp和sign（sha1(secret+udid+timestamp)）请求头。
 * 消息服务不可用时记录日志并返回null，不影响调用方。
 */
public class MsgApiUtils {

	private static Logger logger = LoggerFactory.getLogger(MsgApiUtils.class);

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static final String API_PATH = "/serverapi";

	/**
	 * 校验消息服务管理密码，成功时返回消息服务分配的secret、udid及消息域名
	 */
	public static JsonNode checkSecret(String innerIp, String serverEncrypt, String apiIp, String serverPort,
			String password, String customId, String customName) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("password", password);
		params.put("emServerUrl", innerIp);
		params.put("customId", customId);
		params.put("customName", customName);
		try {
			return HttpClientUtils.postForJson(getServerUrl(serverEncrypt, apiIp, serverPort) + API_PATH + "/checksecret",
					params, HttpClientUtils.getDefaultHeaders());
		} catch (Exception e) {
			logger.error("消息服务校验秘钥失败：" + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 获取消息服务的系统信息
	 */
	public static JsonNode getMsgInfo() {
		SysMsgSettingEntity msgSetting = getMsgSetting();
		if (msgSetting == null) {
			return null;
		}
		try {
			return HttpClientUtils.getForJson(getServerUrl(msgSetting) + API_PATH + "/info", null, getSignHeaders(msgSetting));
		} catch (Exception e) {
			logger.error("获取消息服务信息失败：" + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 将用户踢下线，clientType为空时所有端下线
	 */
	public static JsonNode Offline(String baseUserId, String clientType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", baseUserId);
		params.put("clienttype", clientType);
		return post("/user/offline", params);
	}

	/**
	 * 注册消息推送
	 */
	public static JsonNode pushRegister(String baseUserId, String pushToken, String langType, String pushDeviceType,
			String adpn) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", baseUserId);
		params.put("pushtoken", pushToken);
		params.put("langtype", langType);
		params.put("devicetype", pushDeviceType);
		params.put("adpn", adpn);
		return post("/push/register", params);
	}

	/**
	 * 反注册消息推送
	 */
	public static JsonNode unregister(String baseUserId, Integer clientType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", baseUserId);
		params.put("clienttype", clientType);
		return post("/push/unregister", params);
	}

	/**
	 * 修改群头像：消息服务返回错误时为空map，请求失败时为null
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> changeGroupIcon(String groupId, String type, String mediaId, String userIds) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupid", groupId);
		params.put("type", type);
		params.put("mediaid", mediaId);
		params.put("userids", userIds);
		JsonNode result = post("/group/icon", params);
		if (result == null) {
			return null;
		}
		if (HttpClientUtils.getInt(result, "errcode") != 0) {
			return new HashMap<String, Object>();
		}
		return MAPPER.convertValue(result, Map.class);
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
		params.put("leaveoutnotice", leaveOutNotice);
		params.put("signoutnotice", signOutNotice);
		params.put("kickoutnotice", kickOutNotice);
		params.put("rulechangenotice", ruleChangeNotice);
		params.put("judgeactiveday", judgeActiveDay);
		return post("/setting/groupnotice", params);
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
	 * 同步本服务地址及消息服务udid
	 */
	public static JsonNode syncServerId(String emServerUrl) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("emServerUrl", emServerUrl);
		return post("/server/sync", params);
	}

	private static JsonNode frequency(String name, Integer enable, Integer freTime, Integer freCount) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("enable", enable);
		params.put("fretime", freTime);
		params.put("frecount", freCount);
		return post("/setting/" + name, params);
	}

	private static JsonNode setting(String name, Object value) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("value", value);
		return post("/setting/" + name, params);
	}

	/**
	 * 调用消息服务接口（path为/serverapi之后的路径），消息服务不可用时为null
	 */
	public static JsonNode callServer(String path, Object params) {
		return post(path, params);
	}

	static JsonNode post(String path, Object params) {
		SysMsgSettingEntity msgSetting = getMsgSetting();
		if (msgSetting == null) {
			return null;
		}
		try {
			JsonNode result = HttpClientUtils.postForJson(getServerUrl(msgSetting) + API_PATH + path, params,
					getSignHeaders(msgSetting));
			if (result != null && HttpClientUtils.getInt(result, "errcode") != 0) {
				logger.warn("消息服务接口" + path + "返回错误：" + result);
			}
			return result;
		} catch (Exception e) {
			logger.error("调用消息服务接口" + path + "失败：" + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 已配置消息服务地址时返回消息设置，否则为null
	 */
	static SysMsgSettingEntity getMsgSetting() {
		SysMsgSettingEntity msgSetting = null;
		try {
			msgSetting = SysCacheUtils.getMsgSetting();
		} catch (Exception e) {
			logger.error("获取消息设置失败：" + e.getMessage(), e);
		}
		if (msgSetting == null || StringUtils.isBlank(msgSetting.getApiIp())) {
			logger.info("未配置消息服务地址，不调用消息服务接口");
			return null;
		}
		return msgSetting;
	}

	static String getServerUrl(SysMsgSettingEntity msgSetting) {
		return getServerUrl(msgSetting.getServerEncrypt(), msgSetting.getApiIp(), msgSetting.getServerPort());
	}

	private static String getServerUrl(String serverEncrypt, String apiIp, String serverPort) {
		String url = ("1".equals(serverEncrypt) ? "https://" : "http://") + apiIp;
		return StringUtils.isBlank(serverPort) ? url : url + ":" + serverPort;
	}

	static HttpHeaders getSignHeaders(SysMsgSettingEntity msgSetting) {
		String udid = StringUtils.defaultString(msgSetting.getServerSecrect());
		String timestamp = String.valueOf(System.currentTimeMillis());
		HttpHeaders headers = HttpClientUtils.getDefaultHeaders();
		headers.set("udid", udid);
		headers.set("timestamp", timestamp);
		headers.set("sign", CodeUtil.hexSHA1(StringUtils.defaultString(msgSetting.getServerKey()) + udid + timestamp));
		return headers;
	}
}
