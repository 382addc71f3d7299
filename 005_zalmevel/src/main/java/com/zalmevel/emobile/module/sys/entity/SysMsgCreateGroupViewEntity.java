/*
 * Marks one target allowed to create groups, reusing the SysCreateViewEntity fields unchanged.
 */
package com.zalmevel.emobile.module.sys.entity;

/**
 * 可创建群组的人员范围（表em_sys_msg_create_group_view）
 */
public class SysMsgCreateGroupViewEntity extends SysCreateViewEntity {

	/**
	 * Gives this subclass its own fixed serialization id.
	 */
	private static final long serialVersionUID = 1L;

}
