/*
 * Uses the same four arrays and element types as SysMsgCreateDingViewVo and SysMsgPushViewVo, but
 * as a separate class, so changing one class does not change the others. Arrays are kept by
 * reference, and null or empty arrays pass through unchecked.
 */
package com.zalmevel.emobile.module.sys.vo;

import java.io.Serializable;

/**
 * 可创建群组的人员范围参数
 */
public class SysMsgCreateGroupViewVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String[] userlist;

	private Long[] deptlist;

	private Long[] partylist;

	private Integer[] taglist;

	public String[] getUserlist() {
		return userlist;
	}

	public void setUserlist(String[] userlist) {
		this.userlist = userlist;
	}

	public Long[] getDeptlist() {
		return deptlist;
	}

	public void setDeptlist(Long[] deptlist) {
		this.deptlist = deptlist;
	}

	public Long[] getPartylist() {
		return partylist;
	}

	public void setPartylist(Long[] partylist) {
		this.partylist = partylist;
	}

	public Integer[] getTaglist() {
		return taglist;
	}

	public void setTaglist(Integer[] taglist) {
		this.taglist = taglist;
	}

}
