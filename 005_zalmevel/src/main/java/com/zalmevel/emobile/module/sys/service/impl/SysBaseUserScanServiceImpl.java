/*
 * Runs the QR-code login handshake entirely through the auth cache. createSacnCode stores a new
 * record in state 1 under a fresh UUID. getSacnCode reads the record back and rejects it when it
 * is missing or past its expire time. updateScanCode overwrites the record as its state moves on.
 * Expiry is checked when the record is read, so a cached record past its time is reported as
 * expired.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.cache.AuthCacheUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserScanEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseUserScanService;
import com.zalmevel.emobile.module.sys.vo.SafeVo;

import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 扫码登录：扫码记录保存在缓存中，5分钟有效。
 * 状态：1-待扫码，3-已扫码，5-已确认登录，6-已取消
 */
@Service
public class SysBaseUserScanServiceImpl implements SysBaseUserScanService {

	/**
	 * 二维码已失效
	 */
	private static final int ERR_CODE_EXPIRED = 110;

	@Override
	public R createSacnCode(SafeVo safeVo, HttpServletRequest request) throws Exception {
		SysBaseUserScanEntity scan = new SysBaseUserScanEntity();
		// The UUID is both the cache key for this record and the value handed to the client.
		String code = IdUtils.getUuidByJdk(true);
		scan.setScanCode(code);
		scan.setQrcodeState(1);
		scan.setClient_type(safeVo.getClient_type());
		scan.setClient_model(safeVo.getClient_model());
		scan.setClient_version(safeVo.getClient_version());
		scan.setDevice_id(safeVo.getDevice_id());
		scan.setLang_type(safeVo.getLang_type());
		scan.setLogin_type(safeVo.getLogin_type());
		scan.setOs_version(safeVo.getOs_version());
		Calendar calendar = Calendar.getInstance();
		// Sets expiry to now plus five minutes: a record created at 10:00 is rejected by
		// getSacnCode from just after 10:05.
		calendar.add(Calendar.MINUTE, 5);
		scan.setExpireTime(calendar.getTime());
		AuthCacheUtils.makeScanCodeCache(scan);
		// The qrcode_state field carries the scan code string, not the numeric state.
		return R.ok().put("qrcode_state", code);
	}

	@Override
	public R getSacnCode(String code) throws Exception {
		// A blank code skips the cache lookup and falls into the expired branch.
		SysBaseUserScanEntity scan = StringUtils.isBlank(code) ? null : AuthCacheUtils.getScanCodeCache(code);
		// A record with no expire time also fails here, so an entity stored by updateScanCode
		// without expireTime can never be read back.
		if (scan == null || scan.getExpireTime() == null || scan.getExpireTime().getTime() < System.currentTimeMillis()) {
			return ErrcodeUtil.getR(ERR_CODE_EXPIRED);
		}
		return R.ok().put("scan", scan);
	}

	@Override
	public void updateScanCode(SysBaseUserScanEntity scanEntity) throws Exception {
		// Stores the entity exactly as given. The caller must keep scanCode and expireTime set,
		// because reads look it up by code and check its expire time.
		AuthCacheUtils.makeScanCodeCache(scanEntity);
	}
}
