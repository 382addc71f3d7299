/*
 * Typed getters over the system configuration map from ConfigDataCacheUtil, each reading one key
 * with a fallback. Every read goes through getString, which trims the stored text; getBoolean,
 * getInt and getLong interpret that text, so changing those helpers changes every setting.
 * ConfigDataCacheUtil is asked again on each call. A few methods combine several settings or
 * request data: the token lifetime, the login type and the request domain.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.common.util.RegexUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 系统基础设置：均取自系统配置数据（em_sys_config_data，键为emobile.*），未配置时取默认值。
 * 开关类设置以"1"或"true"为开启。
 */
public class BaseSettingUtils {

	/**
	 * 密级低于该值的用户关闭DING（emobile.closeDingForLessSeclevel）
	 */
	public static String closeDingForLessSeclevel() {
		// Returned as trimmed text, not parsed; an unset key gives an empty string.
		return getString("emobile.closeDingForLessSeclevel", "");
	}

	/**
	 * 关闭找回密码（emobile.closeResetpwd）
	 */
	public static boolean closeResetpwd() {
		// A stored TRUE counts as on, while yes or on count as off rather than falling back to the
		// default.
		return getBoolean("emobile.closeResetpwd", false);
	}

	/**
	 * 关闭扫码登录（emobile.closeScanlogin）
	 */
	public static boolean closeScanlogin() {
		return getBoolean("emobile.closeScanlogin", false);
	}

	/**
	 * 关闭短信验证码（emobile.closeSendMsgCode）
	 */
	public static boolean closeSendMsgCode() {
		return getBoolean("emobile.closeSendMsgCode", false);
	}

	/**
	 * 对象存储文件以跳转地址下载（emobile.enableDownloadOSSFileByUrlRedirect）
	 */
	public static boolean enableDownloadOSSFileByUrlRedirect() {
		return getBoolean("emobile.enableDownloadOSSFileByUrlRedirect", false);
	}

	/**
	 * 允许在线编辑文件（emobile.enableEditFile）
	 */
	public static boolean enableEditFile() {
		return getBoolean("emobile.enableEditFile", false);
	}

	/**
	 * 记录文件下载日志（emobile.enableRecordFileDownloadLog）
	 */
	public static boolean enableRecordFileDownloadLog() {
		// Blank text means the default false, not an error.
		return getBoolean("emobile.enableRecordFileDownloadLog", false);
	}

	/**
	 * 三员分立账号使用独立密码（emobile.enableseparationPwd）
	 */
	public static boolean enableseparationPwd() {
		return getBoolean("emobile.enableseparationPwd", false);
	}

	/**
	 * 飞书消息使用open_id（emobile.enabledFsOpenId）
	 */
	public static boolean enabledFsOpenId() {
		return getBoolean("emobile.enabledFsOpenId", false);
	}

	/**
	 * 移动端客户端标识（emobile.appEmclienttag）
	 */
	public static String getAppEmclienttag() {
		return getString("emobile.appEmclienttag", "");
	}

	/**
	 * 头像背景形状（emobile.avatarBackgroundShape）
	 */
	public static int getAvatarBackgroundShape() {
		// Non-numeric text such as round falls back to 0, while a negative value like -1 parses.
		return getInt("emobile.avatarBackgroundShape", 0);
	}

	/**
	 * 静态资源CDN地址（emobile.cDNUrl）
	 */
	public static String getCDNUrl() {
		return getString("emobile.cDNUrl", "");
	}

	/**
	 * 生成文档的外部系统id（emobile.createECDocEcid）
	 */
	public static String getCreateECDocEcid() {
		return getString("emobile.createECDocEcid", "");
	}

	/**
	 * 生成文档方式（emobile.createECDocStatus）
	 */
	public static String getCreateECDocStatus() {
		// The default is the text 0, returned as a string rather than a number.
		return getString("emobile.createECDocStatus", "0");
	}

	/**
	 * 群成员上限（emobile.createGroupUserLimit）
	 */
	public static int getCreateGroupUserLimit() {
		// Defaults to 500; a value like 500.0 is not all digits, so it also yields 500.
		return getInt("emobile.createGroupUserLimit", 500);
	}

