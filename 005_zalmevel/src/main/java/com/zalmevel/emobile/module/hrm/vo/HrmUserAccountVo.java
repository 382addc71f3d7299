/*
 * Request body for addRelevance. A link row is built from these fields once no link exists for the
 * id and system, and the base user is found.
 */
package com.zalmevel.emobile.module.hrm.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

/**
 * 集成系统人员关联：id为集成系统人员主键，name为其姓名，base_user_id为关联的基础用户
 */
public class HrmUserAccountVo implements Serializable {

	private static final long serialVersionUID = 1L;

	@NotBlank(message = "id不能为空", groups = AddGroup.class)
	private String id;

	/**
	 * Optional; stored as the link's external user name.
	 */
	private String name;

	@NotBlank(message = "outsys_id不能为空", groups = AddGroup.class)
	private String outsys_id;

	@NotBlank(message = "base_user_id不能为空", groups = AddGroup.class)
	private String base_user_id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOutsys_id() {
		return outsys_id;
	}

	public void setOutsys_id(String outsys_id) {
		this.outsys_id = outsys_id;
	}

	public String getBase_user_id() {
		return base_user_id;
	}

	public void setBase_user_id(String base_user_id) {
		this.base_user_id = base_user_id;
	}
}
