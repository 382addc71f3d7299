/*
 * Shared base for log rows. It adds base and hrm user ids and names, the client IP and a signature
 * string to BaseEntity, whose id, creation time and tenant id LogServiceImpl sets through
 * inherited accessors. LogServiceImpl.send dispatches on the concrete subclass and rejects a plain
 * BaseLogEntity instance.
 */
package com.zalmevel.emobile.module.log.entity;

import com.zalmevel.emobile.api.entity.BaseEntity;

/**
 * 日志基类：操作人、IP及完整性签名
 */
public class BaseLogEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String baseUserId;

	private String baseUserName;

	private String hrmUserId;

	private String hrmUserName;

	private String ip;

	private String sign;

	public String getBaseUserId() {
		return baseUserId;
	}

	public void setBaseUserId(String baseUserId) {
		this.baseUserId = baseUserId;
	}

	public String getBaseUserName() {
		return baseUserName;
	}

	public void setBaseUserName(String baseUserName) {
		this.baseUserName = baseUserName;
	}

	public String getHrmUserId() {
		return hrmUserId;
	}

	public void setHrmUserId(String hrmUserId) {
		this.hrmUserId = hrmUserId;
	}

	public String getHrmUserName() {
		return hrmUserName;
	}

	public void setHrmUserName(String hrmUserName) {
		this.hrmUserName = hrmUserName;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
