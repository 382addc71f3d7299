/*
 * Provides read-through caches for system setting records, each under one fixed key in the default
 * cache module. A getter reads Redis, loads from a DAO or service on a miss, attaches related
 * permission lists, and writes the result back. After a setting is saved, its remove method must
 * be called so the next read reloads it. Predicates here interpret those settings, a token's extra
 * data and the system config map as feature switches.
 */
package com.zalmevel.emobile.core.util.cache;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.dao.CoreCacheDao;
import com.zalmevel.emobile.module.oss.dao.OssTemplateDao;
import com.zalmevel.emobile.module.sys.dao.SysMsgSettingDao;
import com.zalmevel.emobile.module.sys.dao.SysWatermarkSettingDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysLoginSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysRemoteSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysSecuritySettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysWatermarkSettingEntity;
import com.zalmevel.emobile.module.sys.service.SysLoginSettingService;
import com.zalmevel.emobile.module.sys.service.SysRemoteSettingService;
import com.zalmevel.emobile.module.sys.service.SysSecuritySettingService;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * 系统设置缓存（Redis），设置保存后调用对应的remove方法
 */
public class SysCacheUtils {

	/**
	 * These keys share DEFAULTCACHE with other utilities' "tenant_", "token_" and version keys, so
	 * they must stay distinct from those prefixes.
	 */
	private static final String BASE_SETTING = "sys_base_setting";

	private static final String MSG_SETTING = "sys_msg_setting";

	private static final String LOGIN_SETTING = "sys_login_setting";

	private static final String SECURITY_SETTING = "sys_security_setting";

	private static final String REMOTE_SETTING = "sys_remote_setting";

	private static final String WATERMARK_SETTING = "sys_watermark_setting";

	/**
	 * Fetched from the Spring context on every call.
	 */
	private static CoreCacheDao getDao() {
		return SpringApplicationContext.getBean(CoreCacheDao.class);
	}

