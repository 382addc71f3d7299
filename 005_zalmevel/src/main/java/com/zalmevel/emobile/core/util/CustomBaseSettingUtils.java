/*
 * Reads feature switches and values from the cached system config data and a custom properties
 * file, turning string flags into booleans, ints, lists or defaults. Three services are looked up
 * from the Spring context once, when the class loads, and a failed lookup leaves that field null.
 * Only getMultipleLoginUserIds checks for a null service. Token lifetime combines config, HRM
 * caches and the tag service to decide whether a user gets a ten-year expiry.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.common.util.PropertiesUtils;
import com.zalmevel.emobile.common.util.RegexUtil;
import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.module.core.service.CustomBaseSettingService;
import com.zalmevel.emobile.module.hrm.entity.HrmTagEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;
import com.zalmevel.emobile.module.hrm.service.HrmTagService;
import com.zalmevel.emobile.module.msg.service.MsgBaseService;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysConfigDataEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomBaseSettingUtils {
	private static Logger logger = LoggerFactory.getLogger(CustomBaseSettingUtils.class);

	private static CustomBaseSettingService customBaseSettingService = null;

	private static MsgBaseService msgBaseService = null;
	private static HrmTagService hrmTagService = null;

	static {
		// A missing CustomBaseSettingService is tolerated without logging, because
		// getMultipleLoginUserIds then returns its input unchanged. The other two lookup failures
		// are logged.
		try {
			customBaseSettingService = SpringApplicationContext.getBean(CustomBaseSettingService.class);
		} catch (Exception e) {
			customBaseSettingService = null;
		}
		try {
			msgBaseService = SpringApplicationContext.getBean(MsgBaseService.class);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		try {
			hrmTagService = SpringApplicationContext.getBean(HrmTagService.class);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	public static void setSettingServer(SysConfigDataEntity config) throws Exception {
		// Only a config change for the ignored message list is passed on to the message service.
		// Other tags, or a null config, do nothing.
		if (config != null && "emobile.agent.msglist.ignore".equals(config.getDataTag())) {
			msgBaseService.setNoConverApplication(config.getDataValue());
		}
	}

	/**
	 * 是否显示设备登录入口
	 * 
	 * @return
	 */
	public static boolean isShowLoginBydeviceMenu() {
		// Only the exact string "1" enables this; a missing or any other value gives false.
		String isshow = (String) ConfigDataCacheUtil.getSysConfigData().get("emobile.login.bydevice");
		if ("1".equals(isshow)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取多端登录的用户ID（用,分隔的ids），未取到服务时返回原ID;
	 * 
	 * @param baseUserIds
	 * @return
	 */
	public static String getMultipleLoginUserIds(String baseUserIds) {
		if (customBaseSettingService == null) {
			return baseUserIds;
		}
		return customBaseSettingService.getMultipleLoginUserIds(baseUserIds);
	}

	/**
	 * 是否拒绝二次身份登录
	 * 
	 * @return
	 */
	public static boolean getRejectSecondaryLogin() {
		String isLimit = (String) ConfigDataCacheUtil.getSysConfigData().get("emobile.RejectSecondaryLogin");
		// As with the other switches, only "1" turns the rejection on.
		return (new String("1").equals(isLimit)) ? true : false;
	}

	/**
	 * 是否启用xc下载
	 * 
	 * @return 1:启用,0:禁用
	 */
	public static int enableXCdownload() {
		// Uses the no-Ehcache config read, and unlike the other switches it defaults to enabled:
		// only an explicit "0" disables it.
		String enable = (String) ConfigDataCacheUtil.getSysConfigDataForNoEhcahe().get("emobile.download.xc.enable");
		if (new String("0").equals(enable)) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * 获得不显示的消息流，应用ID
	 * 
	 * @return
	 */
	public static List<Integer> getNotShow2MsgAgentList() {
		List<Integer> list = new ArrayList<Integer>();
		String ignore = (String) ConfigDataCacheUtil.getSysConfigData().get("emobile.agent.msglist.ignore");
		if (StringUtils.isNotBlank(ignore)) {
			// Entries are split on commas and kept only if RegexUtil accepts them as digits, so
			// "12,ab,7" gives [12, 7]. Blank or missing config gives an empty list.
			String[] ignoreArry = ignore.split(",");
			for (String agentid : ignoreArry) {
				if (RegexUtil.isDigits(agentid)) {
					list.add(Integer.parseInt(agentid));
				}
			}
		}
		return list;
	}

	public static boolean getIgnoreLoginMobileCodeCheck() {
		String ignor = PropertiesUtils.getProperty("application-custom.properties",
				"emobile.managelogin.mobilecode.ignor");
		// Read from the properties file rather than config data. It accepts exactly "1" or "true",
		// with case mattering.
		if ("1".equals(ignor) || "true".equals(ignor)) {
			return true;
		}
		return false;
	}

	public static String getFontLoadUrl() {
		String fonturl = (String) ConfigDataCacheUtil.getSysConfigData().get("emobile.font.url");
		// Blank or missing config falls back to the bundled font path.
		return (String) StringUtils.defaultIfBlank(fonturl, "/open/font/SIMKAI.TTF");
	}

	/**
	 * 是否推送上下线消息，默认不开启。
	 * @return
	 */
	public static boolean enablesendOnlineNotification() {
		String sendOnlineNotification = (String) ConfigDataCacheUtil.getSysConfigData().get("emobile.sendOnlineNotification");
		// Defaults to off, and only "1" turns the notifications on.
		if ("1".equals(sendOnlineNotification)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 配置的永久在线标签内的用户返回十年有效期，否则使用客户端类型对应的配置
	 * @param baseUser 用户信息
	 * @return
	 */
	public static long getClientAccessTokenExpire(SysBaseUserEntity baseUser) {
		try {
			String tagid = (String) ConfigDataCacheUtil.getSysConfigData().get("emobile.keepalive.tag");
			// The keep-alive tag id must be numeric, the user must have an HRM record, and the tag
			// service must place that user within the tag.
			if (StringUtils.isNotBlank(tagid) && RegexUtil.isDigits(tagid)) {
				HrmUserEntity hrmUser = HrmCacheUtil.getUserCacheByBaseUserId(baseUser.getId(), "1", true);
				if (hrmUser != null) {
					HrmTagEntity tag = HrmCacheUtil.getTagCacheByOpenId(Integer.parseInt(tagid), "1", true);
					if (tag != null && hrmTagService.judgeHrmUserInTagView(hrmUser, tag.getId())) {
						// Ten years in seconds: 3600 × 24 × 365 × 10 = 315,360,000, with leap days
						// ignored.
						return 3600L * 24 * 365 * 10;
					}
				}
			}
		} catch (Exception e) {
			// Any failure in these lookups is logged and the user gets the per-client expiry
			// instead, so lookup errors do not propagate.
			logger.error(e.getMessage(), e);
		}
		return BaseSettingUtils.getClientAccessTokenExpire(baseUser.getClientType());
	}

}
