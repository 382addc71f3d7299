/*
 * Describes a WeLink card message: who receives it, what it says, where its links lead, who sends
 * it and on which devices it appears. It is filled through setters and turned into a request body
 * by toJson. The Gson from WlGsonBuilder decides the JSON layout, not the field names here.
 */
package com.zalmevel.sdk.welink.bean.message;

import com.zalmevel.sdk.welink.util.json.WlGsonBuilder;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 卡片消息（/api/messages/v2/card/common），由 WlMessageGsonAdapter 转为 JSON
 */
public class WlMessage implements Serializable {
    private static final long serialVersionUID = 3871024652931846215L;

    /**
     * The list is stored by reference, not copied, so later changes the caller makes to it still
     * show up in toJson.
     */
    private List<String> toUserList;//接收人

    private String msgRange;//发送范围

    private String msgTitle;//消息主题

    private String msgContent;//消息内容

    private String urlType;//链接类型

    private String urlPath;//移动端链接

    private String desktopUrlPath;//PC端链接

    private String msgOwner;//消息发送者

    private String publicAccID;//消息所有者的公众账号ID

    /**
     * How this Date is written depends on the date handling configured in WlGsonBuilder.
     */
    private Date createTime;//发送时间

    private String receiveDeviceType;//接收设备类型

    public List<String> getToUserList() {
        return toUserList;
    }

    public void setToUserList(List<String> toUserList) {
        this.toUserList = toUserList;
    }

    public String getMsgRange() {
        return msgRange;
    }

    public void setMsgRange(String msgRange) {
        this.msgRange = msgRange;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public String getDesktopUrlPath() {
        return desktopUrlPath;
    }

    public void setDesktopUrlPath(String desktopUrlPath) {
        this.desktopUrlPath = desktopUrlPath;
    }

    public String getMsgOwner() {
        return msgOwner;
    }

    public void setMsgOwner(String msgOwner) {
        this.msgOwner = msgOwner;
    }

    public String getPublicAccID() {
        return publicAccID;
    }

    public void setPublicAccID(String publicAccID) {
        this.publicAccID = publicAccID;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getReceiveDeviceType() {
        return receiveDeviceType;
    }

    public void setReceiveDeviceType(String receiveDeviceType) {
        this.receiveDeviceType = receiveDeviceType;
    }

    public String toJson() {
        // Passing WlMessage.class makes Gson serialize by the WlMessage type even when the
        // instance is a subclass, so fields declared only in a subclass are not written.
        return WlGsonBuilder.create().toJson(this, WlMessage.class);
    }
}
