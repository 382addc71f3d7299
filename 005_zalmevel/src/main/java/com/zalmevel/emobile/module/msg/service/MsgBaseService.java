/*
 * Contract for message-related operations whose callers hold a SysBaseUserEntity or a user id.
 * Every method except setNoConverApplication returns R, and all but isUpGroup declare throws
 * Exception. MsgBaseServiceImpl answers user and group questions from the local database. It
 * forwards token, history, deletion and generic server calls to the message server and turns the
 * errcode that comes back into R.
 */
package com.zalmevel.emobile.module.msg.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.msg.vo.AudioToTextVo;
import com.zalmevel.emobile.module.msg.vo.DisMsgGroupVo;
import com.zalmevel.emobile.module.msg.vo.MsgDeleteDesignVo;
import com.zalmevel.emobile.module.msg.vo.MsgDeleteVo;
import com.zalmevel.emobile.module.msg.vo.MsgDoServerVo;
import com.zalmevel.emobile.module.msg.vo.MsgSearchVo;
import com.zalmevel.emobile.module.msg.vo.MsgUserInfoIdsVo;
import com.zalmevel.emobile.module.msg.vo.SearchMsgGroupVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import javax.servlet.http.HttpServletRequest;

/**
 * 消息基础服务
 */
public interface MsgBaseService {

	/**
	 * 设置不转换的应用（系统配置数据变更时）
	 */
	void setNoConverApplication(String noConverApplication) throws Exception;

	/**
	 * On success the result carries the token plus userid, the two version strings echoed back,
	 * and the current noconver_application value.
	 */
	R getToken(Integer clientType, SysBaseUserEntity baseUser, String address, String ip, String expressionVersion,
			String sensitiveVersion, HttpServletRequest request) throws Exception;

	R simplelist(MsgUserInfoIdsVo msgUserInfoIdsVo, String ip, SysBaseUserEntity baseUser) throws Exception;

	R getUserListOfSys(Integer userType, SysBaseUserEntity baseUser) throws Exception;

	R getExtendMsgAgentList(Integer clientType, SysBaseUserEntity baseUser, String version) throws Exception;

	/**
	 * The task_id in the result is the taskId that getDeleteMsgTaskProgress takes.
	 */
	R deleteHistoryMsg(MsgDeleteVo msgDeleteVo, SysBaseUserEntity baseUser) throws Exception;

	R getDeleteMsgTaskProgress(String taskId) throws Exception;

	R deleteDesignateMsg(MsgDeleteDesignVo msgDeleteDesignVo, SysBaseUserEntity baseUser, String ip) throws Exception;

	R getSearchHistoryMsg(MsgSearchVo msgSearchVo, SysBaseUserEntity baseUser) throws Exception;

	R getUniteMsg(MsgSearchVo msgSearchVo, SysBaseUserEntity baseUser) throws Exception;

	R getSerachGroup(SearchMsgGroupVo searchMsgGroupVo, SysBaseUserEntity baseUser) throws Exception;

	/**
	 * Dissolves each listed group that is not already dissolved and returns how many changed; it
	 * stops at the first message-server failure.
	 */
	R getDisMsgGroup(DisMsgGroupVo disMsgGroupVo, String baseUserId) throws Exception;

	/**
	 * Error 40003 when no group row was updated.
	 */
	R isUpGroup(String groupId, Integer isTop);

	/**
	 * doServerForClient and doServerForManage differ only in the parameter name, userid or
	 * operator, that carries the caller's id.
	 */
	R doServerForClient(MsgDoServerVo msgDoServerVo, SysBaseUserEntity baseUser) throws Exception;

	R doServerForManage(MsgDoServerVo msgDoServerVo, SysBaseUserEntity baseUser) throws Exception;

	R doVoiceToText(AudioToTextVo audioToTextVo) throws Exception;
}
