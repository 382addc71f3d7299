/*
 * Carries the enterprise name used when creating or renaming a tenant.
 */
package com.zalmevel.emobile.module.sys.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.api.vaildator.group.UpdateGroup;
import java.io.Serializable;
import javax.validation.constraints.NotBlank;

/**
 * 企业参数
 */
public class TenantVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The name is checked under both AddGroup and UpdateGroup, so a blank or whitespace-only name
	 * fails on create and on update alike.
	 */
	@NotBlank(message = "企业名称不能为空", groups = { AddGroup.class, UpdateGroup.class })
	private String tenant_name;

	public String getTenant_name() {
		return tenant_name;
	}

	public void setTenant_name(String tenant_name) {
		this.tenant_name = tenant_name;
	}

}
