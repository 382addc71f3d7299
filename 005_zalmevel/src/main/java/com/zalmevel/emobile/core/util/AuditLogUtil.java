/*
 * Writes audit operation logs and keeps SHA-256 fingerprints that reveal changes to stored data.
 * addSginForSetting stores a settings fingerprint for a successful R. isSginDiffForSetting later
 * compares it and puts a sign_diff flag into the R being returned. Both hash through
 * getSignOfSetting, so they must stay in step. The named audit methods all funnel into audit,
 * which catches and logs any exception.
 */
package com.zalmevel.emobile.core.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.module.log.dao.AuditSignDao;
import com.zalmevel.emobile.module.log.entity.AuditSignEntity;
import com.zalmevel.emobile.module.log.entity.BaseLogEntity;
import com.zalmevel.emobile.module.log.entity.OperationLogEntity;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 审计日志与数据完整性签名（SHA-256）
 */
public class AuditLogUtil {

	private static Logger logger = LoggerFactory.getLogger(AuditLogUtil.class);

	private static final String SETTING_DATATYPE = "setting";

	private static ObjectMapper mapper = new ObjectMapper();

	/**
	 * 是否开启设置数据的完整性签名（系统配置 emobile.audit.sign.enable=1）
	 */
	public static boolean enableSgin() {
		// Only the trimmed value 1 enables signing; an absent config map also means off.
		Map<String, String> config = ConfigDataCacheUtil.getSysConfigData();
		return config != null && "1".equals(StringUtils.trim(config.get("emobile.audit.sign.enable")));
	}

	/**
	 * 日志签名：日志内容（不含id与签名本身）
	 */
	public static String getSign(BaseLogEntity log) throws Exception {
		// The tree uses the entity's Jackson property names, so renaming a property or changing
		// serialization settings changes every log hash.
		ObjectNode node = mapper.valueToTree(log);
		// Both id and sign are dropped, so the hash covers the content alone and can be stored
		// into sign afterwards.
		node.remove(Arrays.asList("id", "sign"));
		return DigestUtils.sha256Hex(mapper.writeValueAsString(node));
	}

	/**
	 * 用户签名：账号、姓名、手机、邮箱、密码、状态、类型
	 */
	public static String getSignByBaseUser(SysBaseUserEntity user) {
		if (user == null) {
			return null;
		}
		// Fields are joined with |, and null ones become empty text. Changing the field list or
		// order makes every stored user signature mismatch.
		return DigestUtils.sha256Hex(StringUtils.join(new Object[] { user.getId(), user.getLoginId(), user.getUserName(),
				user.getMobile(), user.getEmail(), user.getPassword(), user.getSalt(), user.getStatus(), user.getUserType() }, "|"));
	}

	public static String getSignByData(String data) {
		if (data == null) {
			return null;
		}
		return DigestUtils.sha256Hex(data);
	}

	/**
	 * 保存设置数据的签名（R中除错误码与日志id外的内容）
	 */
	public static void addSginForSetting(R r, String id) throws Exception {
		// Nothing is stored for an error result or when there is no data id.
		if (r == null || r.getErrorCode() != 0 || StringUtils.isBlank(id)) {
			return;
		}
		AuditSignDao dao = SpringApplicationContext.getBean(AuditSignDao.class);
		AuditSignEntity sign = dao.getSignByDataIdAndDataType(id, SETTING_DATATYPE);
		// Keeps one signature row per data id and type: it is created the first time and updated
		// afterwards.
		if (sign == null) {
			sign = new AuditSignEntity();
			sign.setId(IdUtils.getUuidByJdk(true));
			sign.setDataid(id);
			sign.setDatatype(SETTING_DATATYPE);
			sign.setSign(getSignOfSetting(r));
			dao.saveAuditSign(sign);
		} else {
			sign.setSign(getSignOfSetting(r));
			dao.updateAuditSign(sign);
		}
	}