	public static SysBaseSettingEntity getBaseSetting() throws Exception {
		SysBaseSettingEntity setting = (SysBaseSettingEntity) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, BASE_SETTING);
		if (setting == null) {
			// The fallback never returns null, so the base setting is cached after its first read.
			// If no row exists, an empty entity is cached, and a row added later stays hidden
			// until removeBaseSettingCache runs.
			setting = getBaseSettingForNoCache();
			CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, BASE_SETTING, setting);
		}
		return setting;
	}

	/**
	 * 无设置记录时返回空设置
	 */
	public static SysBaseSettingEntity getBaseSettingForNoCache() throws Exception {
		SysBaseSettingEntity setting = getDao().queryBaseSetting();
		// The OSS template is attached before caching. Changing only the template leaves the
		// cached copy stale until the base setting cache is removed.
		if (setting != null && StringUtils.isNotBlank(setting.getOssTemplateId())) {
			setting.setOssTemplate(SpringApplicationContext.getBean(OssTemplateDao.class).queryObject(setting.getOssTemplateId()));
		}
		// Returning an empty entity lets callers such as getUploadPath and ValidatorUtils call
		// getters without null checks.
		return setting == null ? new SysBaseSettingEntity() : setting;
	}

	public static void removeBaseSettingCache() {
		CommonCacheUtils.removeCache(CommonCacheModule.DEFAULTCACHE, BASE_SETTING);
	}

	/**
	 * 文件上传目录：基础设置的uploadPath，未设置时为工作目录下的upload
	 */
	public static String getUploadPath() throws Exception {
		String path = getBaseSetting().getUploadPath();
		if (StringUtils.isBlank(path)) {
			// With a working directory of /opt/app, this gives /opt/app/upload.
			path = System.getProperty("user.dir") + File.separator + "upload";
		}
		return path;
	}

	/**
	 * 无设置记录时为null
	 */
	public static SysMsgSettingEntity getMsgSetting() throws Exception {
		SysMsgSettingEntity setting = (SysMsgSettingEntity) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, MSG_SETTING);
		if (setting == null) {
			setting = getDao().queryMsgSetting();
			if (setting != null) {
				// 建群、DING、发起聊天的人员范围
				SysMsgSettingDao msgSettingDao = SpringApplicationContext.getBean(SysMsgSettingDao.class);
				// A blank tenant id falls back to "1" for the three permission-list queries.
				String tenantId = StringUtils.defaultIfBlank(setting.getTenantId(), "1");
				setting.setCreateGroupView(msgSettingDao.queryCreateGroupRightList(tenantId));
				setting.setCreateDingView(msgSettingDao.queryCreateDingRightList(tenantId));
				setting.setPushView(msgSettingDao.queryPushRightList(tenantId));
			}
			// When no row exists, setting is null, and makeCache then deletes the key, so each
			// call queries the database again.
			CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, MSG_SETTING, setting);
		}
		return setting;
	}

	public static void removeMsgSettingCache() {
		CommonCacheUtils.removeCache(CommonCacheModule.DEFAULTCACHE, MSG_SETTING);
	}

	/**
	 * 登录设置，含设备绑定人员范围及一键登录设置；无设置记录时为null
	 */
	public static SysLoginSettingEntity getLoginSetting() throws Exception {
		SysLoginSettingEntity setting = (SysLoginSettingEntity) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, LOGIN_SETTING);
		if (setting == null) {
			SysLoginSettingService service = SpringApplicationContext.getBean(SysLoginSettingService.class);
			// On a miss, the record and its extras come from SysLoginSettingService.
			setting = service.queryFirst();
			if (setting != null) {
				// The tenant id defaults to "1", as in getMsgSetting.
				setting.setDeviceRightEntities(service.queryBindRightList(StringUtils.defaultIfBlank(setting.getTenantId(), "1")));
				setting.setClickLoginInfo(service.getClickLoginInfo());
				// Only a found setting is cached, so a missing row is re-queried on every call.
				CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, LOGIN_SETTING, setting);
			}
		}
		return setting;
	}

	public static void removeLoginSettingCache() {
		CommonCacheUtils.removeCache(CommonCacheModule.DEFAULTCACHE, LOGIN_SETTING);
	}

	/**
	 * 安全设置，无设置记录时为null
	 */
	public static SysSecuritySettingEntity getSecuritySetting() throws Exception {
		SysSecuritySettingEntity setting = (SysSecuritySettingEntity) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, SECURITY_SETTING);
		if (setting == null) {
			// The security setting is cached as loaded, with no attached lists.
			setting = SpringApplicationContext.getBean(SysSecuritySettingService.class).queryFirst();
			if (setting != null) {
				CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, SECURITY_SETTING, setting);
			}
		}
		return setting;
	}

	public static void removeSecuritySettingCache() {
		CommonCacheUtils.removeCache(CommonCacheModule.DEFAULTCACHE, SECURITY_SETTING);
	}

	/**
	 * 水印设置，无设置记录时为null
	 */
	public static SysWatermarkSettingEntity getWatermarkSetting() throws Exception {
		SysWatermarkSettingEntity setting = (SysWatermarkSettingEntity) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, WATERMARK_SETTING);
		if (setting == null) {
			// The watermark setting also comes straight from its DAO and is cached only when
			// present.
			setting = SpringApplicationContext.getBean(SysWatermarkSettingDao.class).queryFirst();
			if (setting != null) {
				CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, WATERMARK_SETTING, setting);
			}
		}
		return setting;
	}

	/**
	 * 远程协助设置，含可使用的人员范围；无设置记录时为null
	 */
	public static SysRemoteSettingEntity getRemoteSetting() throws Exception {
		SysRemoteSettingEntity setting = (SysRemoteSettingEntity) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, REMOTE_SETTING);
		if (setting == null) {
			SysRemoteSettingService service = SpringApplicationContext.getBean(SysRemoteSettingService.class);
			setting = service.queryFirst();
			if (setting != null) {
				// The permission list is attached before caching, so edits to that list need
				// removeRemoteSettingCache as well.
				setting.setViewList(service.queryRightList(StringUtils.defaultIfBlank(setting.getTenantId(), "1")));
				CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, REMOTE_SETTING, setting);
			}
		}
		return setting;
	}

	public static void removeRemoteSettingCache() {
		CommonCacheUtils.removeCache(CommonCacheModule.DEFAULTCACHE, REMOTE_SETTING);
	}

	/**
	 * 是否允许发起聊天：createChat为0时关闭；限定了客户端类型（createChatClienttypes，逗号分隔）时只对这些客户端开放
	 */
	public static boolean isEnableCreateChat(SysMsgSettingEntity msgSetting, Integer clientType) {
		// A createChat of 0 disables chat. A null createChat does not, because new
		// Integer(0).equals(null) is false.
		if (msgSetting == null || new Integer(0).equals(msgSetting.getCreateChat())) {
			return false;
		}
		String clientTypes = msgSetting.getCreateChatClienttypes();
		// With the list "1,3", clientType 3 gives true and 2 gives false. A blank list or a null
		// clientType gives true. Entries are compared exactly as split, so "1, 3" does not match
		// 3.
		return StringUtils.isBlank(clientTypes) || clientType == null
				|| Arrays.asList(clientTypes.split(",")).contains(String.valueOf(clientType));
	}

	/**
	 * 是否开启消息推送：消息设置enablePush为1
	 */
	public static boolean isEnablePushMsg() throws Exception {
		// Uses the cached message setting, so no row means push is off.
		return isEnablePushMsg(getMsgSetting());
	}

	public static boolean isEnablePushMsg(SysMsgSettingEntity msgSetting) {
		// Only exactly 1 enables push. A null or any other value disables it.
		return msgSetting != null && new Integer(1).equals(msgSetting.getEnablePush());
	}

	/**
	 * 该登录（token）是否开启消息功能：登录时写入token扩展信息enable_push_msg（子账号等为false），无该token或未写入时为true
	 */
	public static boolean isEnablePushMsg(String accessToken) throws Exception {
		// A blank token counts as enabled.
		if (StringUtils.isBlank(accessToken)) {
			return true;
		}
		com.zalmevel.emobile.module.sys.entity.SysBaseUserTokenEntity token = SpringApplicationContext
				.getBean(com.zalmevel.emobile.module.sys.service.SysBaseUserTokenService.class).queryByToken(accessToken);
		if (token == null) {
			return true;
		}
		Object enable = token.getExtraMap().get(com.zalmevel.emobile.api.constant.TokenExtraConsts.ENABLE_PUSH_MSG);
		// The value is turned into a string and parsed, so only a case-insensitive "true" enables.
		// Boolean.FALSE, "false" and "yes" all disable.
		return enable == null || Boolean.parseBoolean(String.valueOf(enable));
	}

	/**
	 * 是否开启音视频通话：系统配置emobile.video.enable为0时关闭
	 */
	public static boolean isEnableVideo() {
		// Only the exact string "0" disables video. A missing key or any other value leaves it on.
		return !"0".equals(com.zalmevel.emobile.core.util.ConfigDataCacheUtil.getSysConfigData().get("emobile.video.enable"));
	}

	/**
	 * 是否开启登录图片验证码：安全设置enableLoginCaptcha为1
	 */
	public static boolean isEnableLoginCaptcha(SysSecuritySettingEntity securitySetting) {
		// As with push, only exactly 1 enables the captcha, and a null setting disables it.
		return securitySetting != null && new Integer(1).equals(securitySetting.getEnableLoginCaptcha());
	}
}
