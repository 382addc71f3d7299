/*
 * Ensures that a tenant's corp record and the logged-in user's CP user record exist, creating each
 * one only when its lookup returns nothing. The corp is resolved first because the new user row
 * stores the corp's id, whether that corp was found or just created.
 */
package com.zalmevel.emobile.module.cp.service.impl;

import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.module.cp.dao.CpCorpDao;
import com.zalmevel.emobile.module.cp.dao.CpUserDao;
import com.zalmevel.emobile.module.cp.entity.CpCorpEntity;
import com.zalmevel.emobile.module.cp.entity.CpUserEntity;
import com.zalmevel.emobile.module.cp.service.CpAgentService;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 企业应用
 */
@Service
public class CpAgentServiceImpl implements CpAgentService {

	// 企业微信
	private static final int CP_TYPE_WECHAT = 1;

	@Autowired
	private CpCorpDao cpCorpDao;

	@Autowired
	private CpUserDao cpUserDao;

	/**
	 * Runs in one Spring transaction. An existing corp is used as found, so its name and platform
	 * type are not updated; a new corp is named after tenantName and typed as WeChat (1). An
	 * existing CP user is left untouched, since the lookup goes by base user id alone and ignores
	 * which corp the user belongs to.
	 */
	@Override
	@Transactional
	public void createEteamsWechatInfo(String accesstoken, String tenantName, SysBaseUserEntity user, HttpServletRequest request) throws Exception {
		CpCorpEntity corp = cpCorpDao.queryByTenantId(user.getTenantId());
		if (corp == null) {
			corp = new CpCorpEntity();
			corp.setId(IdUtils.getUuidByJdk(true));
			corp.setCorpName(tenantName);
			corp.setCpType(CP_TYPE_WECHAT);
			corp.setTenantId(user.getTenantId());
			corp.setStatus(1);
			corp.setCreateTime(new Date());
			cpCorpDao.save(corp);
		}
		if (cpUserDao.queryByBaseUserId(user.getId()) == null) {
			CpUserEntity cpUser = new CpUserEntity();
			cpUser.setId(IdUtils.getUuidByJdk(true));
			cpUser.setCpCorpId(corp.getId());
			cpUser.setBaseUserId(user.getId());
			// The platform user id is set to the base user id itself.
			cpUser.setOpenUserId(user.getId());
			cpUser.setUserName(user.getUserName());
			cpUser.setMobile(user.getMobile());
			cpUser.setTenantId(user.getTenantId());
			cpUser.setStatus(1);
			cpUser.setCreateTime(new Date());
			cpUserDao.save(cpUser);
		}
	}
}
