package com.zalmevel.emobile.module.sys.entity;

/**
 * 文件云存储状态
 */
public class SysBaseFileStorageStatusConsts {

	/** 未存储 */
	public static final Integer NOT_STORE = 0;

	/** 已存储 */
	public static final Integer STORED = 1;

	/** 存储中 */
	public static final Integer STORING = 2;

	/** 存储失败 */
	public static final Integer STORE_FAILED = 3;
}
