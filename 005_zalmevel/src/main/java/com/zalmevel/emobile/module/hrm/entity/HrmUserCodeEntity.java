/*
 * Authorization code record holding the code, the base user it was issued for and an expiry time.
 * It also carries the context of the request: the agent or integrated system, several kinds of
 * user id, client and language, device and request URL. HrmUserCodeService produces it for an
 * agent, an integrated system or eteams.
 */
package com.zalmevel.emobile.module.hrm.entity;

import com.zalmevel.emobile.api.entity.BaseEntity;
import java.util.Date;

/**
 * 授权码（保存在缓存中）
 */
public class HrmUserCodeEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String authCode;

	private String baseUserId;

	/**
	 * Stored as an absolute point in time rather than a duration.
	 */
	private Date expireTime;

	/**
	 * agentBaseId and integrateBaseId are separate fields, matching getAgentOrIntegrateAuthCode,
	 * which receives both an agent entity and an integrated system entity.
	 */
	private String agentBaseId;

	private String integrateBaseId;

	/**
	 * userid, ecuserid and mainUserId are separate strings alongside baseUserId, so one record can
	 * carry several user ids at once.
	 */
	private String userid;

	private String ecuserid;

	private String mainUserId;

	/**
	 * Because openType, authType and clientType are boxed Integers, each can be null when no value
	 * was set.
	 */
	private Integer openType;

	private Integer authType;

	private Integer clientType;

	private String langType;

	private String pdata;

	private String cdata;

	private String deviceId;

	/**
	 * Mirrors the requestUrl argument taken by the code-issuing methods of HrmUserCodeService.
	 */
	private String requestUrl;

	private String emaccesstk;

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getBaseUserId() {
		return baseUserId;
	}

	public void setBaseUserId(String baseUserId) {
		this.baseUserId = baseUserId;
	}

	public Date getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(Date expireTime) {
		this.expireTime = expireTime;
	}

	public String getAgentBaseId() {
		return agentBaseId;
	}

	public void setAgentBaseId(String agentBaseId) {
		this.agentBaseId = agentBaseId;
	}

	public String getIntegrateBaseId() {
		return integrateBaseId;
	}

	public void setIntegrateBaseId(String integrateBaseId) {
		this.integrateBaseId = integrateBaseId;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getEcuserid() {
		return ecuserid;
	}

	public void setEcuserid(String ecuserid) {
		this.ecuserid = ecuserid;
	}

	public String getMainUserId() {
		return mainUserId;
	}

	public void setMainUserId(String mainUserId) {
		this.mainUserId = mainUserId;
	}

	public Integer getOpenType() {
		return openType;
	}

	public void setOpenType(Integer openType) {
		this.openType = openType;
	}

	public Integer getAuthType() {
		return authType;
	}

	public void setAuthType(Integer authType) {
		this.authType = authType;
	}

	public Integer getClientType() {
		return clientType;
	}

	public void setClientType(Integer clientType) {
		this.clientType = clientType;
	}

	public String getLangType() {
		return langType;
	}

	public void setLangType(String langType) {
		this.langType = langType;
	}

	public String getPdata() {
		return pdata;
	}

	public void setPdata(String pdata) {
		this.pdata = pdata;
	}

	public String getCdata() {
		return cdata;
	}

	public void setCdata(String cdata) {
		this.cdata = cdata;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public String getEmaccesstk() {
		return emaccesstk;
	}

	public void setEmaccesstk(String emaccesstk) {
		this.emaccesstk = emaccesstk;
	}
}
