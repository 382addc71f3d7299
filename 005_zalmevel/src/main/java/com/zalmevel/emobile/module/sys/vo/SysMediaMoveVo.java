/*
 * Holds the two paths of a file move. Both carry @NotBlank only in AddGroup, so they are checked
 * only when a caller validates with that group. Under Default validation, blank or null paths
 * pass, and no check relates old_path to new_path.
 */
package com.zalmevel.emobile.module.sys.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

/**
 * 文件迁移入参
 */
public class SysMediaMoveVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 迁移前路径 */
	@NotBlank(message = "old_path不能为空", groups = AddGroup.class)
	private String old_path;

	/** 迁移后路径 */
	@NotBlank(message = "new_path不能为空", groups = AddGroup.class)
	private String new_path;

	public String getOld_path() {
		return old_path;
	}

	public void setOld_path(String old_path) {
		this.old_path = old_path;
	}

	public String getNew_path() {
		return new_path;
	}

	public void setNew_path(String new_path) {
		this.new_path = new_path;
	}
}
