/*
 * Carries one group-member-cap rule on top of the AuthBaseVo fields: an id, a priority, a name and
 * a numeric limit.
 */
package com.zalmevel.emobile.module.sys.vo;

import com.zalmevel.emobile.api.vaildator.group.UpdateGroup;
import javax.validation.constraints.NotBlank;

/**
 * 群成员人数上限规则参数
 */
public class SysGroupNumberLimitVo extends AuthBaseVo {

	private static final long serialVersionUID = 1L;

	/**
	 * Required only when validated with UpdateGroup; adding a rule leaves it free.
	 */
	@NotBlank(message = "id不能为空", groups = UpdateGroup.class)
	private String id;

	private Integer priority;

	/**
	 * Unlike the upload-limit rule, neither the name nor the limit carries a constraint. Under
	 * every group, both may arrive null or blank.
	 */
	private String right_group_number_name;

	private Integer right_group_number_limit;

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

	public String getRight_group_number_name() {
		return right_group_number_name;
	}

	public void setRight_group_number_name(String right_group_number_name) {
		this.right_group_number_name = right_group_number_name;
	}

	public Integer getRight_group_number_limit() {
		return right_group_number_limit;
	}

	public void setRight_group_number_limit(Integer right_group_number_limit) {
		this.right_group_number_limit = right_group_number_limit;
	}

}
