/*
 * Holds the fields for creating a group chat and serializes them with a plain Gson.
 */
package com.zalmevel.sdk.dingtalk.bean.im;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * 创建群会话请求
 */
public class CreateGroupRequest implements Serializable {
    private static final long serialVersionUID = -3617372563853232414L;

    private String title;
    private String ownerUserId;
    private List<String> userIds;
    private String icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
    /**
     * A new default Gson uses the field names as keys and omits null fields, e.g. only title and
     * userIds set gives {"title":"t","userIds":["u1"]}; serialVersionUID is static and so never
     * written.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
