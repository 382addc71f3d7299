/*
 * Serves the administration console pages. Both entry points first let an optional
 * CustomPassportService supply the page or extra model data, then pass the view through result.
 * That step reads request parameters, HTML-escaping their values, maps errcode and errmsg to
 * displayed values, picks the language from lang_tag, and adds the context path, CDN URL, version,
 * outer URL and localized title. When a QR-code login setting exists and nobody is logged in, the
 * root page instead shows a scan page with a fresh login key. A five-minute scan record is cached
 * for that key when the auth cache is enabled.
 */
package com.zalmevel.emobile.web.controller;

import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.RegexUtil;
import com.zalmevel.emobile.common.util.XssUtil;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.LangCacheUtil;
import com.zalmevel.emobile.core.util.SysDataDictUtil;
import com.zalmevel.emobile.core.util.cache.AuthCacheUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.passport.service.CustomPassportService;
import com.zalmevel.emobile.module.sys.entity.SysBaseSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserScanEntity;
import com.zalmevel.emobile.module.sys.entity.SysLangBaseEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseUserTokenService;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

import springfox.documentation.annotations.ApiIgnore;

/**
 * webserverController
 * 
 */
@Controller
@RequestMapping("/")
@ApiIgnore
public class ManagerController extends AbstractController {

	@Autowired
	private ServerProperties serverProperties;
	
	@Resource
	private SysBaseUserTokenService sysBaseUserTokenService;
	
	/**
	 * Optional bean; when absent, both pages use the built-in flow.
	 */
	@Autowired(required = false)
	private CustomPassportService customPassportService;

	@GetMapping("/manage")
	public ModelAndView manage(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mv = new ModelAndView("page/manage/index");
		Map<String, Object> remap = null;
		if (customPassportService != null) {
			try {
			// An UnsupportedOperationException from the custom service is ignored, leaving remap
			// null so the plain index page is returned.
			remap = customPassportService.manageForMap(request, response);
			}catch (UnsupportedOperationException ue) {
			}
		}
		if (remap != null && !remap.isEmpty()) {
			mv.addAllObjects(remap);
		}
		return result(request, mv);
	}

	@GetMapping("")
	public ModelAndView main(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// 返回对应页面信息
		// 自定义登录
		if (customPassportService != null) {
			try {
			// If the custom service throws UnsupportedOperationException, control falls through to
			// the built-in login flow below.
			ModelAndView mv = customPassportService.manage(request, response);
			return result(request, mv);
			}catch (UnsupportedOperationException ue) {
			}
		}
		String qrcodeConfig = BaseSettingUtils.getSysadminLoginQrcodeConfig();
		if (StringUtils.isNotBlank(qrcodeConfig)) {
			// The scan page is shown only when no current user is found; a logged-in user gets the
			// index page with gohome set.
			SysBaseUserEntity user = this.sysBaseUserTokenService.queryCurrentBaseUser(request);
			if (user == null) {
				ModelAndView mv = new ModelAndView("page/manage/scan/index");
				List<SysLangBaseEntity> langbase = LangCacheUtil.getSysLangBaseCache(true);
				mv.addObject("langbase", langbase);
				// The same random key is the model's loginkey and the cached scan code. In the
				// configured URL it replaces $qrcode$ together with &scan_type=syslogin, and any
				// qrcode_config= text is removed, so qrcode_config=x?k=$qrcode$ becomes
				// x?k=<key>&scan_type=syslogin.
				String loginkey = IdUtils.getUuidByJdk(true);
				mv.addObject("loginkey", loginkey);
				mv.addObject("loginUrl", BaseSettingUtils.getSysadminLoginUrl(loginkey));
				SysBaseUserScanEntity sacnCodeEntity = new SysBaseUserScanEntity();
				sacnCodeEntity.setClient_type(5);
				sacnCodeEntity.setLogin_type(2);
				sacnCodeEntity.setQrcodeState(1);
				sacnCodeEntity.setScanCode(loginkey);
				Calendar calendar = Calendar.getInstance();
				// The scan code expires five minutes after now on the server clock.
				calendar.add(Calendar.MINUTE, 5);
				sacnCodeEntity.setExpireTime(calendar.getTime());
				boolean isUseAuthCache = AuthCacheUtils.isUseAuthCache();
				// With the auth cache off, the entity built above is not stored by this method.
				if (isUseAuthCache) {
					AuthCacheUtils.makeScanCodeCache(sacnCodeEntity);
				}
				return result(request, mv);
			} else {
				ModelAndView mv = new ModelAndView("page/manage/index");
				mv.addObject("gohome", "gohome");
				return result(request, mv);
			}
		} else {
			ModelAndView mv = new ModelAndView("page/manage/index");
			return result(request, mv);
		}
	}

