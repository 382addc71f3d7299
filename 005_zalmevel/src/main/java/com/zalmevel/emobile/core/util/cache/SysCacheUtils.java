package com.zalmevel.emobile.core.util.cache;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.dao.CoreCacheDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingEntity;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * 系统设置缓存（Redis），设置保存后调用对应的remove方法
 */
public class SysCacheUtils {

	private static final String BASE_SETTING = "sys_base_setting";

	private static final String MSG_SETTING = "sys_msg_setting";

	private static CoreCacheDao getDao() {
		return SpringApplicationContext.getBean(CoreCacheDao.class);
	}

	public static SysBaseSettingEntity getBaseSetting() throws Exception {
		SysBaseSettingEntity setting = (SysBaseSettingEntity) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, BASE_SETTING);
		if (setting == null) {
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
			CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, MSG_SETTING, setting);
		}
		return setting;
	}

	public static void removeMsgSettingCache() {
		CommonCacheUtils.removeCache(CommonCacheModule.DEFAULTCACHE, MSG_SETTING);
	}
}
