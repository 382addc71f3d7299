/*
 * Issues and checks six-digit SMS verification codes. A send method builds a VCodeBean with
 * generate and hands its text to SmsUtils. Only when the send succeeds does it store the bean in
 * the SMSCODE cache, under either the mobile number or the user id. The matching verify method
 * reads that same key, counts wrong attempts in the bean, and deletes the entry once it matches or
 * expires. Sends and verifications must use the same keying, because a code stored under a mobile
 * number cannot be found by user id.
 */
package com.zalmevel.emobile.module.sms.util;

import com.zalmevel.emobile.common.util.CommUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.ValidatorUtils;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.sms.entity.SmsTemplateEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VCodeUtils {
	/**
	 * One shared SecureRandom instance supplies every code digit for all callers.
	 */
	private static final Random RANDOM = new SecureRandom();
	private final static char[] BUFFER = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'm', 'n', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };

	private final static int EXPIRE_TIME_MINUTE = 5;// 5分钟后失效
	private final static int FORBID_REPEAT_TIME_MINUTE = 1;// 禁止多次发送时间
	private final static int EXPIRE_TIME_UNIT = 60 * 1000;// 单位：毫秒
	/**
	 * 5 × 60000 = 300000 ms. generate adds this to the creation time to get the absolute expiry.
	 */
	private final static int EXPIRE_TIME_MILLIS = EXPIRE_TIME_MINUTE * EXPIRE_TIME_UNIT;
	/**
	 * 1 × 60000 = 60000 ms. A cached code younger than this blocks a new send.
	 */
	private final static int FORBID_REPEAT_TIME_MILLIS = FORBID_REPEAT_TIME_MINUTE * EXPIRE_TIME_UNIT;

	protected static Logger logger = LoggerFactory.getLogger(VCodeUtils.class);

	/**
	 * 用户手机发送短信验证码
	 */
	@SuppressWarnings({ "unchecked" })
	public static Map<String, Object> sendVCodeByMobile(String userid,String mobile, String codeSmsId, String langTag) throws Exception {

		if (StringUtils.isBlank(mobile)) {
			throw new EMException("Mobile number cannot be null.");
		}
		// 发送限制
		try {
			// The key is prefixed with the method name, so this limit is counted separately from
			// the one in sendVCodeByBaseUser, even for the same number. Any exception it throws
			// becomes a failure result instead of propagating.
			ValidatorUtils.requestCountLimit("sendVCodeByMobile:" + mobile, 60.0);
		} catch (Exception e) {
			Map<String, Object> result1 = new HashMap<String, Object>();
			String message = 1 + ErrcodeUtil.getErrcode(735, langTag).getErrmsg();
			result1.put("success", false);
			result1.put("message", message);
			return result1;
		}
		Map<String, Object> result = new HashMap<String, Object>();
		boolean success = false;
		String message = null;
		// A cached bean counts here even if its expiry has passed, since only its creation time
		// decides whether a resend is allowed.
		VCodeBean vcode = (VCodeBean) CommonCacheUtils.getCache(CommonCacheModule.SMSCODE, mobile);
		// 防止多次重复发送
		if (vcode == null || System.currentTimeMillis() - vcode.getCreateTime() >= FORBID_REPEAT_TIME_MILLIS) {
			// Reached when no code is cached or the cached one is at least 60000 ms old. For
			// example, a code created at time t blocks requests until t + 60000 ms; after that, a
			// fresh code with a fresh expiry replaces it.
			vcode = generate();
			String content = vcode.getCode();
			Map<String, Object> extension = null;
			if (StringUtils.isNotBlank(codeSmsId)) {
				SmsTemplateEntity smsTemplate = SmsUtils.getSmsTemplate(codeSmsId);
				if (smsTemplate != null) {
					SmsTemplateEntity.SmsStrategy strategy = smsTemplate.getStrategy();
					if (SmsTemplateEntity.SmsStrategy.ECOLOGY == strategy) {
						extension = new HashMap<String, Object>();
						extension.put("templateId", "EM1");
						Map<String, Object> templateMsg = new HashMap<String, Object>();
						// The template payload carries the bare code, because content is only
						// wrapped with the 736/737 texts after this block.
						templateMsg.put("key1", content);
						extension.put("templateMsg", templateMsg);
					}
					if (SmsTemplateEntity.SmsStrategy.EMAY == strategy || SmsTemplateEntity.SmsStrategy.ECOLOGY == strategy) {
						// Codes sent under the EMAY and ECOLOGY strategies are surrounded by
						// localized prefix and suffix texts. Other strategies, and sends with no
						// template, use the bare code.
						content = ErrcodeUtil.getErrcode(736, langTag).getErrmsg() + content + ErrcodeUtil.getErrcode(737, langTag).getErrmsg();
					}
				}
			}
			success = SmsUtils.sendMsg(userid, mobile, content, SmsType.VCODE, true, codeSmsId, extension);
			message = success ? ErrcodeUtil.getErrcode(738, langTag).getErrmsg() + EXPIRE_TIME_MINUTE + ErrcodeUtil.getErrcode(739, langTag).getErrmsg() : ErrcodeUtil.getErrcode(740, langTag).getErrmsg();
			logger.info("调用短信接口发送短信：状态="+message);
			if (success) {
				// The code is stored only on success. A failed send therefore leaves any earlier
				// bean and its creation time in place, and the failed attempt itself starts no
				// resend window.
				CommonCacheUtils.makeCache(CommonCacheModule.SMSCODE, mobile, vcode);
			}
		} else {
			// A resend inside the 60000 ms window sends no SMS, and success stays false.
			message = 1 + ErrcodeUtil.getErrcode(735, langTag).getErrmsg();
		}
		result.put("success", success);
		result.put("message", message);
		return result;
	}

	@SuppressWarnings({ "unchecked" })
	public static Map<String, Object> sendVCodeByBaseUser(SysBaseUserEntity baseUser, String codeSmsId, String langTag) throws Exception {

		String mobile = CommUtils.getMobileFromStr(baseUser.getMobile());

		if (StringUtils.isBlank(mobile)) {
			throw new EMException("Mobile number cannot be null.");
		}
		// 发送限制
		try {
			ValidatorUtils.requestCountLimit("sendVCodeByBaseUser:" + mobile, 60.0);
		} catch (Exception e) {
			Map<String, Object> result1 = new HashMap<String, Object>();
			String message = 1 + ErrcodeUtil.getErrcode(735, langTag).getErrmsg();
			result1.put("success", false);
			result1.put("message", message);
			return result1;
		}
		Map<String, Object> result = new HashMap<String, Object>();
		boolean success = false;
		String message = null;
		// Unlike sendVCodeByMobile, the code here is cached under the user id, while the request
		// limit above is keyed by the number. Only verifyVCodeByBaseUser reads it back.
		VCodeBean vcode = (VCodeBean) CommonCacheUtils.getCache(CommonCacheModule.SMSCODE, baseUser.getId());
		// 防止多次重复发送
		if (vcode == null || System.currentTimeMillis() - vcode.getCreateTime() >= FORBID_REPEAT_TIME_MILLIS) {
			vcode = generate();
			String content = vcode.getCode();
			Map<String, Object> extension = null;
			if (StringUtils.isNotBlank(codeSmsId)) {
				SmsTemplateEntity smsTemplate = SmsUtils.getSmsTemplate(codeSmsId);
				if (smsTemplate != null) {
					SmsTemplateEntity.SmsStrategy strategy = smsTemplate.getStrategy();
					if (SmsTemplateEntity.SmsStrategy.ECOLOGY == strategy) {
						extension = new HashMap<String, Object>();
						extension.put("templateId", "EM1");
						Map<String, Object> templateMsg = new HashMap<String, Object>();
						templateMsg.put("key1", content);
						extension.put("templateMsg", templateMsg);
					}
					if (SmsTemplateEntity.SmsStrategy.EMAY == strategy || SmsTemplateEntity.SmsStrategy.ECOLOGY == strategy) {
						content = ErrcodeUtil.getErrcode(736, langTag).getErrmsg() + content + ErrcodeUtil.getErrcode(737, langTag).getErrmsg();
					}
				}
			}
			success = SmsUtils.sendMsg(baseUser.getId(), mobile, content, SmsType.VCODE, true, codeSmsId, extension);
			message = success ? ErrcodeUtil.getErrcode(738, langTag).getErrmsg() + EXPIRE_TIME_MINUTE + ErrcodeUtil.getErrcode(739, langTag).getErrmsg() : ErrcodeUtil.getErrcode(740, langTag).getErrmsg();
			if (success) {
				CommonCacheUtils.makeCache(CommonCacheModule.SMSCODE, baseUser.getId(), vcode);
			}
		} else {
			message = 1 + ErrcodeUtil.getErrcode(735, langTag).getErrmsg();
		}
		result.put("success", success);
		result.put("message", message);
		return result;
	}

	/**
	 * 用户登录验证码校验
	 */
	public static boolean verifyVCodeByBaseUser(SysBaseUserEntity baseUser, String code) {
		if (StringUtils.isBlank(code)) {
			throw new EMException("Code cannot be null.");
		}
		VCodeBean vcode = (VCodeBean) CommonCacheUtils.getCache(CommonCacheModule.SMSCODE, baseUser.getId());
		if (vcode == null) {
			return false;
		}
		if (vcode.getExpireTime() > System.currentTimeMillis()) {
			// Wrong guesses are counted in the bean. With a limit of 3, counts 0 to 2 pass this
			// check and the third wrong guess stores 3, so the fourth attempt throws even if the
			// code is right. A limit of 0 or less disables the check.
			int count = vcode.getCcount();
			int checkLimit = BaseSettingUtils.getVerifyVCodeLimit();
			if (checkLimit > 0) {
				if (count >= checkLimit) {
					throw new EMException(R.error("验证次数过多，请重新获取"));
				}
			}
			// On a mismatch, only the incremented count is written back. A match removes the
			// entry, so each code can succeed once.
			count++;

			// 验证
			if (code.equals(vcode.getCode())) {
				CommonCacheUtils.removeCache(CommonCacheModule.SMSCODE, baseUser.getId());
				return true;
			} else {
				vcode.setCcount(count);
				CommonCacheUtils.makeCache(CommonCacheModule.SMSCODE, baseUser.getId(), vcode);
				return false;
			}
		} else {
			// The expired entry is deleted before throwing, so a repeated call then finds no code
			// and returns false.
			CommonCacheUtils.removeCache(CommonCacheModule.SMSCODE, baseUser.getId());
			throw new EMException(R.error("验证码已过期，请重新获取"));
		}
	}

	/**
	 * 用户登录验证码校验
	 */
	public static boolean verifyVCodeBymobile(String mobile, String code) {
		if (StringUtils.isBlank(code)) {
			throw new EMException(ErrcodeUtil.getR(120));
		}
		// Reads the entry written by sendVCodeByMobile under the raw mobile string. Attempt
		// counting, one-time use and expiry handling work exactly as in verifyVCodeByBaseUser.
		VCodeBean vcode = (VCodeBean) CommonCacheUtils.getCache(CommonCacheModule.SMSCODE, mobile);
		logger.info("短信验证码校验：mobile = "+mobile);
		if (vcode == null) {
			// A missing code, whether never sent, already used or already removed after expiry,
			// yields false rather than an exception.
			return false;
		}
		if (vcode.getExpireTime() > System.currentTimeMillis()) {
			int count = vcode.getCcount();
			int checkLimit = BaseSettingUtils.getVerifyVCodeLimit();
			if (checkLimit > 0) {
				if (count >= checkLimit) {
					throw new EMException(R.error("验证次数过多，请重新获取"));
				}
			}
			count++;

			// 验证
			if (code.equals(vcode.getCode())) {
				CommonCacheUtils.removeCache(CommonCacheModule.SMSCODE, mobile);
				return true;
			} else {
				vcode.setCcount(count);
				CommonCacheUtils.makeCache(CommonCacheModule.SMSCODE, mobile, vcode);
				return false;
			}
		} else {
			CommonCacheUtils.removeCache(CommonCacheModule.SMSCODE, mobile);
			throw new EMException(R.error("验证码已过期，请重新获取"));
		}
	}
	
	/**
	 * 生成验证码
	 */
	public static VCodeBean generate() {
		StringBuilder code = new StringBuilder();
		while (code.length() < 6) {
			int type = 0;
			if (type == 0) {
				// Each digit ranges from 1 to 9, because nextInt(9) returns 0 to 8. A code such as
				// 483917 can occur, but zero never appears.
				code.append(RANDOM.nextInt(9) + 1);
			} else {
				code.append(BUFFER[RANDOM.nextInt(BUFFER.length)]);
			}
		}
		VCodeBean vcode = new VCodeBean();
		long currentTimeMillis = System.currentTimeMillis();
		vcode.setCode(code.toString());
		vcode.setCreateTime(currentTimeMillis);
		// Creation and expiry share one timestamp, so for every generated bean expireTime minus
		// createTime is exactly 300000 ms.
		vcode.setExpireTime(currentTimeMillis + EXPIRE_TIME_MILLIS);
		// The attempt counter starts at zero for every new code, so a successful resend also
		// resets the verify limit.
		vcode.setCcount(0);
		return vcode;
	}

	/**
	 * The cache value for one issued code holds the code text, the creation time that the resend
	 * window checks, the absolute expiry in epoch milliseconds, and the number of wrong verify
	 * attempts.
	 */
	public static class VCodeBean implements Serializable {

		private static final long serialVersionUID = -2593436765809249261L;

		private String code;

		private long createTime;

		private long expireTime;

		/**
		 * Only the verify methods change this, raising it by one on each mismatch.
		 */
		private int ccount = 0;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public long getCreateTime() {
			return createTime;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		public long getExpireTime() {
			return expireTime;
		}

		public void setExpireTime(long expireTime) {
			this.expireTime = expireTime;
		}

		public int getCcount() {
			return ccount;
		}

		public void setCcount(int ccount) {
			this.ccount = ccount;
		}
	}
}