	/**
	 * 钉钉媒体文件保存地址（emobile.dDSaveMediaUrl）
	 */
	public static String getDDSaveMediaUrl() {
		return getString("emobile.dDSaveMediaUrl", "");
	}

	/**
	 * 组织架构来源于OA（emobile.dataSourceOA）
	 */
	public static boolean getDataSourceOA() {
		// Despite the get prefix this is a switch read through getBoolean, false by default.
		return getBoolean("emobile.dataSourceOA", false);
	}

	/**
	 * 客户端任务设置（emobile.enableClienttaskSetting）
	 */
	public static int getEnableClienttaskSetting() {
		return getInt("emobile.enableClienttaskSetting", 0);
	}

	/**
	 * 企业账号与登录名绑定方式（emobile.enableCpUserLogidBand）
	 */
	public static int getEnableCpUserLogidBand() {
		return getInt("emobile.enableCpUserLogidBand", 0);
	}

	/**
	 * 允许删除消息（emobile.enableDelmsg）
	 */
	public static int getEnableDelmsg() {
		return getInt("emobile.enableDelmsg", 0);
	}

	/**
	 * 允许维护通讯录（emobile.enableEditHrmOrganize）
	 */
	public static int getEnableEditHrmOrganize() {
		// Unlike most switches here it defaults to 1, so the feature stays on unless the key holds
		// another integer.
		return getInt("emobile.enableEditHrmOrganize", 1);
	}

	/**
	 * 部门群（emobile.enableGroupDept）
	 */
	public static int getEnableGroupDept() {
		return getInt("emobile.enableGroupDept", 0);
	}

	/**
	 * 启用本地登录配置（emobile.enableLoaclConfig）
	 */
	public static int getEnableLoaclConfig() {
		// Only the value 1 makes getFinalLoaclConfig use the local login type; other integers
		// leave it unused.
		return getInt("emobile.enableLoaclConfig", 0);
	}

	/**
	 * 消息监控权限（1主账号，2面板管理员，3两者，4所有用户）（emobile.enableMonitor）
	 */
	public static int getEnableMonitor() {
		// Any integer is returned as it is, with no check against the listed 1 to 4; unset gives
		// 0.
		return getInt("emobile.enableMonitor", 0);
	}

	/**
	 * 门户（emobile.enablePortal）
	 */
	public static int getEnablePortal() {
		return getInt("emobile.enablePortal", 0);
	}

	/**
	 * 红包（emobile.enableRedpacket）
	 */
	public static int getEnableRedpacket() {
		return getInt("emobile.enableRedpacket", 0);
	}

	/**
	 * 机器人（emobile.enableRobot）
	 */
	public static int getEnableRobot() {
		return getInt("emobile.enableRobot", 0);
	}

	/**
	 * 协同平台服务地址（emobile.etDomServerUri）
	 */
	public static String getEtDomServerUri() {
		return getString("emobile.etDomServerUri", "");
	}

	/**
	 * 每次备份文件数（emobile.filesBackupLimit）
	 */
	public static long getFilesBackupLimit() {
		// Read as a long with a default of 1000, using the same parsing rule as getInt.
		return getLong("emobile.filesBackupLimit", 1000);
	}

	/**
	 * 每次清理聊天文件数（emobile.chatFileCleanLimit）
	 */
	public static long getChatFileCleanLimit() {
		return getLong("emobile.chatFileCleanLimit", 1000);
	}

	/**
	 * 禁止PC端访问的地址（emobile.forbidEMPcUrl）
	 */
	public static String getForbidEMPcUrl() {
		return getString("emobile.forbidEMPcUrl", "");
	}

	/**
	 * 高德地图key（emobile.gAODEMapKey）
	 */
	public static String getGAODEMapKey() {
		return getString("emobile.gAODEMapKey", "");
	}

	/**
	 * 高德地图接口地址（emobile.gAODEMapUrl）
	 */
	public static String getGAODEMapUrl() {
		// A configured value is returned trimmed; a trailing slash is not removed.
		return getString("emobile.gAODEMapUrl", "https://restapi.amap.com");
	}

	/**
	 * 受下载权限控制的图片类型（emobile.imageDownloadRightTypes）
	 */
	public static String getImageDownloadRightTypes() {
		return getString("emobile.imageDownloadRightTypes", "");
	}

