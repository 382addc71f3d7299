/*
 * Provides request-level checks. It validates entities by bean-validation groups, throttles
 * requests per key through Redis, and accepts a redirect URL only when its host equals one of the
 * configured through-domains or the system's inner or outer address. Failures surface as
 * EMException, or as an error R for the host check.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.core.util.cache.CacheConfig;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseSettingEntity;

import java.net.URI;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * 参数校验工具
 */
public class ValidatorUtils {

	/**
	 * Built once at class load and shared by all calls.
	 */
	private static Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

	/**
	 * 按校验组校验对象，不通过时抛出EMException（提示为第一条不通过的信息）
	 */
	public static void validateEntity(Object object, Class<?>... groups) throws EMException {
		Set<ConstraintViolation<Object>> constraintViolations = validator.validate(object, groups);
		if (!constraintViolations.isEmpty()) {
			// Only one violation's message is reported. When there are several, which one comes
			// first depends on the Set's iteration order.
			ConstraintViolation<Object> constraint = constraintViolations.iterator().next();
			throw new EMException(constraint.getMessage());
		}
	}

	/**
	 * 同一key在seconds秒内只允许请求一次，否则抛出EMException
	 */
	@SuppressWarnings("unchecked")
	public static void requestCountLimit(String key, double seconds) throws EMException {
		RedisTemplate<String, Object> redis = (RedisTemplate<String, Object>) SpringApplicationContext
				.getBean(CacheConfig.EMOBILE_REDIS_TEMPLATE);
		// setIfAbsent with an expiry is atomic: the first call in the window creates the key and
		// gets true, and later calls get false until the key expires. With seconds = 1.5, the TTL
		// is 1500 ms.
		Boolean first = redis.opsForValue().setIfAbsent("request_limit:" + key, System.currentTimeMillis(),
				(long) (seconds * 1000), TimeUnit.MILLISECONDS);
		// A null reply from Redis is treated the same as a rejection.
		if (!Boolean.TRUE.equals(first)) {
			throw new EMException("请求过于频繁，请稍后再试");
		}
	}

	/**
	 * 跳转地址的域名须为系统内外网地址的域名或可信域名（emobile.throughDomains，逗号分隔），否则返回50001
	 * @param type 1文件下载
	 */
	public static R checkToUrlDominSafe(String url, int type) throws Exception {
		String host = null;
		try {
			// A null URL (the trim throws inside the try) or a malformed one leaves host null, and
			// the method falls through to the 50001 result.
			host = new URI(url.trim()).getHost();
		} catch (Exception e) {
		}
		if (StringUtils.isNotBlank(host)) {
			SysBaseSettingEntity baseSetting = SysCacheUtils.getBaseSetting();
			// The list reads "throughDomains,innerUrl,outerUrl". Blank pieces from unset values
			// are skipped by the isNotBlank check below.
			StringBuilder domains = new StringBuilder(BaseSettingUtils.getThroughDomains());
			domains.append(",").append(StringUtils.defaultString(baseSetting.getSysInnerUrl()));
			domains.append(",").append(StringUtils.defaultString(baseSetting.getSysOuterUrl()));
			for (String domain : domains.toString().split(",")) {
				domain = domain.trim();
				if (domain.contains("://")) {
					domain = StringUtils.defaultString(new URI(domain).getHost());
				} else if (domain.contains(":")) {
					domain = domain.substring(0, domain.indexOf(":"));
				}
				// The match ignores case but is otherwise exact, so a subdomain of a listed host
				// does not match.
				if (StringUtils.isNotBlank(domain) && domain.equalsIgnoreCase(host)) {
					return R.ok();
				}
			}
		}
		return ErrcodeUtil.getR(50001);
	}
}
