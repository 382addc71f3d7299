package com.zalmevel.emobile.module.msg.service;

/**
 * 消息基础服务
 */
public interface MsgBaseService {

	/**
	 * 设置不转换的应用（系统配置数据变更时）
	 */
	void setNoConverApplication(String noConverApplication) throws Exception;
}
