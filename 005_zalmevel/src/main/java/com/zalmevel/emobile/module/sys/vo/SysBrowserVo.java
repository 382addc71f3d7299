/*
 * Request object for a recommended browser entry: id, version, file, system, a numeric pctype and
 * a remark. None of these fields is validated.
 */
package com.zalmevel.emobile.module.sys.vo;

import java.io.Serializable;

/**
 * 推荐浏览器参数
 */
public class SysBrowserVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String bversion;

	private String bfile;

	private String bsystem;

	/**
	 * The only numeric field; its allowed values are not checked here.
	 */
	private Integer pctype;

	private String remark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBversion() {
		return bversion;
	}

	public void setBversion(String bversion) {
		this.bversion = bversion;
	}

	public String getBfile() {
		return bfile;
	}

	public void setBfile(String bfile) {
		this.bfile = bfile;
	}

	public String getBsystem() {
		return bsystem;
	}

	public void setBsystem(String bsystem) {
		this.bsystem = bsystem;
	}

	public Integer getPctype() {
		return pctype;
	}

	public void setPctype(Integer pctype) {
		this.pctype = pctype;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
