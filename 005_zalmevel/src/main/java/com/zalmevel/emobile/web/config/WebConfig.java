/*
 * Registers two Spring MVC interceptors that run before handlers. The first is active only when a
 * flag read once at construction from application-custom.properties equals "1". It rejects with
 * 403 any request whose path ends in a file extension outside a fixed allow-list, unless the path
 * is under the context path's /client/cdnfile/. The second guards /emp/api/media/getopen: it
 * checks the media_id parameter and admits only files whose stored record has fileFrom 0. The
 * context path comes from the server properties, falling back to the request's own.
 */
package com.zalmevel.emobile.web.config;

import com.zalmevel.emobile.common.util.PropertiesUtils;
import com.zalmevel.emobile.common.util.RegexUtil;
import com.zalmevel.emobile.core.util.FileUtils;
import com.zalmevel.emobile.module.license.client.crypto.EmobileLicense;
import com.zalmevel.emobile.module.license.entity.LicenseEntity;
import com.zalmevel.emobile.module.license.entity.LicenseModuleEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 拦截图片静态文件访问 允许的web访问静态文件后缀列表 禁止图片静态文件访问
 * :application-custom.properties,
 * emobile.Interceptor.staticfile=1
 */
@Configuration
public class WebConfig implements WebMvcConfigurer {

	@Autowired
	private ServerProperties serverProperties;
	
	/**
	 * Holds the raw property value; any value other than exactly "1", including null when the
	 * property is missing, lets every request through the first interceptor.
	 */
	private String isInterceptor = "";
	
	/**
	 * Lower-case extensions without the dot; the URI is lower-cased before lookup, so PNG and png
	 * match alike.
	 */
	private static final Set<String> STATIC_SUFFIX = new HashSet<String>(
			Arrays.asList("css", "js", "mjs", "json", "map", "png", "jpg", "jpeg", "gif", "bmp", "svg", "ico", "webp", "avif", "woff2", "woff", "ttf", "otf", "eot", "mp4", "webm", "ogg", "mp3", "wav", "flac", "pdf",
					"txt", "docx", "xlsx", "doc", "xls"));
	
	protected Logger logger = LoggerFactory.getLogger(WebConfig.class);
								

	public WebConfig() {
		// Read once here, not per request.
		this.isInterceptor = PropertiesUtils.getProperty(
				"application-custom.properties",
				"emobile.Interceptor.staticfile");
	}

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		registry.addInterceptor(new HandlerInterceptor() {
			
			@Override
			public boolean preHandle(HttpServletRequest request,
					HttpServletResponse response, Object handler)
					throws Exception {
				if (!"1".equals(isInterceptor)) {
					return true;
				}
				// Lower-casing, trimming and stripping trailing slashes means /a/B.PNG/ yields the
				// extension png.
				String uri = request.getRequestURI().toLowerCase();
				uri = uri.trim();
				while (uri.endsWith("/")) {
					uri = uri.substring(0, uri.length() - 1);
				}
				// The suffix is everything after the last dot in the final path segment, so
				// /app/v1.2/page has no suffix and passes.
				int dotIdx = uri.lastIndexOf('.');
				if (dotIdx > 0 && dotIdx > uri.lastIndexOf('/')) {
					String suffix = uri.substring(dotIdx + 1);
					if (STATIC_SUFFIX.contains(suffix)) {
						return true;
					} else {
						String contextPath = StringUtils
								.defaultIfBlank(
										serverProperties.getServlet()
												.getContextPath(),
										request.getContextPath());
						// Reached only for disallowed extensions; paths under the CDN file prefix
						// pass whatever their extension.
						if (uri.startsWith(contextPath + "/client/cdnfile/")) {
							return true;
						}
						response.sendError(403, "静态资源文件禁止访问");
						return false;
					}
				}
				// A path with no dot after its first character passes.
				return true;
			}

		}).addPathPatterns("/**");


		registry.addInterceptor(new HandlerInterceptor() {
			@Override
			public boolean preHandle(HttpServletRequest request,
					HttpServletResponse response, Object handler)
					throws Exception {
				// Requests without a non-blank media_id pass untouched, so only calls naming a
				// file are checked.
				String mediaId = request.getParameter("media_id");
				if (StringUtils.isBlank(mediaId)) {
					return true;
				}
				mediaId = mediaId.toLowerCase();
				// After lower-casing, only ASCII letters and digits may remain; blank values
				// already returned above, so an empty ID never gets here.
				if (!mediaId.matches("[A-Za-z0-9]*")) {
					response.sendError(403, "文件禁止访问");
					return false;
				}
				if (RegexUtil.isNumeric(mediaId) || mediaId.startsWith("/")) {
					response.sendError(403, "文件禁止访问");
					return false;
				}
				// 禁止使用 agentDefault 取文件
				if ("agentDefault".equalsIgnoreCase(mediaId)) {
					// equalsIgnoreCase is needed because mediaId was lower-cased above.
					response.sendError(403, "文件禁止访问");
					return false;
				}
				
				// Any ID starting with http, such as httpabc, is refused.
				if (mediaId.startsWith("http")) {
					response.sendError(403, "文件禁止访问");
					return false;
				}
				
				// 只允许取 fileFrom 为 0 的文件
				SysBaseFileEntity baseFile = FileUtils.getFileInfo(mediaId);
				// An unknown ID (null record) or any fileFrom other than 0, null included, falls
				// through to the 403 below.
				if (baseFile != null) {
					if (Integer.valueOf(0).equals(baseFile.getFileFrom())) {
						return true;
					}
				}
				response.sendError(403, "文件禁止访问");
				return false;
			}
		}).addPathPatterns("/emp/api/media/getopen");

	}
	
	/**
	 * Returns true when the license lists a module whose id parses to a positive integer. A failed
	 * license lookup is logged and counts as no modules. A non-numeric id makes Integer.parseInt
	 * throw NumberFormatException out of the method.
	 */
	private boolean hasCpModules() {
		LicenseEntity license = null;
		try {
			license = EmobileLicense.getLicense();
		} catch (Exception e) {
			logger.error("获取授权license 错误 ：" + e.getMessage());
		}
		if (license != null && license.getModules() != null && license.getModules().size() > 0) {
			Iterator<LicenseModuleEntity> lIterator = license.getModules().iterator();
			while (lIterator.hasNext()) {
				LicenseModuleEntity module = lIterator.next();
				int id = Integer.parseInt(module.getId());
				if (id > 0) {
					return true;
				}
			}
		}
		return false;
	}
}
