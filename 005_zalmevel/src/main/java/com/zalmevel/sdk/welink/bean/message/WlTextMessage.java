/*
 * Extends CpTextMessage with the extra fields a text message carries here: a title, a mobile link
 * and a PC link, the sender, a public account ID and a receiving device type. It only stores
 * values; all of them are plain strings with no checks, and anything not set stays null.
 */
package com.zalmevel.sdk.welink.bean.message;

import com.zalmevel.emobile.module.cp.api.bean.message.CpTextMessage;

/**
 * 文本消息
 */
public class WlTextMessage extends CpTextMessage {
    /**
     * Separate from the parent's serialVersionUID, so changes here only affect the serialized form
     * of this subclass.
     */
    private static final long serialVersionUID = 1184019221030832960L;
    private String title;//消息主题
    private String url;
    /**
     * Kept apart from url, so the PC link and the mobile link can be set independently.
     */
    private String pcUrl;

    private String msgOwner;//消息发送者

    private String publicAccID;//消息所有者的公众账号ID

    private String receiveDeviceType;//接收设备类型

    public String getPcUrl() {
        return pcUrl;
    }

    public void setPcUrl(String pcUrl) {
        this.pcUrl = pcUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public String getReceiveDeviceType() {
        return receiveDeviceType;
    }

    public void setReceiveDeviceType(String receiveDeviceType) {
        this.receiveDeviceType = receiveDeviceType;
    }
}
