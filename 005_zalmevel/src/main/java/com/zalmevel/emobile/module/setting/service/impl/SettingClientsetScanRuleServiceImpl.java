/*
 * Stores a tenant's scan rules, each a regular expression plus a conversion template, and applies
 * them to scanned content. Add and update first check that match_rule compiles, then build an
 * entity from the VO with toEntity. Reads go out through toMap. doScanForClient loads the tenant's
 * rules in the order the DAO returns them and stops at the first pattern that matches the whole
 * content.
 */
package com.zalmevel.emobile.module.setting.service.impl;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.module.setting.dao.SettingClientsetScanRuleDao;
import com.zalmevel.emobile.module.setting.entity.SettingClientsetScanRuleEntity;
import com.zalmevel.emobile.module.setting.service.SettingClientsetScanRuleService;
import com.zalmevel.emobile.module.setting.vo.SettingClientsetScanRuleDoScanActionVo;
import com.zalmevel.emobile.module.setting.vo.SettingClientsetScanRuleVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 扫码规则：规则按排序依次匹配扫码内容，第一条匹配的规则把内容转换为要打开的地址
 */
@Service
public class SettingClientsetScanRuleServiceImpl implements SettingClientsetScanRuleService {

	/**
	 * Every DAO call here carries the tenant id, either as an argument or set on the entity.
	 */
	@Resource
	private SettingClientsetScanRuleDao settingClientsetScanRuleDao;

	@Override
	public R addClientsetScanRule(SettingClientsetScanRuleVo scanRuleVo, String userId, String tenantId) throws Exception {
		// A null or non-compiling expression is rejected before anything is saved, so rules saved
		// here compile when doScanForClient uses them.
		if (!isRegex(scanRuleVo.getMatch_rule())) {
			return ErrcodeUtil.getR(1621);
		}
		SettingClientsetScanRuleEntity rule = toEntity(scanRuleVo);
		// A random UUID with its dashes removed, giving 32 hex characters.
		rule.setId(UUID.randomUUID().toString().replace("-", ""));
		rule.setTenantId(tenantId);
		// New rules start with status 1.
		rule.setStatus(1);
		rule.setCreateUserId(userId);
		rule.setCreateTime(new Date());
		settingClientsetScanRuleDao.save(rule);
		// Writes the new id back into the caller's VO as well as into the response.
		scanRuleVo.setId(rule.getId());
		return R.ok().put("id", rule.getId()).put("rule_name", rule.getRuleName());
	}

	@Override
	public R updateClientsetScanRule(SettingClientsetScanRuleVo scanRuleVo, String userId, String tenantId) throws Exception {
		if (!isRegex(scanRuleVo.getMatch_rule())) {
			return ErrcodeUtil.getR(1621);
		}
		// The entity rebuilt here has no status or create fields set; only the edited fields, id,
		// tenant and update stamp are filled.
		SettingClientsetScanRuleEntity rule = toEntity(scanRuleVo);
		rule.setId(scanRuleVo.getId());
		rule.setTenantId(tenantId);
		rule.setUpdateUserId(userId);
		rule.setUpdateTime(new Date());
		// An affected-row count other than 1, for example 0 when no row matched, is reported as
		// 1620, the same code get and delete use for a missing rule.
		if (settingClientsetScanRuleDao.update(rule) != 1) {
			return ErrcodeUtil.getR(1620);
		}
		return R.ok().put("id", rule.getId()).put("rule_name", rule.getRuleName());
	}

	@Override
	public R getClientsetScanRule(String id, String userId, String tenantId) throws Exception {
		// Looks up by id and tenant id together; a null result becomes error 1620.
		SettingClientsetScanRuleEntity rule = settingClientsetScanRuleDao.queryObject(id, tenantId);
		if (rule == null) {
			return ErrcodeUtil.getR(1620);
		}
		return R.ok(toMap(rule));
	}