	private ModelAndView result(HttpServletRequest request, ModelAndView mv) {
		// Used for the title lookup unless a lang_tag parameter overrides it.
		String langTag = "zh";
		Map<String, String[]> map = request.getParameterMap();
		Integer errcode = null;
		String errmsg = "";
		String err = "";
		for (Map.Entry<String, String[]> entry : map.entrySet()) {
			String key = entry.getKey();
			// 系统已禁止外部设置 同名变量
			if (StringUtils.isBlank(key) || mv.getModelMap().containsAttribute(key)) {
				continue;
			}
			// Matching below uses the lower-cased key, so ERRCODE counts as errcode, while the
			// model-name check above used the original case.
			key = key.toLowerCase();
			String[] values = entry.getValue();
			for (int i = 0; i < values.length; i++) {
				String value = values[i];
				// Values are escaped in place inside the parameter arrays before any are read.
				values[i] = XssUtil.htmlEscape(value);
			}
			// 预留参数 及 前端指定params参数
			if (SysDataDictUtil.getSysKeys().contains(key)) {
				// For reserved system keys, a parameter with several values or a non-alphanumeric
				// value is skipped entirely.
				if (values.length != 1) {
					continue;
				}
				String tv = values[0];
				if (!RegexUtil.isLetterOrDigit(tv)) {
					continue;
				}
			}
			if ("errcode".equals(key)) {

				try {
					// Only the first value is read; a non-integer value such as "abc" becomes -2.
					errcode = Integer.valueOf(values[0]);
				} catch (Exception e) {
					// 非整数值时
					errcode = -2;
				}

			}
			if ("errmsg".equals(key)) {
				errmsg = StringUtils.defaultIfBlank(values[0], "");
			}
			if ("lang_tag".equals(key)) {
				langTag = values[0];
			}

		}
		if (errcode != null) {
			R r = ErrcodeUtil.getR(errcode);
			// For code 70061 with band setting 2, a fixed prompt string replaces the numeric code
			// and the caller's errmsg is shown as given. Otherwise the resolved code is shown, and
			// the caller's errmsg is used only if it is non-blank and has none of the checked
			// special characters; failing that, the resolved message is used.
			if (r.getErrorCode() == 70061 && BaseSettingUtils.getEnableCpUserLogidBand() == 2) {
				err = "系统提示";
				mv.addObject("errcode", err);
			} else {
				mv.addObject("errcode", r.getErrorCode());
			}
			if (r.getErrorCode() == 70061 && BaseSettingUtils.getEnableCpUserLogidBand() == 2) {
				mv.addObject("errmsg", errmsg);
			} else if (StringUtils.isBlank(errmsg) || RegexUtil.isContainsSimpleSpecialChar(errmsg)) {
				mv.addObject("errmsg", r.getErrorMsg());
			} else {
				mv.addObject("errmsg", errmsg);
			}
		}

		String staticCdnUrl = BaseSettingUtils.getCDNUrl();
		String version = BaseSettingUtils.getVersion();
		String contextPath = StringUtils.defaultIfBlank(serverProperties.getServlet().getContextPath(),
				request.getContextPath());
		// Drops one trailing slash, so /emobile/ becomes /emobile and a context of / becomes
		// empty.
		if (contextPath.endsWith("/")) {
			contextPath = contextPath.substring(0, contextPath.lastIndexOf("/"));
		}
		if (StringUtils.isBlank(staticCdnUrl)) {
			// Without a CDN URL, static assets resolve against the context path.
			staticCdnUrl = contextPath;
		}

		mv.addObject("staticcdnurl", staticCdnUrl);
		mv.addObject("contextPath", contextPath);
		mv.addObject("version", version);
		mv.addObject("apiPrifix", "/emp");
		// A failure reading the base setting or language cache is logged and leaves the remaining
		// model entries unset, but the page still renders.
		try {
			SysBaseSettingEntity baseSetting = SysCacheUtils.getBaseSetting();
			String sysouturl = baseSetting.getSysOuterUrl();
			mv.addObject("sysouturl", sysouturl);
			Map<String, Object> serverLangData = LangCacheUtil.getSysLangClientsetCache(5, langTag);
			String serverTitle = "";
			if (null != serverLangData) {
				serverTitle = ObjectUtils.toString(serverLangData.get("server_title"));
			}
			mv.addObject("serverTitle", StringUtils.defaultIfBlank(serverTitle, ""));
			// Null when no language data was found for langTag.
			mv.addObject("common_platformName", null != serverLangData ? serverLangData.get("common_platformName") : null);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return mv;
	}

}
