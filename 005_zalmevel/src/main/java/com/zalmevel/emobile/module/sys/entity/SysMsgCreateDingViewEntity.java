/*
 * Marks one allowed target for sending DING messages; it adds no fields to SysCreateViewEntity.
 */
package com.zalmevel.emobile.module.sys.entity;

/**
 * 可发送DING消息的人员范围（表em_sys_msg_create_ding_view）
 */
public class SysMsgCreateDingViewEntity extends SysCreateViewEntity {

	/**
	 * Gives this subclass its own fixed serialization id.
	 */
	private static final long serialVersionUID = 1L;

}