	/**
	 * 开启签名时，在R中放入 sign_diff：与保存的签名一致为1，否则为0
	 */
	public static void isSginDiffForSetting(R r, String id) {
		try {
			if (!enableSgin() || r == null || r.getErrorCode() != 0) {
				return;
			}
			AuditSignEntity sign = SpringApplicationContext.getBean(AuditSignDao.class).getSignByDataIdAndDataType(id, SETTING_DATATYPE);
			// A missing row compares as an empty string, which never equals a 64-character hex
			// digest, so the flag becomes 0.
			String stored = sign == null ? "" : StringUtils.defaultString(sign.getSign());
			// getSignOfSetting ignores sign_diff, so putting the flag into r does not change later
			// hashes.
			r.put("sign_diff", stored.equals(getSignOfSetting(r)) ? 1 : 0);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	private static String getSignOfSetting(R r) throws Exception {
		// Hashing a copy leaves r untouched while the metadata keys are dropped from the hashed
		// content.
		Map<String, Object> data = new HashMap<String, Object>(r);
		data.remove("errcode");
		data.remove("errmsg");
		data.remove("operationLogId");
		data.remove("sign_diff");
		// TreeMap sorts the top-level keys, so the JSON and its hash do not depend on HashMap
		// iteration order.
		return DigestUtils.sha256Hex(mapper.writeValueAsString(new java.util.TreeMap<String, Object>(data)));
	}

	public static void saveSecuritySetting(SysBaseUserEntity user, Object securitySettingVo, R r, HttpServletRequest request) {
		// Each wrapper fixes an operation label and a module, and passes its data object on to
		// become the log params.
		audit(user, "保存安全设置", "sys", securitySettingVo, r, request);
	}

	public static void addManagerLoginLog(SysBaseUserEntity user, Object safe, R r, HttpServletRequest request) {
		audit(user, "管理员登录", "passport", safe, r, request);
	}

	public static void createAgent(SysBaseUserEntity user, Object createVo, R r, HttpServletRequest request) {
		audit(user, "创建应用", "agent", createVo, r, request);
	}

	public static void updateAgent(SysBaseUserEntity user, Object createVo, R r, HttpServletRequest request) {
		audit(user, "修改应用", "agent", createVo, r, request);
	}

	public static void resetAgentSecret(SysBaseUserEntity user, Object agentid, R r, HttpServletRequest request) {
		audit(user, "重置应用密钥", "agent", agentid, r, request);
	}

	public static void deleteAgent(SysBaseUserEntity user, Object agentid, R r, HttpServletRequest request) {
		audit(user, "删除应用", "agent", agentid, r, request);
	}

	public static void setAgentView(SysBaseUserEntity user, Object setViewVo, R r, HttpServletRequest request) {
		audit(user, "设置应用可见范围", "agent", setViewVo, r, request);
	}

	public static void setAgentStatus(SysBaseUserEntity user, Object agentid, R r, HttpServletRequest request) {
		audit(user, "设置应用状态", "agent", agentid, r, request);
	}

	/**
	 * 审计日志记为操作日志
	 */
	private static void audit(SysBaseUserEntity user, String operation, String module, Object data, R r, HttpServletRequest request) {
		// Everything runs in one try, so a failure in building or saving the log is only logged
		// and never reaches the audited operation.
		try {
			OperationLogEntity log = new OperationLogEntity();
			log.setOperation(operation);
			log.setModule(module);
			if (user != null) {
				log.setBaseUserId(user.getId());
				log.setBaseUserName(user.getUserName());
				log.setHrmUserId(user.getHrmUserId());
				log.setHrmUserName(user.getHrmUserName());
				log.setTenantId(user.getTenantId());
			}
			// Strings are stored as they are, and other objects as JSON; an Integer agentid 5
			// becomes 5.
			log.setParams(data instanceof String ? (String) data : mapper.writeValueAsString(data));
			if (r != null) {
				log.setErrorCode(r.getErrorCode());
				log.setErrorMsg(r.getErrorMsg());
			}
			if (request != null) {
				// Method and URI are joined with a space, e.g. POST /agent/save.
				log.setMethod(request.getMethod() + " " + request.getRequestURI());
				log.setIp(WebUtils.getIpAddr(request));
			}
			LogUtils.doOperationLog(log);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
}
