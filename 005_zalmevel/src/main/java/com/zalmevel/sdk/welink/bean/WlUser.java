/*
 * A WeLink user record that converts to and from JSON. Both directions build a fresh Gson from
 * WlGsonBuilder on every call, so they share the same registered adapters and settings.
 */
package com.zalmevel.sdk.welink.bean;

import com.zalmevel.sdk.welink.util.json.WlGsonBuilder;

import java.io.Serializable;

/**
 * 用户
 */
public class WlUser implements Serializable {
    private static final long serialVersionUID = -7315296604926214580L;

    /**
     * 用户编号
     */
    private String userId;

    /**
     * 中文名称
     */
    private String userNameCn;

    /**
     * 英文名称
     */
    private String userNameEn;

    /**
     * 手机号码
     */
    private String mobileNumber;

    /**
     * 邮箱
     */
    private String userEmail;

    /**
     * 所属部门编号
     */
    private String deptCode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserNameCn() {
        return userNameCn;
    }

    public void setUserNameCn(String userNameCn) {
        this.userNameCn = userNameCn;
    }

    public String getUserNameEn() {
        return userNameEn;
    }

    public void setUserNameEn(String userNameEn) {
        this.userNameEn = userNameEn;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    /**
     * JSON转对象
     */
    public static WlUser fromJson(String json) {
        // A null or empty input makes Gson return null instead of throwing. Keys missing from the
        // input leave their fields null, unless an adapter registered in WlGsonBuilder maps this
        // type differently.
        return WlGsonBuilder.create().fromJson(json, WlUser.class);
    }

    /**
     * 对象转JSON
     */
    public String toJson() {
        // Serializes using this object's runtime class, so fields added by a subclass are
        // included.
        return WlGsonBuilder.create().toJson(this);
    }
}
