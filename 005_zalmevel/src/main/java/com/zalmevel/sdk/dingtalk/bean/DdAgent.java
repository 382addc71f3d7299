/*
 * Describes one app as read from the app list and, through toJson, builds the body for creating an
 * app. Reading relies on whichever Gson the caller uses, since no field carries a key annotation;
 * writing is done by hand with fixed key names.
 */
package com.zalmevel.sdk.dingtalk.bean;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * 应用（microapp/list 的 appList 元素）
 */
public class DdAgent implements Serializable {
    private static final long serialVersionUID = 6346186049742931421L;

    /**
     * Boxed, so null when the key is absent; toJson does not send it.
     */
    private Long agentId;
    private String name;
    private String appDesc;
    private String appIcon;
    private String homepageLink;
    private String pcHomepageLink;
    private String ompLink;
    /**
     * Only read back from responses; toJson leaves it out.
     */
    private Integer appStatus;

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getHomepageLink() {
        return homepageLink;
    }

    public void setHomepageLink(String homepageLink) {
        this.homepageLink = homepageLink;
    }

    public String getPcHomepageLink() {
        return pcHomepageLink;
    }

    public void setPcHomepageLink(String pcHomepageLink) {
        this.pcHomepageLink = pcHomepageLink;
    }

    public String getOmpLink() {
        return ompLink;
    }

    public void setOmpLink(String ompLink) {
        this.ompLink = ompLink;
    }

    public Integer getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(Integer appStatus) {
        this.appStatus = appStatus;
    }
    /**
     * 创建应用的请求体
     */
    public String toJson() {
        // Six keys are always written, with name sent as appName; a null field is still added as a
        // JSON null, e.g. an unset appIcon gives "appIcon":null.
        JsonObject json = new JsonObject();
        json.addProperty("appName", this.name);
        json.addProperty("appDesc", this.appDesc);
        json.addProperty("appIcon", this.appIcon);
        json.addProperty("homepageLink", this.homepageLink);
        json.addProperty("pcHomepageLink", this.pcHomepageLink);
        json.addProperty("ompLink", this.ompLink);
        return json.toString();
    }
}
