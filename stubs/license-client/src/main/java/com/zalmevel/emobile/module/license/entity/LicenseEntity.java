/*
 * Stand-in for the vendor licence client's decoded licence (part of stubs/license-client): the
 * licensed modules, as the callers read them.
 */
package com.zalmevel.emobile.module.license.entity;

import java.io.Serializable;
import java.util.List;

public class LicenseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<LicenseModuleEntity> modules;

	public List<LicenseModuleEntity> getModules() {
		return modules;
	}

	public void setModules(List<LicenseModuleEntity> modules) {
		this.modules = modules;
	}
}
