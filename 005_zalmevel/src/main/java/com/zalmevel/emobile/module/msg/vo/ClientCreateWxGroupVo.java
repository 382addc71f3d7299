/*
 * Carries the input for creating a group. group_name is required under AddGroup validation, while
 * userids may be null or include the creator, because clientCreateWxGroup adds the creator itself
 * and skips them.
 */
package com.zalmevel.emobile.module.msg.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import java.io.Serializable;
import java.util.List;
import javax.validation.constraints.NotBlank;

/**
 * 客户端创建群组
 */
public class ClientCreateWxGroupVo implements Serializable {

	private static final long serialVersionUID = 1L;

	@NotBlank(message = "群名称不能为空", groups = AddGroup.class)
	private String group_name;

	private List<String> userids;

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public List<String> getUserids() {
		return userids;
	}

	public void setUserids(List<String> userids) {
		this.userids = userids;
	}

}
