package com.zalmevel.emobile.module.integrate.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalmevel.emobile.module.integrate.entity.IntegrateOutsysInfoEntity;
import com.zalmevel.emobile.module.passport.entity.DeviceLoginVerifyBindEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysTenantEntity;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 集成的外部系统（OA）及其接口
 */
public interface IntegrateOutsysInfoService {

	/**
	 * 为团队协作租户建立集成信息（已有则不建）
	 */
	void createEteamsIntegrateOutsysInfo(SysTenantEntity tenant) throws Exception;

	/**
	 * OA人员组织信息，返回含userlist的JSON
	 */
	JsonNode getHrmOrganizationFromInterface(IntegrateOutsysInfoEntity info, List<String> userIds, String type, String langTag) throws Exception;

	/**
	 * OA人员详情，返回含userlist的JSON
	 */
	JsonNode getUserInfoClientFromInterface(IntegrateOutsysInfoEntity info, String oaUserId, String id, String langTag) throws Exception;

	/**
	 * 通知OA用户退出
	 */
	void loginOutIntegrateFromInterface(IntegrateOutsysInfoEntity info, String outSysUserId, HttpServletRequest request) throws Exception;

	/**
	 * 设备绑定走OA流程审批，返回含success的JSON
	 */
	JsonNode loginWithWorkflowAuth(DeviceLoginVerifyBindEntity bind, String baseUserId, String sysId) throws Exception;

	/**
	 * 通过OA发送验证邮件，返回含status、msg的JSON
	 */
	JsonNode sendEmailMessage(SysBaseUserEntity user, String outsysUserId, int sendEmailType, String sysId) throws Exception;
}
