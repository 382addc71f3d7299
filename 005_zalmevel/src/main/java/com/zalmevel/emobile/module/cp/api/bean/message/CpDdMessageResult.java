/*
 * Bean grouping the outcome of a work notification by recipient: user ids that were invalid,
 * forbidden, failed, read or unread, plus invalid department ids. Any list may be null when unset,
 * and each getter returns the stored list itself.
 */
package com.zalmevel.emobile.module.cp.api.bean.message;

import java.io.Serializable;
import java.util.List;

/**
 * Description:钉钉工作通知发送结果
 */
public class CpDdMessageResult implements Serializable {
    private static final long serialVersionUID = -6611845133669437452L;

    /**
     * The invalid, forbidden and failed lists are kept separate; nothing here merges them or
     * removes duplicates across lists.
     */
    private List<String> invalidUserIdList;
    private List<String> forbiddenUserIdList;
    private List<String> failedUserIdList;
    private List<String> readUserIdList;
    private List<String> unreadUserIdList;
    /**
     * Department ids are Long values, unlike the String user ids in the other lists.
     */
    private List<Long> invalidDeptIdList;

    public List<String> getInvalidUserIdList() {
        return invalidUserIdList;
    }

    public void setInvalidUserIdList(List<String> invalidUserIdList) {
        this.invalidUserIdList = invalidUserIdList;
    }

    public List<String> getForbiddenUserIdList() {
        return forbiddenUserIdList;
    }

    public void setForbiddenUserIdList(List<String> forbiddenUserIdList) {
        this.forbiddenUserIdList = forbiddenUserIdList;
    }

    public List<String> getFailedUserIdList() {
        return failedUserIdList;
    }

    public void setFailedUserIdList(List<String> failedUserIdList) {
        this.failedUserIdList = failedUserIdList;
    }

    public List<String> getReadUserIdList() {
        return readUserIdList;
    }

    public void setReadUserIdList(List<String> readUserIdList) {
        this.readUserIdList = readUserIdList;
    }

    public List<String> getUnreadUserIdList() {
        return unreadUserIdList;
    }

    public void setUnreadUserIdList(List<String> unreadUserIdList) {
        this.unreadUserIdList = unreadUserIdList;
    }

    public List<Long> getInvalidDeptIdList() {
        return invalidDeptIdList;
    }

    public void setInvalidDeptIdList(List<Long> invalidDeptIdList) {
        this.invalidDeptIdList = invalidDeptIdList;
    }
}
