/*
 * Carries three separate administrator accounts in one request: a system administrator, an audit
 * administrator and a security-and-secrecy administrator. Each account has four fields with the
 * suffixes loginid, name, mobile and passpord, under the prefixes admin_, audit_ and secrecy_. No
 * field has a validation constraint, so any of them may arrive null or blank.
 */
package com.zalmevel.emobile.module.sys.vo;

import java.io.Serializable;

/**
 * 三员分立（系统管理员、审计管理员、安全保密管理员）账号参数
 */
public class SysSetSeparationVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The fields from here to admin_passpord describe the system administrator account, and the
	 * audit_ and secrecy_ groups below repeat the same four suffixes in the same order.
	 */
	private String admin_loginid;

	private String admin_name;

	private String admin_mobile;

	/**
	 * This class holds the value exactly as it was received and does not transform it.
	 */
	private String admin_passpord;

	private String audit_loginid;

	private String audit_name;

	private String audit_mobile;

	private String audit_passpord;

	/**
	 * The secrecy_ group is the third account, and its getters and setters follow the same order
	 * as the two groups above.
	 */
	private String secrecy_loginid;

	private String secrecy_name;

	private String secrecy_mobile;

	private String secrecy_passpord;

	public String getAdmin_loginid() {
		return admin_loginid;
	}

	public void setAdmin_loginid(String admin_loginid) {
		this.admin_loginid = admin_loginid;
	}

	public String getAdmin_name() {
		return admin_name;
	}

	public void setAdmin_name(String admin_name) {
		this.admin_name = admin_name;
	}

	public String getAdmin_mobile() {
		return admin_mobile;
	}

	public void setAdmin_mobile(String admin_mobile) {
		this.admin_mobile = admin_mobile;
	}

	public String getAdmin_passpord() {
		return admin_passpord;
	}

	public void setAdmin_passpord(String admin_passpord) {
		this.admin_passpord = admin_passpord;
	}

	public String getAudit_loginid() {
		return audit_loginid;
	}

	public void setAudit_loginid(String audit_loginid) {
		this.audit_loginid = audit_loginid;
	}

	public String getAudit_name() {
		return audit_name;
	}

	public void setAudit_name(String audit_name) {
		this.audit_name = audit_name;
	}

	public String getAudit_mobile() {
		return audit_mobile;
	}

	public void setAudit_mobile(String audit_mobile) {
		this.audit_mobile = audit_mobile;
	}

	public String getAudit_passpord() {
		return audit_passpord;
	}

	public void setAudit_passpord(String audit_passpord) {
		this.audit_passpord = audit_passpord;
	}

	public String getSecrecy_loginid() {
		return secrecy_loginid;
	}

	public void setSecrecy_loginid(String secrecy_loginid) {
		this.secrecy_loginid = secrecy_loginid;
	}

	public String getSecrecy_name() {
		return secrecy_name;
	}

	public void setSecrecy_name(String secrecy_name) {
		this.secrecy_name = secrecy_name;
	}

	public String getSecrecy_mobile() {
		return secrecy_mobile;
	}

	public void setSecrecy_mobile(String secrecy_mobile) {
		this.secrecy_mobile = secrecy_mobile;
	}

	public String getSecrecy_passpord() {
		return secrecy_passpord;
	}

	public void setSecrecy_passpord(String secrecy_passpord) {
		this.secrecy_passpord = secrecy_passpord;
	}

}