	/**
	 * 禁用消息推送（emobile.isDisableMsg）
	 */
	public static boolean getIsDisableMsg() {
		return getBoolean("emobile.isDisableMsg", false);
	}

	/**
	 * 同步OA人员时记录请求（2记录）（emobile.isLogSyncOauserDate）
	 */
	public static String getIsLogSyncOauserDate() {
		// Returned as text, so the value 2 comes back as the string 2.
		return getString("emobile.isLogSyncOauserDate", "");
	}

	/**
	 * 使用协同平台管理（emobile.isUseEteamsManager）
	 */
	public static int getIsUseEteamsManager() {
		return getInt("emobile.isUseEteamsManager", 0);
	}

	/**
	 * 流程授权登录（emobile.isWorkflowAuthLogin）
	 */
	public static boolean getIsWorkflowAuthLogin() {
		return getBoolean("emobile.isWorkflowAuthLogin", false);
	}

	/**
	 * 消息token使用主账号（emobile.msgTokenUseMainAccount）
	 */
	public static boolean getMsgTokenUseMainAccount() {
		return getBoolean("emobile.msgTokenUseMainAccount", false);
	}

	/**
	 * 已读状态人数上限（emobile.readStateUserLimit）
	 */
	public static int getReadStateUserLimit() {
		return getInt("emobile.readStateUserLimit", 100);
	}

	/**
	 * 显示备案信息（emobile.recordInfomationShow）
	 */
	public static int getRecordInfomationShow() {
		return getInt("emobile.recordInfomationShow", 0);
	}

	/**
	 * 拒绝登录的Android系统版本（emobile.refusedLoginOsversionOfAnd）
	 */
	public static String getRefusedLoginOsversionOfAnd() {
		return getString("emobile.refusedLoginOsversionOfAnd", "");
	}

	/**
	 * 拒绝登录的鸿蒙系统版本（emobile.refusedLoginOsversionOfHm）
	 */
	public static String getRefusedLoginOsversionOfHm() {
		return getString("emobile.refusedLoginOsversionOfHm", "");
	}

	/**
	 * 拒绝登录的iOS系统版本（emobile.refusedLoginOsversionOfIos）
	 */
	public static String getRefusedLoginOsversionOfIos() {
		return getString("emobile.refusedLoginOsversionOfIos", "");
	}

	/**
	 * 允许执行SQL（emobile.sqlEnabled）
	 */
	public static String getSqlEnabled() {
		// Kept as text with default 0 rather than parsed as a switch, so true stays the string
		// true.
		return getString("emobile.sqlEnabled", "0");
	}

	/**
	 * 管理员扫码登录地址（含$qrcode$）（emobile.sysadminLoginQrcodeConfig）
	 */
	public static String getSysadminLoginQrcodeConfig() {
		return getString("emobile.sysadminLoginQrcodeConfig", "");
	}

	/**
	 * 管理员扫码登录地址：配置中的$qrcode$换为扫码code及&scan_type=syslogin，并去掉qrcode_config=
	 */
	public static String getSysadminLoginUrl(String code) {
		// With code abc, a config ending in qrcode_config=$qrcode$ becomes one ending in
		// abc&scan_type=syslogin. The placeholder is replaced first, then every qrcode_config= is
		// deleted.
		return getSysadminLoginQrcodeConfig().replace("$qrcode$", code + "&scan_type=syslogin").replace("qrcode_config=", "");
	}

	/**
	 * 可信域名，逗号分隔（emobile.throughDomains）
	 */
	public static String getThroughDomains() {
		// Returned as one string; this method does not split the list.
		return getString("emobile.throughDomains", "");
	}

	/**
	 * 免设备绑定的用户，逗号分隔（emobile.unDeviceUsers）
	 */
	public static String getUnDeviceUsers() {
		return getString("emobile.unDeviceUsers", "");
	}

	/**
	 * 允许上传的文件后缀，逗号分隔，空为不限（emobile.uploadAllowFileExtensions）
	 */
	public static String getUploadAllowFileExtensions() {
		return getString("emobile.uploadAllowFileExtensions", "");
	}

