/*
 * Serializable error message for one code and language. A no-argument constructor serves
 * frameworks, and a three-argument one sets every field at once.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;

/**
 * 错误码及其提示（表em_sys_errcode，按语言区分）
 */
public class SysErrcodeEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive int, so an instance built with the no-argument constructor reports 0 until it is
	 * set.
	 */
	private int errcode;

	private String langType;

	private String errmsg;

	public SysErrcodeEntity() {
	}

	public SysErrcodeEntity(int errcode, String langType, String errmsg) {
		this.errcode = errcode;
		this.langType = langType;
		this.errmsg = errmsg;
	}

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public String getLangType() {
		return langType;
	}

	public void setLangType(String langType) {
		this.langType = langType;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}
}
