/*
 * Turns numeric error codes into localized messages and error results. getErrcodes loads every row
 * of the errcode table once into a map keyed "code_lang". getErrcode looks a code up with language
 * fallback, and getR, getJoinR and getEx wrap the message in an R or an EMException.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.module.sys.dao.SysErrcodeDao;
import com.zalmevel.emobile.module.sys.entity.SysErrcodeEntity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 错误码工具：提示信息来自em_sys_errcode表（首次使用时载入），提示中的{0}、{1}…由参数替换
 */
public class ErrcodeUtil {

	private static Logger logger = LoggerFactory.getLogger(ErrcodeUtil.class);

	public static final String DEFAULT_LANG = "zh_CN";

	/**
	 * volatile, so that the double-checked load in getErrcodes publishes the filled map to other
	 * threads.
	 */
	private static volatile Map<String, SysErrcodeEntity> errcodes;

	private static Map<String, SysErrcodeEntity> getErrcodes() {
		if (errcodes == null) {
			synchronized (ErrcodeUtil.class) {
				if (errcodes == null) {
					Map<String, SysErrcodeEntity> map = new ConcurrentHashMap<String, SysErrcodeEntity>();
					try {
						List<SysErrcodeEntity> list = SpringApplicationContext.getBean(SysErrcodeDao.class).queryAll();
						for (SysErrcodeEntity e : list) {
							map.put(e.getErrcode() + "_" + e.getLangType(), e);
						}
						errcodes = map;
					} catch (Exception e) {
						// 表不可用时不缓存，下次再试
						logger.error("load errcode error: " + e.getMessage());
						// The empty map is returned without being assigned, so the next call tries
						// the load again; until then, lookups fall through to an empty message.
						return map;
					}
				}
			}
		}
		return errcodes;
	}

	public static SysErrcodeEntity getErrcode(int errcode) {
		return getErrcode(errcode, DEFAULT_LANG);
	}

	/**
	 * 指定语言无提示时用中文提示，都没有时提示为空串
	 */
	public static SysErrcodeEntity getErrcode(int errcode, String langType) {
		Map<String, SysErrcodeEntity> map = getErrcodes();
		SysErrcodeEntity e = null;
		// Lookup order for code 123 and "en_US" is "123_en_US", then "123_en", then "123_zh_CN",
		// then a new entity with an empty message. A blank langType goes straight to zh_CN.
		if (StringUtils.isNotBlank(langType)) {
			e = map.get(errcode + "_" + langType);
			if (e == null && langType.contains("_")) {
				e = map.get(errcode + "_" + langType.substring(0, langType.indexOf('_')));
			}
		}
		if (e == null) {
			e = map.get(errcode + "_" + DEFAULT_LANG);
		}
		if (e == null) {
			e = new SysErrcodeEntity(errcode, langType, "");
		}
		return e;
	}

	public static R getR(int errcode) {
		return getR(errcode, DEFAULT_LANG);
	}

	public static R getR(int errcode, String langType) {
		return R.error(errcode, getErrcode(errcode, langType).getErrmsg());
	}

	public static R getJoinR(int errcode, Object... args) {
		return getJoinR(DEFAULT_LANG, errcode, args);
	}

	public static R getJoinR(String langType, int errcode, Object... args) {
		String msg = getErrcode(errcode, langType).getErrmsg();
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				// Placeholders are replaced by position: "{0} of {1}" with args ("a", 2) becomes
				// "a of 2". A null arg becomes "null", and a placeholder with no matching arg
				// stays as written.
				msg = msg.replace("{" + i + "}", String.valueOf(args[i]));
			}
		}
		return R.error(errcode, msg);
	}

	/**
	 * Always uses the zh_CN message.
	 */
	public static EMException getEx(int errcode) {
		return new EMException(getErrcode(errcode).getErrmsg(), errcode);
	}
}
