/*
 * Builds the avatar map sent to clients, cleans user names for generated avatars, and adds a
 * version query to built-in icon paths.
 */
package com.zalmevel.emobile.core.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户头像及图标地址
 */
public class AvatarUtil {

	/**
	 * 用户头像：media_id为已设置的头像（未设置为空串），未设置头像时客户端以default_name、gender生成默认头像
	 */
	public static Map<String, Object> getUserAvatar(String avatar, String userName, Integer gender, String baseUserId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("media_id", StringUtils.defaultString(avatar));
		map.put("default_name", getUserNameForAvatar(userName));
		// A null gender is sent as 0.
		map.put("gender", gender == null ? 0 : gender);
		map.put("base_user_id", baseUserId);
		return map;
	}

	/**
	 * 生成默认头像用的姓名：去掉括号及其中内容，只保留文字、字母和数字
	 */
	public static String getUserNameForAvatar(String userName) {
		if (StringUtils.isBlank(userName)) {
			return "";
		}
		// Each bracketed part is removed at its shortest span, and any opening bracket kind pairs
		// with any closing kind. Ann (HR) becomes Ann once the next step drops the space.
		String name = userName.replaceAll("[(（\\[【].*?[)）\\]】]", "");
		name = name.replaceAll("[^\\p{L}\\p{N}]", "");
		// If nothing survives, e.g. a name made only of symbols, the trimmed original is returned
		// instead.
		return StringUtils.isBlank(name) ? userName.trim() : name;
	}

	/**
	 * 客户端使用的内置图标（以/开头的路径）加上版本参数，其它图标及管理端原样返回
	 */
	public static String setDefaultIconVersion(String icon, String version, boolean forClient) {
		if (StringUtils.isBlank(icon)) {
			return "";
		}
		if (!forClient || !icon.startsWith("/") || StringUtils.isBlank(version)) {
			return icon;
		}
		// E.g. /img/a.png with version 3 gives /img/a.png?v=3, and /img/a.png?x=1 gives
		// /img/a.png?x=1&v=3.
		return icon + (icon.contains("?") ? "&" : "?") + "v=" + version;
	}
}
