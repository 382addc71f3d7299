/*
 * Runs before each message-audit API handler. It first reads a cached system switch that can turn
 * the whole API off, then requires a fixed token header on every path except the file subpath.
 * Either failure writes a JSON error straight to the response and returns false, so the handler
 * never runs.
 */
package com.zalmevel.emobile.module.cp.msgaudit;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.module.integrate.service.IntegrateOutsysInfoService;
import com.zalmevel.emobile.module.sys.entity.SysErrcodeEntity;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.springframework.web.util.UrlPathHelper;

/**
 * 
* @Title: CpMsgAuditInterceptor.java 
* @Package com.zalmevel.emobile.module.cp.msgaudit 
* @Description: 内容拦截器，验证token的合法性，验证是否开启内容拦截接口
 */
@Component
public class CpMsgAuditInterceptor extends HandlerInterceptorAdapter{

	private static final UrlPathHelper URL_PATH_HELPER = new UrlPathHelper();

	@Autowired
	private IntegrateOutsysInfoService outsysInfoService;
	/** 
	 * preHandle:在业务处理器处理请求之前被调用。 
	 */ 
	@Override 
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		// A missing or blank setting counts as 1, so the API stays on unless the trimmed value is
		// exactly 0; for example " 0 " disables it, while "off" does not.
		String enabled = StringUtils.trim(StringUtils.defaultIfBlank(ConfigDataCacheUtil.getSysConfigData().get("emobile.cp.msgaudit.api.enabled"), "1"));
		if (Strings.CS.equals(enabled, "0")) {
			R r = R.error("msgaudit api disabled");
			WebUtils.doJsonResponseDirectly(request, response, r);
			return false;
		}
		// "/cp/msgaudit/file/" 内容存档请求媒体文件不注入请求头
		String lookupPath = URL_PATH_HELPER.getLookupPathForRequest(request);
		// Requests under the file subpath skip the token check and pass straight through.
		if (!Strings.CS.startsWith(lookupPath, "/emp/api/cp/msgaudit/file/")) {
			/**
			 * token 为固定值
			 */
			String msgAuditToken = request.getHeader("MsgAudit-Token");
			// The header is compared case-insensitively against a fixed value; a missing header
			// gives null and fails the check.
			if (!("MSGAUDIT_TOKEN_PLACEHOLDER".equalsIgnoreCase(msgAuditToken))) {
				R r = null;
				// If the lookup of code 40001 throws, or returns null and so throws on access, a
				// generic error is sent instead.
				try {
					SysErrcodeEntity errorCode = ErrcodeUtil.getErrcode(40001);
					r = R.error(errorCode.getErrcode(), errorCode.getErrmsg());
				} catch (Exception e) {
					r = R.error();
				}
				WebUtils.doJsonResponseDirectly(request, response, r);
				return false;
			}
		}
		return true;
	}
}
