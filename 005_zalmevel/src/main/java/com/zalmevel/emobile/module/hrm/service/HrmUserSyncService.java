/*
 * Manages sync settings for external systems, runs a sync and reports its progress, and maintains
 * links between external users and base users. Most methods act for a logged-in user and return
 * the shared R result. The lookup by external key returns a plain base user id.
 */
package com.zalmevel.emobile.module.hrm.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.hrm.vo.HrmSyncSetVo;
import com.zalmevel.emobile.module.hrm.vo.HrmUserAccountVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 第三方（集成系统）人员同步
 */
public interface HrmUserSyncService {

	R getSyncSet(String outsysId, SysBaseUserEntity loginer) throws Exception;

	R deleteSyncSet(String outsysId, SysBaseUserEntity loginer) throws Exception;

	/**
	 * 同步进度：progress 0-100，-1为同步失败
	 */
	Map<String, Object> getProgress(SysBaseUserEntity loginer) throws Exception;

	/**
	 * saveSyncSet and execSyncSet take the same arguments, including the caller's ip address.
	 */
	R saveSyncSet(SysBaseUserEntity loginer, HrmSyncSetVo hrmSyncSetVo, String ip) throws Exception;

	R execSyncSet(SysBaseUserEntity loginer, HrmSyncSetVo hrmSyncSetVo, String ip) throws Exception;

	R judgeRelevanceOfUser(String id, String outsysId, SysBaseUserEntity loginer) throws Exception;

	R addRelevance(HrmUserAccountVo hrmUserAccountVo, SysBaseUserEntity loginer) throws Exception;

	R deleteRelevance(String id, SysBaseUserEntity loginer) throws Exception;

	String getBaseUserIdByOutSysUserPrimaryKey(String outsysUserId, String outsysId) throws Exception;

	/**
	 * 按人员字段（mobile、email、loginid）查找唯一的有效基础用户
	 */
	R getBaseUserByOaFiled(String field, String value, String langType, HttpServletRequest request) throws Exception;
}