	/**
	 * 协同平台请求协议前缀（emobile.useEteamsRequestPreff）
	 */
	public static String getUseEteamsRequestPreff() {
		return getString("emobile.useEteamsRequestPreff", "https://");
	}

	/**
	 * 协同平台域名（emobile.useEteamsRequestUrl）
	 */
	public static String getUseEteamsRequestUrl() {
		return getString("emobile.useEteamsRequestUrl", "");
	}

	/**
	 * 验证码校验次数上限（emobile.verifyVCodeLimit）
	 */
	public static int getVerifyVCodeLimit() {
		// Defaults to 5 attempts.
		return getInt("emobile.verifyVCodeLimit", 5);
	}

	/**
	 * 服务版本（emobile.version）
	 */
	public static String getVersion() {
		// Falls back to 1.0.0 only when the key is absent; a blank stored value returns an empty
		// string.
		return getString("emobile.version", "1.0.0");
	}

	/**
	 * 语音转文字服务地址（emobile.voiceToTextUrl），为空则未配置
	 */
	public static String getVoiceToTextUrl() {
		return getString("emobile.voiceToTextUrl", "");
	}

	/**
	 * 账号已存在时不新增（emobile.ifExistAccountNotInsert）
	 */
	public static boolean ifExistAccountNotInsert() {
		return getBoolean("emobile.ifExistAccountNotInsert", false);
	}

	/**
	 * 日志页显示企业信息（emobile.enableCorpInfoInLogPage）
	 */
	public static boolean isEnableCorpInfoInLogPage() {
		return getBoolean("emobile.enableCorpInfoInLogPage", false);
	}

	/**
	 * 不清理已下载的文件（emobile.forbitDelHasDownLoadFile）
	 */
	public static boolean isForbitDelHasDownLoadFile() {
		return getBoolean("emobile.forbitDelHasDownLoadFile", false);
	}

	/**
	 * 人员只保存id和姓名（emobile.hrmOnlySaveIdAndName）
	 */
	public static boolean isHrmOnlySaveIdAndName() {
		return getBoolean("emobile.hrmOnlySaveIdAndName", false);
	}

	/**
	 * 飞书消息以发送人身份发送（emobile.msgUserToUser4FS）
	 */
	public static boolean isMsgUserToUser4FS() {
		return getBoolean("emobile.msgUserToUser4FS", false);
	}

	/**
	 * 退出时同步退出OA（emobile.openDoOaLoginOut）
	 */
	public static boolean isOpenDoOaLoginOut() {
		return getBoolean("emobile.openDoOaLoginOut", false);
	}

	/**
	 * 子账号关闭消息（emobile.subAccountCloseMsg）
	 */
	public static boolean isSubAccountCloseMsg() {
		return getBoolean("emobile.subAccountCloseMsg", false);
	}

	/**
	 * 文件不存在时返回默认文件（emobile.openDefaultFileWhenFileUnExist）
	 */
	public static boolean openDefaultFileWhenFileUnExist() {
		return getBoolean("emobile.openDefaultFileWhenFileUnExist", false);
	}

	/**
	 * 开启本地账号登录（emobile.openLocalLoginMethod）
	 */
	public static boolean openLocalLoginMethod() {
		return getBoolean("emobile.openLocalLoginMethod", false);
	}

	/**
	 * 允许明文密码登录（emobile.openLoginByPlaintext）
	 */
	public static boolean openLoginByPlaintext() {
		return getBoolean("emobile.openLoginByPlaintext", false);
	}

	/**
	 * 三员分立（emobile.openSeparation）
	 */
	public static boolean openSeparation() {
		return getBoolean("emobile.openSeparation", false);
	}

	/**
	 * 无权限时跳转404（emobile.redirect404when50001）
	 */
	public static boolean redirect404when50001() {
		return getBoolean("emobile.redirect404when50001", false);
	}

	/**
	 * 人脸比对通过的最低相似度（emobile.aliyunCloud.confidence）
	 */
	public static float getAliyunCloud_confidence() {
		String value = getString("emobile.aliyunCloud.confidence", "");
		// isNumeric allows a minus sign and a fraction, so 85.5 or -1 parse as given; anything
		// else, including an unset key, gives 80.
		return RegexUtil.isNumeric(value) ? Float.parseFloat(value) : 80f;
	}

