package com.zalmevel.emobile.module.cp.service;

import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import javax.servlet.http.HttpServletRequest;

/**
 * 企业应用
 */
public interface CpAgentService {

	/**
	 * 协同平台登录：为租户建立企业号信息并关联登录人员
	 */
	void createEteamsWechatInfo(String accesstoken, String tenantName, SysBaseUserEntity user, HttpServletRequest request) throws Exception;
}
