/*
 * Carries extra messaging limits and is nested under SysMsgSettingVo.ext. It holds a switch, a
 * time and a count for chat creation, the same trio for sending content, and three warning
 * strings. SysMsgSettingVo.toEntity does not copy this object, so these values never reach the
 * entity it builds.
 */
package com.zalmevel.emobile.module.sys.vo;

import java.io.Serializable;

/**
 * 消息设置扩展参数
 */
public class SysMsgSettingExtVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer createChatEnable;

	/**
	 * Fretime and Frecount values are boxed, with no unit or range fixed here. This class never
	 * combines them into a rate.
	 */
	private Integer createChatFretime;

	private Integer createChatFrecount;

	/**
	 * The sendContent trio mirrors the createChat trio, but the two sets are independent fields.
	 */
	private Integer sendContentEnable;

	private Integer sendContentFretime;

	private Integer sendContentFrecount;

	/**
	 * Warning fields are free strings. A mobile value is not format-checked, and a template is
	 * stored without any substitution.
	 */
	private String sendContentWarnMsgid;

	private String sendContentWarnMobile;

	private String sendContentWarnTemplate;

	public Integer getCreateChatEnable() {
		return createChatEnable;
	}

	public void setCreateChatEnable(Integer createChatEnable) {
		this.createChatEnable = createChatEnable;
	}

	public Integer getCreateChatFretime() {
		return createChatFretime;
	}

	public void setCreateChatFretime(Integer createChatFretime) {
		this.createChatFretime = createChatFretime;
	}

	public Integer getCreateChatFrecount() {
		return createChatFrecount;
	}

	public void setCreateChatFrecount(Integer createChatFrecount) {
		this.createChatFrecount = createChatFrecount;
	}

	public Integer getSendContentEnable() {
		return sendContentEnable;
	}

	public void setSendContentEnable(Integer sendContentEnable) {
		this.sendContentEnable = sendContentEnable;
	}

	public Integer getSendContentFretime() {
		return sendContentFretime;
	}

	public void setSendContentFretime(Integer sendContentFretime) {
		this.sendContentFretime = sendContentFretime;
	}

	public Integer getSendContentFrecount() {
		return sendContentFrecount;
	}

	public void setSendContentFrecount(Integer sendContentFrecount) {
		this.sendContentFrecount = sendContentFrecount;
	}

	public String getSendContentWarnMsgid() {
		return sendContentWarnMsgid;
	}

	public void setSendContentWarnMsgid(String sendContentWarnMsgid) {
		this.sendContentWarnMsgid = sendContentWarnMsgid;
	}

	public String getSendContentWarnMobile() {
		return sendContentWarnMobile;
	}

	public void setSendContentWarnMobile(String sendContentWarnMobile) {
		this.sendContentWarnMobile = sendContentWarnMobile;
	}

	public String getSendContentWarnTemplate() {
		return sendContentWarnTemplate;
	}

	public void setSendContentWarnTemplate(String sendContentWarnTemplate) {
		this.sendContentWarnTemplate = sendContentWarnTemplate;
	}

}
