/*
 * Stand-in for the vendor licence client's licensed module record (part of stubs/license-client):
 * module id, module key and how its users are counted.
 */
package com.zalmevel.emobile.module.license.entity;

import java.io.Serializable;

public class LicenseModuleEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String module;

	private int userCountType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public int getUserCountType() {
		return userCountType;
	}

	public void setUserCountType(int userCountType) {
		this.userCountType = userCountType;
	}
}
