/*
 * Declares no fields beyond serialVersionUID, so all of its state and accessors come from
 * SysCreateViewEntity.
 */
package com.zalmevel.emobile.module.sys.entity;

/**
 * 远程协助的人员范围（表em_sys_remote_right）
 */
public class SysRemoteRightEntity extends SysCreateViewEntity {

	private static final long serialVersionUID = 1L;

}
