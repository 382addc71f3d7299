/*
 * Paging and keyword parameters for list queries. When they are not set, the page number is 1 and
 * the page size is 10.
 */
package com.zalmevel.emobile.api.vo;

import java.io.Serializable;

/**
 * 分页查询参数
 */
public class PageVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String keyword;

	private int pagenum = 1;

	private int pagesize = 10;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getPagenum() {
		return pagenum;
	}

	public void setPagenum(int pagenum) {
		this.pagenum = pagenum;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}
}