	/**
	 * 人脸比对服务域名（emobile.aliyunCloud.endpoint）
	 */
	public static String getAliyunCloud_endpoint() {
		return getString("emobile.aliyunCloud.endpoint", "facebody.cn-shanghai.aliyuncs.com");
	}

	/**
	 * 人脸比对服务协议，HTTPS或HTTP（emobile.aliyunCloud.protocol）
	 */
	public static String getAliyunCloud_protocol() {
		return getString("emobile.aliyunCloud.protocol", "HTTPS");
	}

	/**
	 * 客户端token有效期（秒），按客户端类型配置emobile.accessTokenExpire.<clientType>，其次emobile.accessTokenExpire，默认7天
	 */
	public static long getClientAccessTokenExpire(Integer clientType) {
		// The default is 7*24*3600 = 604800 seconds. For client type 2, the key
		// emobile.accessTokenExpire.2 overrides it when it holds an integer.
		long defaultExpire = getLong("emobile.accessTokenExpire", 7 * 24 * 3600L);
		return clientType == null ? defaultExpire : getLong("emobile.accessTokenExpire." + clientType, defaultExpire);
	}

	/**
	 * 启用本地登录配置时，以本地配置的登录方式（emobile.local.loginType）替代后台设置
	 */
	public static int getFinalLoaclConfig(Integer loginType) {
		// A null login type counts as 0. When emobile.enableLoaclConfig is 1, a local type 3
		// replaces a passed 2, and otherwise the passed value is returned.
		int value = loginType == null ? 0 : loginType;
		if (getEnableLoaclConfig() == 1) {
			return getInt("emobile.local.loginType", value);
		}
		return value;
	}

	/**
	 * 请求的访问域名（协议://主机[:端口][上下文路径]），配置了emobile.requestDomain时取配置
	 */
	public static String getRequestDomain(HttpServletRequest request) {
		String domain = getString("emobile.requestDomain", "");
		if (StringUtils.isNotBlank(domain)) {
			// A configured domain wins outright; only one trailing slash is removed.
			return StringUtils.removeEnd(domain, "/");
		}
		// The forwarded protocol header, when present, replaces the request's scheme in the
		// result.
		String scheme = StringUtils.defaultIfBlank(request.getHeader("X-Forwarded-Proto"), request.getScheme());
		// A forwarded host is used as it is, including any port it carries.
		String host = request.getHeader("X-Forwarded-Host");
		if (StringUtils.isBlank(host)) {
			host = request.getServerName();
			int port = request.getServerPort();
			String serverScheme = request.getScheme();
			// The port is hidden only for the default port of the server's own scheme. A proxy
			// forwarding https to a backend on http port 8080 gives scheme https with host
			// name:8080, then the context path.
			if (!(("http".equals(serverScheme) && port == 80) || ("https".equals(serverScheme) && port == 443))) {
				host = host + ":" + port;
			}
		}
		return scheme + "://" + host + StringUtils.defaultString(request.getContextPath());
	}

	private static Map<String, String> config() {
		return ConfigDataCacheUtil.getSysConfigData();
	}

	private static String getString(String key, String defaultValue) {
		// Present values are trimmed, and only an absent key yields the default, so a blank stored
		// value returns an empty string.
		String value = config().get(key);
		return value == null ? defaultValue : value.trim();
	}

	private static boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key, "");
		if (StringUtils.isBlank(value)) {
			return defaultValue;
		}
		// Matches 1 or true in any case; other non-blank text, such as yes, gives false rather
		// than the default.
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	private static int getInt(String key, int defaultValue) {
		String value = getString(key, "");
		// One leading minus is stripped for the digit test only and then parsed with its sign, so
		// -3 gives -3, while +3, 3.0 or blank give the default.
		return RegexUtil.isDigits(value.replaceFirst("^-", "")) ? Integer.parseInt(value) : defaultValue;
	}

	private static long getLong(String key, long defaultValue) {
		String value = getString(key, "");
		// Same parsing rule as getInt, for long values.
		return RegexUtil.isDigits(value.replaceFirst("^-", "")) ? Long.parseLong(value) : defaultValue;
	}
}
