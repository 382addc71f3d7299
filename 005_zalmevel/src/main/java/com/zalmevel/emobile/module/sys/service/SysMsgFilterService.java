/*
 * Reads the single message-filter configuration, and saves it from a VO together with the id of
 * the user who made the change.
 */
package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.module.sys.entity.SysMsgFilterEntity;
import com.zalmevel.emobile.module.sys.vo.SysMsgFilterVo;

/**
 * 消息敏感词过滤配置
 */
public interface SysMsgFilterService {

	SysMsgFilterEntity getMsgFilter() throws Exception;

	void saveMsgFilter(SysMsgFilterVo msgFilterVo, String userId) throws Exception;
}
