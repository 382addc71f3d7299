/*
 * Mutable bean for one app record, extending BaseEntity. Each property is a private field with a
 * plain getter and setter that copy the reference without checks or defaults, so any unset field
 * reads as null. It is built and returned by AgentBaseDao, and it can be stored through the JDK
 * serializer that CacheConfig sets up.
 */
package com.zalmevel.emobile.module.agent.entity;

import com.zalmevel.emobile.api.entity.BaseEntity;

/**
 * 企业应用
 */
public class AgentBaseEntity extends BaseEntity {

	/**
	 * Kept fixed so that Java-serialized copies, such as Redis values written by the JDK
	 * serializer, stay readable after compatible field changes. Changing it makes those stored
	 * copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * AgentBaseDao looks this up per tenant with queryByAgentid, and queryMaxAgentid returns the
	 * highest value for a tenant.
	 */
	private Integer agentid;
	private String name;
	private String description;
	private String logo;
	/**
	 * agentType, agentCate, isDialog, isShowInStore and showOrder are boxed Integers. They can be
	 * null, so callers must not unbox them or compare them with == without a null check.
	 */
	private Integer agentType;
	private Integer agentCate;
	private Integer isDialog;
	/**
	 * Held as a String, unlike the Integer flags around it.
	 */
	private String clientType;
	private Integer isShowInStore;
	private Integer showOrder;
	private String homeUrl;
	/**
	 * AgentBaseDao.countByRedirectDomain takes a parameter with this same name.
	 */
	private String redirectDomain;
	private String manageUrl;
	private String countUrl;
	private String msgUrl;
	private String extendUrl;
	private String shareUrl;
	private String secret;
	private String appScheme;
	private String appAndroidUrl;
	private String appIosUrl;
	private String appParam;
	private String viewUsers;
	/**
	 * A String id that is stored and returned as-is.
	 */
	private String relevanceIntegrateSysId;

	public Integer getAgentid() {
		return agentid;
	}

	public void setAgentid(Integer agentid) {
		this.agentid = agentid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public Integer getAgentType() {
		return agentType;
	}

	public void setAgentType(Integer agentType) {
		this.agentType = agentType;
	}

	public Integer getAgentCate() {
		return agentCate;
	}

	public void setAgentCate(Integer agentCate) {
		this.agentCate = agentCate;
	}

	public Integer getIsDialog() {
		return isDialog;
	}

	public void setIsDialog(Integer isDialog) {
		this.isDialog = isDialog;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public Integer getIsShowInStore() {
		return isShowInStore;
	}

	public void setIsShowInStore(Integer isShowInStore) {
		this.isShowInStore = isShowInStore;
	}

	public Integer getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(Integer showOrder) {
		this.showOrder = showOrder;
	}

	public String getHomeUrl() {
		return homeUrl;
	}

	public void setHomeUrl(String homeUrl) {
		this.homeUrl = homeUrl;
	}

	public String getRedirectDomain() {
		return redirectDomain;
	}

	public void setRedirectDomain(String redirectDomain) {
		this.redirectDomain = redirectDomain;
	}

	public String getManageUrl() {
		return manageUrl;
	}

	public void setManageUrl(String manageUrl) {
		this.manageUrl = manageUrl;
	}

	public String getCountUrl() {
		return countUrl;
	}

	public void setCountUrl(String countUrl) {
		this.countUrl = countUrl;
	}

	public String getMsgUrl() {
		return msgUrl;
	}

	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}

	public String getExtendUrl() {
		return extendUrl;
	}

	public void setExtendUrl(String extendUrl) {
		this.extendUrl = extendUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getAppScheme() {
		return appScheme;
	}

	public void setAppScheme(String appScheme) {
		this.appScheme = appScheme;
	}

	public String getAppAndroidUrl() {
		return appAndroidUrl;
	}

	public void setAppAndroidUrl(String appAndroidUrl) {
		this.appAndroidUrl = appAndroidUrl;
	}

	public String getAppIosUrl() {
		return appIosUrl;
	}

	public void setAppIosUrl(String appIosUrl) {
		this.appIosUrl = appIosUrl;
	}

	public String getAppParam() {
		return appParam;
	}

	public void setAppParam(String appParam) {
		this.appParam = appParam;
	}

	public String getViewUsers() {
		return viewUsers;
	}

	public void setViewUsers(String viewUsers) {
		this.viewUsers = viewUsers;
	}

	public String getRelevanceIntegrateSysId() {
		return relevanceIntegrateSysId;
	}

	public void setRelevanceIntegrateSysId(String relevanceIntegrateSysId) {
		this.relevanceIntegrateSysId = relevanceIntegrateSysId;
	}

}
