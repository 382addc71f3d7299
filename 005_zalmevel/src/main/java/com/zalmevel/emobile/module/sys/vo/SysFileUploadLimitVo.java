/*
 * Carries one upload-size rule, adding id, priority, name and limit to the fields inherited from
 * AuthBaseVo. Each Bean Validation annotation is tied to a group, so the fields that are required
 * depend on the group the caller validates with.
 */
package com.zalmevel.emobile.module.sys.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.api.vaildator.group.UpdateGroup;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * 聊天文件上传大小规则参数
 */
public class SysFileUploadLimitVo extends AuthBaseVo {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked only under UpdateGroup. An add request may omit id, while an update must send a
	 * non-blank one.
	 */
	@NotBlank(message = "id不能为空", groups = UpdateGroup.class)
	private String id;

	/**
	 * Has no constraint in any group, so it may be null.
	 */
	private Integer priority;

	@NotBlank(message = "名称不能为空", groups = { AddGroup.class, UpdateGroup.class })
	private String right_fileupload_name;

	@NotNull(message = "上传大小限制不能为空", groups = { AddGroup.class, UpdateGroup.class })
	private Integer right_fileupload_limit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public String getRight_fileupload_name() {
		return right_fileupload_name;
	}

	public void setRight_fileupload_name(String right_fileupload_name) {
		this.right_fileupload_name = right_fileupload_name;
	}

	public Integer getRight_fileupload_limit() {
		return right_fileupload_limit;
	}

	public void setRight_fileupload_limit(Integer right_fileupload_limit) {
		this.right_fileupload_limit = right_fileupload_limit;
	}

}
