/*
 * Creates the per-tenant eteams record and calls an external system's JSON interfaces. Each call
 * builds a parameter map and hands it to post, which joins the system's sysUrl with a fixed path.
 * Two calls take the system entity directly; the workflow and email calls look it up from the
 * integrate cache by sysId. A missing system or blank address makes a call return null without
 * sending a request.
 */
package com.zalmevel.emobile.module.integrate.service.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.IntegrateCacheUtil;
import com.zalmevel.emobile.module.integrate.dao.IntegrateOutsysInfoDao;
import com.zalmevel.emobile.module.integrate.entity.IntegrateOutsysInfoEntity;
import com.zalmevel.emobile.module.integrate.service.IntegrateOutsysInfoService;
import com.zalmevel.emobile.module.passport.entity.DeviceLoginVerifyBindEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysTenantEntity;
import com.zalmevel.emobile.plugin.httpclient.HttpClientUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 外部系统接口在其地址（sysUrl）下：/api/hrm/organization、/api/hrm/userinfo、/api/hrm/logout、
 * /api/workflow/deviceBind、/api/email/send，POST JSON，返回JSON
 */
@Service
public class IntegrateOutsysInfoServiceImpl implements IntegrateOutsysInfoService {

	@Autowired
	private IntegrateOutsysInfoDao integrateOutsysInfoDao;

	@Override
	public void createEteamsIntegrateOutsysInfo(SysTenantEntity tenant) throws Exception {
		// Returns early when the tenant already has an eteams row, so a repeated call does
		// nothing.
		if (integrateOutsysInfoDao.queryByTenantAndType(tenant.getId(), "eteams") != null) {
			return;
		}
		IntegrateOutsysInfoEntity info = new IntegrateOutsysInfoEntity();
		info.setId(IdUtils.getUuidByJdk(true));
		info.setTenantId(tenant.getId());
		info.setSysName(tenant.getTenantName());
		info.setSysType("eteams");
		// A second UUID, separate from the row id.
		info.setSysUuid(IdUtils.getUuidByJdk(true));
		// The address is the configured prefix followed by the configured url, joined as is.
		info.setSysUrl(BaseSettingUtils.getUseEteamsRequestPreff() + BaseSettingUtils.getUseEteamsRequestUrl());
		info.setStatus(1);
		info.setCreateTime(new Date());
		integrateOutsysInfoDao.save(info);
	}

	@Override
	public JsonNode getHrmOrganizationFromInterface(IntegrateOutsysInfoEntity info, List<String> userIds, String type, String langTag) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The id list is sent under userids as a JSON array.
		params.put("userids", userIds);
		params.put("type", type);
		params.put("langtag", langTag);
		return post(info, "/api/hrm/organization", params);
	}

	@Override
	public JsonNode getUserInfoClientFromInterface(IntegrateOutsysInfoEntity info, String oaUserId, String id, String langTag) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", oaUserId);
		params.put("id", id);
		params.put("langtag", langTag);
		return post(info, "/api/hrm/userinfo", params);
	}

	@Override
	public void loginOutIntegrateFromInterface(IntegrateOutsysInfoEntity info, String outSysUserId, HttpServletRequest request) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", outSysUserId);
		// The response is discarded; a missing system makes this a no-op.
		post(info, "/api/hrm/logout", params);
	}

	@Override
	public JsonNode loginWithWorkflowAuth(DeviceLoginVerifyBindEntity bind, String baseUserId, String sysId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Sends the base user id as userid, while the other calls send an external user id.
		params.put("userid", baseUserId);
		// Without safe details, deviceid is sent as null.
		params.put("deviceid", bind.getSafe() == null ? null : bind.getSafe().getDevice_id());
		params.put("verifytype", bind.getVerifyType());
		// A null result from the cache lookup makes post return null.
		return post(IntegrateCacheUtil.getIntegrateOutsysInfoCache(sysId, true), "/api/workflow/deviceBind", params);
	}

	@Override
	public JsonNode sendEmailMessage(SysBaseUserEntity user, String outsysUserId, int sendEmailType, String sysId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", outsysUserId);
		params.put("email", user.getEmail());
		params.put("type", sendEmailType);
		return post(IntegrateCacheUtil.getIntegrateOutsysInfoCache(sysId, true), "/api/email/send", params);
	}

	/**
	 * 外部系统不存在或未配置地址时返回null
	 */
	private JsonNode post(IntegrateOutsysInfoEntity info, String path, Map<String, Object> params) throws Exception {
		if (info == null || StringUtils.isBlank(info.getSysUrl())) {
			return null;
		}
		// Strips one trailing slash, since every path starts with a slash.
		String url = info.getSysUrl().endsWith("/") ? info.getSysUrl().substring(0, info.getSysUrl().length() - 1) : info.getSysUrl();
		return HttpClientUtils.postForJson(url + path, params, HttpClientUtils.getDefaultHeaders());
	}
}
