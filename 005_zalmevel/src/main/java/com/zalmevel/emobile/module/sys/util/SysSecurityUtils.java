/*
 * Answers the module's security checks from cached settings: whether the SQL executor is on,
 * whether a request IP falls outside the whitelist, whether a password meets the length and
 * character rules, and whether an upload name has an allowed extension. The access and password
 * checks read the same cached security setting entity on every call. decodeRsa takes a per-login
 * private key from the common cache and removes it after a successful pass.
 */
package com.zalmevel.emobile.module.sys.util;

import com.zalmevel.emobile.common.util.EncodeUtils;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.sys.entity.SysSecuritySettingEntity;

import java.net.URLDecoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @className: SysSecurityUtils
 * @packageName: com.zalmevel.emobile.module.sys.util
 * @description: 安全中心工具类
 */
public class SysSecurityUtils {

	protected static Logger logger = LoggerFactory.getLogger(SysSecurityUtils.class);

	/**
	 * Only "true" or "on", in any letter case, enable it; null or any other value means disabled.
	 */
	public static boolean isEnableSQLExecutor() {
		String value = BaseSettingUtils.getSqlEnabled();
		if ("true".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否处理访问限制
	 *
	 * @param request
	 * @return true-存在访问限制，则返回true；false-不存在访问限制，则返回false。
	 */
	public static boolean isAccessRestrictions(HttpServletRequest request) throws Exception {
		SysSecuritySettingEntity securitySetting = SysCacheUtils.getSecuritySetting();
		if (securitySetting == null) {
			return false;
		}
		// 不启用访问限制，直接返回false
		if (!new Integer(1).equals(securitySetting.getEnableAccessRestrictions())) {
			return false;
		}
		String ip = WebUtils.getIpAddr(request);
		// Loopback addresses (127.x.x.x, or IPv6 ::1 written in full as eight groups) are never
		// restricted, and a blank IP skips straight to the final return.
		if (StringUtils.isNotBlank(ip)) {
			// 本机地址不限制
			if (ip.matches("127(\\.\\d{1,3}){3}") || "0:0:0:0:0:0:0:1".equals(ip)) {
				return false;
			}
			// 判断IP白名单
			String IPWhitelists = securitySetting.getIpWhitelists();
			if (StringUtils.isNotBlank(IPWhitelists)) {
				IPWhitelists = IPWhitelists.replace('；', ';');
				String[] list = IPWhitelists.split(";");
				boolean result = true;
				for (String whitelist : list) {
					if (StringUtils.isBlank(ip)) {
						result = true;
					} else {
						whitelist = whitelist.trim();
						if (ip.matches(whitelist.replace(".", "\\.").replace("*", "\\d{1,3}"))) {
							result = false;
							break;
						}
						result = true;
					}
				}
				return result;
			}
		}
		// Reached when the IP or the whitelist is blank, so with restrictions enabled either case
		// counts as restricted.
		return true;
	}

	/**
	 * 判断密码是否符合要求
	 *
	 * @param password
	 * @return true-密码符合要求；false-密码不符合要求。
	 */
	public static boolean isPasswordValid(String password) throws Exception {
		// A blank password always fails, even with no cached setting; with no setting, any other
		// password passes.
		if (StringUtils.isBlank(password)) {
			return false;
		}
		SysSecuritySettingEntity securitySetting = SysCacheUtils.getSecuritySetting();
		if (securitySetting == null) {
			return true;
		}
		Integer minimumPasswordLength = securitySetting.getMinimumPasswordLength();
		if (minimumPasswordLength == null) {
			minimumPasswordLength = 0;
		}
		// 判断密码强度
		boolean enableSpecialPassword = new Integer(1).equals(securitySetting.getEnableSpecialPassword());
		// Length is checked only when the minimum is above 0, and match() only when special
		// passwords are on. With minimum 8 and special on, "Abc123!x" passes but "Abc123!" fails
		// at 7 characters.
		if (Boolean.FALSE.equals(enableSpecialPassword) && minimumPasswordLength == 0) {
			return true;
		} else if (Boolean.FALSE.equals(enableSpecialPassword) && minimumPasswordLength > 0) {
			if (password.length() >= minimumPasswordLength) {
				return true;
			} else {
				return false;
			}
		} else if (Boolean.TRUE.equals(enableSpecialPassword) && minimumPasswordLength == 0) {
			if (match(password)) {
				return true;
			} else {
				return false;
			}
		} else if (Boolean.TRUE.equals(enableSpecialPassword) && minimumPasswordLength > 0) {
			if (password.length() >= minimumPasswordLength && match(password)) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取当前安全版本号
	 *
	 * @return
	 */
	public static String getSecurityVersion() {
		return "V1.0";
	}

	/**
	 * 验证密码强度是否符合要求
	 *
	 * @param password
	 * @return
	 */
	private static boolean match(String password) {
		boolean matched = false;
		if (StringUtils.isNotBlank(password)) {
			// Requires at least one character outside ASCII letters and digits, one lowercase
			// letter, one uppercase letter and one digit.
			matched = password.matches(".*?[^a-zA-Z\\d]+.*?") && password.matches(".*?[a-z]+.*?") && password.matches(".*?[A-Z]+.*?")
					&& password.matches(".*?[\\d]+.*?");
		}
		return matched;
	}

	/**
	 * 登录密码解密
	 *
	 * @param list
	 * @param loginUUID
	 */
	public static List decodeRsa(List<String> list, String loginUUID) {
		// Elements are decrypted in place and the same list is returned. Any failure returns null
		// with earlier elements already decrypted and the key still cached; only a full pass
		// removes the key.
		String privateKey = (String) CommonCacheUtils.getCache(CommonCacheModule.LOGIN_PRIVATEKEY, loginUUID);
		if (StringUtils.isBlank(privateKey)) {
			logger.error("私钥为空");
			return null;
		} else {
			try {
				for (int i = 0; i < list.size(); i++) {
					String str = list.get(i);
					String decodeStr = EncodeUtils.rsaDecrypt(str, privateKey);
					list.set(i, decodeStr);
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				logger.error("RSA error");
				return null;
			}
			CommonCacheUtils.removeCache(CommonCacheModule.LOGIN_PRIVATEKEY, loginUUID);
		}
		return list;
	}

	/**
	 * @param filename
	 * @return
	 * @description: 校验文件后缀名
	 * @return: boolean
	 */
	public static boolean isUploadAllowedFileExtension(String filename) {
		return isUploadAllowedFileExtension(filename, BaseSettingUtils.getUploadAllowFileExtensions());
	}

	/**
	 * @param filename
	 * @param allowFileExtensions
	 * @return
	 * @description: 校验文件后缀名
	 * @return: boolean
	 */
	public static boolean isUploadAllowedFileExtension(String filename, String allowFileExtensions) {
		if (filename == null) {
			return true;
		}
		filename = filename.toLowerCase();
		// Checks run on the lowercased name. Traversal sequences and NUL are rejected before
		// URL-decoding, traversal sequences again after it, and a name that fails to decode is
		// checked as it was.
		if (filename.indexOf("../") != -1 || filename.indexOf("\0") != -1 || filename.indexOf("..\\") != -1) {
			return false;
		}
		if (filename.indexOf("%") != -1) {
			try {
				filename = URLDecoder.decode(filename, "UTF-8");
			} catch (Exception e) {
			}
		}
		if (filename.indexOf("../") != -1 || filename.indexOf("..\\") != -1) {
			return false;
		}
		// After decoding, a NUL is tolerated only as the last character, which the following lines
		// strip.
		if (filename.indexOf("\0") != -1 && filename.indexOf("\0") != filename.length() - 1) {
			return false;
		}
		filename = filename.replace("%", "");
		filename = filename.replaceAll("\0.*$", "");

		if (filename.indexOf(".") == -1) { // 没有后缀名的返回true
			return true;
		}
		if ("*.*".equals(allowFileExtensions.trim())) {
			return true;
		}
		// Entries split on commas become whole-name regexes, with dots escaped and * as any run:
		// "*.jpg" accepts "photo.jpg". Entries need lowercase letters, because the name was
		// lowercased first.
		String[] extensions = allowFileExtensions.split("\\s*,\\s*");
		for (String extension : extensions) {
			if (!StringUtils.isBlank(extension)) {
				extension = extension.trim();
				extension = extension.replace(".", "\\.").replace("*", ".*");
				if (filename.matches(extension)) {
					return true;
				}
			}
		}
		return false;
	}


}
