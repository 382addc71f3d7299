/*
 * Contract for the login-code cycle: createSacnCode issues a code, getSacnCode looks up a live
 * one, and updateScanCode writes back a changed record.
 */
package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserScanEntity;
import com.zalmevel.emobile.module.sys.vo.SafeVo;

import javax.servlet.http.HttpServletRequest;

/**
 * 扫码登录
 */
public interface SysBaseUserScanService {

	/**
	 * 创建扫码登录码，R中qrcode_state为扫码登录码
	 */
	R createSacnCode(SafeVo safeVo, HttpServletRequest request) throws Exception;

	/**
	 * 有效的扫码登录码，R中scan为扫码记录；不存在或已过期时返回错误
	 */
	R getSacnCode(String code) throws Exception;

	/**
	 * Returns nothing, so a failure can only show up as a thrown exception.
	 */
	void updateScanCode(SysBaseUserScanEntity scanEntity) throws Exception;
}
