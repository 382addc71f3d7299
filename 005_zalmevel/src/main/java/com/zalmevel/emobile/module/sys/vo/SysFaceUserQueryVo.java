/*
 * Bundles a search keyword with two paging numbers. Nothing here checks them or gives them
 * defaults.
 */
package com.zalmevel.emobile.module.sys.vo;

import java.io.Serializable;

/**
 * 人脸人员数据查询参数
 */
public class SysFaceUserQueryVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String keyword;

	/**
	 * Boxed, so a request that omits paging leaves null here. No rule such as pagenum being at
	 * least one is enforced in this class.
	 */
	private Integer pagenum;

	private Integer pagesize;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public Integer getPagenum() {
		return pagenum;
	}

	public void setPagenum(Integer pagenum) {
		this.pagenum = pagenum;
	}

	public Integer getPagesize() {
		return pagesize;
	}

	public void setPagesize(Integer pagesize) {
		this.pagesize = pagesize;
	}

}
