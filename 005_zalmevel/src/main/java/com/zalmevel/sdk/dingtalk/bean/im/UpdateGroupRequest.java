/*
 * Holds the changes for one group chat, namely a new title, a new owner and members to add or
 * remove, serialized with a plain Gson.
 */
package com.zalmevel.sdk.dingtalk.bean.im;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * 更新群会话请求：名称、群主、增删成员
 */
public class UpdateGroupRequest implements Serializable {
    private static final long serialVersionUID = 4435893400711962640L;

    private String openConversationId;
    private String title;
    private String ownerUserId;
    /**
     * Both member lists go out as JSON arrays of user ids; an unset list is left out rather than
     * sent empty.
     */
    private List<String> addUserIds;
    private List<String> delUserIds;

    public String getOpenConversationId() {
        return openConversationId;
    }

    public void setOpenConversationId(String openConversationId) {
        this.openConversationId = openConversationId;
    }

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

    public List<String> getAddUserIds() {
        return addUserIds;
    }

    public void setAddUserIds(List<String> addUserIds) {
        this.addUserIds = addUserIds;
    }

    public List<String> getDelUserIds() {
        return delUserIds;
    }

    public void setDelUserIds(List<String> delUserIds) {
        this.delUserIds = delUserIds;
    }
    /**
     * Default Gson drops null fields, so only what was set is sent, e.g. with openConversationId
     * c1 and title t the output has just those two keys.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
