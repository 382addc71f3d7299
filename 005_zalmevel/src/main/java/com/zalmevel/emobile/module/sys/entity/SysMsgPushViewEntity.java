/*
 * Marks one allowed target for starting one-to-one chats; it only specializes SysCreateViewEntity
 * by type.
 */
package com.zalmevel.emobile.module.sys.entity;

/**
 * 可发起单聊的人员范围（表em_sys_msg_push_view）
 */
public class SysMsgPushViewEntity extends SysCreateViewEntity {

	/**
	 * Gives this subclass its own fixed serialization id.
	 */
	private static final long serialVersionUID = 1L;

}
