/*
 * A ding (must-reach message): stored in mobileding with its receivers, sent inside FW:CMDMsg messages.
 */
package org.jivesoftware.openfire.plugin.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain mutable holder with no checks. The int fields are 0 and the String fields null until
 * set, while the two lists start empty, so callers can add to them without a null check.
 */
public class DingBean {
    private String id;
    private String content;
    private String sendid;
    private String messageid;
    private int module;
    private int hadSend;
    private String operateDate;
    /**
     * Kept as text, not a boolean, so whatever string is stored is passed on as given.
     */
    private String isPrivate;
    private String displayedContent;
    private String udid;
    private String scopeid;
    private String replyUpdate;
    private String confirmUpdate;
    /**
     * The getter returns this same list, so adding through it changes the bean; the setter accepts
     * any list, null included.
     */
    private List<DingReciver> dingRecivers = new ArrayList<>();
    /**
     * Replies are held as plain Objects; nothing in this class gives them a type.
     */
    private List<Object> dingReplys = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendid() {
        return sendid;
    }

    public void setSendid(String sendid) {
        this.sendid = sendid;
    }

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public int getModule() {
        return module;
    }

    public void setModule(int module) {
        this.module = module;
    }

    public int getHadSend() {
        return hadSend;
    }

    public void setHadSend(int hadSend) {
        this.hadSend = hadSend;
    }

    public String getOperateDate() {
        return operateDate;
    }

    public void setOperateDate(String operateDate) {
        this.operateDate = operateDate;
    }

    public String getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(String isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getDisplayedContent() {
        return displayedContent;
    }

    public void setDisplayedContent(String displayedContent) {
        this.displayedContent = displayedContent;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getScopeid() {
        return scopeid;
    }

    public void setScopeid(String scopeid) {
        this.scopeid = scopeid;
    }

    public String getReplyUpdate() {
        return replyUpdate;
    }

    public void setReplyUpdate(String replyUpdate) {
        this.replyUpdate = replyUpdate;
    }

    public String getConfirmUpdate() {
        return confirmUpdate;
    }

    public void setConfirmUpdate(String confirmUpdate) {
        this.confirmUpdate = confirmUpdate;
    }

    public List<DingReciver> getDingRecivers() {
        return dingRecivers;
    }

    public void setDingRecivers(List<DingReciver> dingRecivers) {
        this.dingRecivers = dingRecivers;
    }

    public List<Object> getDingReplys() {
        return dingReplys;
    }

    public void setDingReplys(List<Object> dingReplys) {
        this.dingReplys = dingReplys;
    }
}