	@Override
	public R listClientsetScanRule(String userId, String tenantId) throws Exception {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Each rule goes through toMap, so list entries have the same keys get returns; no rules
		// gives an empty list.
		for (SettingClientsetScanRuleEntity rule : settingClientsetScanRuleDao.queryListByTenantId(tenantId)) {
			list.add(toMap(rule));
		}
		return R.ok().put("list", list);
	}

	@Override
	public R deleteClientsetScanRule(String id, String userId, String tenantId) throws Exception {
		// Loads the rule first, so a missing one is reported as 1620 and the deleted rule's name
		// can be returned.
		SettingClientsetScanRuleEntity rule = settingClientsetScanRuleDao.queryObject(id, tenantId);
		if (rule == null) {
			return ErrcodeUtil.getR(1620);
		}
		settingClientsetScanRuleDao.delete(id, tenantId);
		return R.ok().put("rule_name", rule.getRuleName());
	}

	/**
	 * 匹配到规则时返回转换后的地址（url）及规则；都不匹配时matched为false，原内容交还客户端
	 */
	@Override
	public R doScanForClient(SettingClientsetScanRuleDoScanActionVo scanActionVo, SysBaseUserEntity baseUser, HttpServletRequest request) throws Exception {
		// Without a signed-in user there is no tenant to take rules from, so the call fails with
		// 50002.
		if (baseUser == null) {
			return ErrcodeUtil.getR(50002);
		}
		String content = scanActionVo.getScan_content();
		// Null, empty or whitespace-only content is rejected with 51000 before any rule is tried.
		if (StringUtils.isBlank(content)) {
			return ErrcodeUtil.getR(51000);
		}
		// Rules come from the scanning user's own tenant.
		for (SettingClientsetScanRuleEntity rule : settingClientsetScanRuleDao.queryListByTenantId(baseUser.getTenantId())) {
			// Each rule's pattern is compiled anew on every call.
			Matcher matcher = Pattern.compile(rule.getMatchRule()).matcher(content);
			// matches() needs the whole content to match: pattern code=(\d+) accepts "code=42" but
			// not "xcode=42".
			if (matcher.matches()) {
				// replaceFirst fills $1, $2 and so on in convert_url from the groups. With pattern
				// code=(\d+), template /open?id=$1 and content code=42 the url is /open?id=42. A
				// literal $ or backslash in the template is read as a group reference or escape.
				return R.ok().put("matched", true).put("rule_id", rule.getId()).put("rule_name", rule.getRuleName())
						.put("url", matcher.replaceFirst(rule.getConvertUrl()));
			}
		}
		// No rule matched, including when the tenant has none, so matched is false and the content
		// goes back unchanged.
		return R.ok().put("matched", false).put("content", content);
	}

	/**
	 * Null is not a valid rule; any other string is accepted exactly when Pattern.compile accepts
	 * it.
	 */
	private boolean isRegex(String matchRule) {
		if (matchRule == null) {
			return false;
		}
		try {
			Pattern.compile(matchRule);
			return true;
		} catch (PatternSyntaxException e) {
			return false;
		}
	}

	private SettingClientsetScanRuleEntity toEntity(SettingClientsetScanRuleVo scanRuleVo) {
		SettingClientsetScanRuleEntity rule = new SettingClientsetScanRuleEntity();
		rule.setRuleName(scanRuleVo.getRule_name());
		rule.setMatchRule(scanRuleVo.getMatch_rule());
		rule.setConvertUrl(scanRuleVo.getConvert_url());
		// A missing showorder is stored as 0.0 rather than null.
		rule.setShoworder(scanRuleVo.getShoworder() == null ? 0d : scanRuleVo.getShoworder());
		return rule;
	}

	/**
	 * Keys follow the VO's snake_case names; status, tenant and audit fields are left out.
	 */
	private Map<String, Object> toMap(SettingClientsetScanRuleEntity rule) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", rule.getId());
		map.put("rule_name", rule.getRuleName());
		map.put("match_rule", rule.getMatchRule());
		map.put("convert_url", rule.getConvertUrl());
		map.put("showorder", rule.getShoworder());
		return map;
	}
}
