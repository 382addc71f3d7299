/*
 * Holds one push-device record as plain string properties with getters and setters. UsernameUtil
 * builds it by parsing the JSON cached under push_device: and reads only its language.
 */
package com.zalmevel.server.util;

/**
 * Package-private, so only this package uses it; fastjson fills it through these setters by
 * property name, and properties absent from the JSON stay null.
 */
class PushDevice {
    private String token;
    private String type;
    private String pushStatus;
    private String language;
    private String pushKitDeviceToken;
    private String mobileVersion;
    private String packageName;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPushStatus() {
        return pushStatus;
    }

    public void setPushStatus(String pushStatus) {
        this.pushStatus = pushStatus;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPushKitDeviceToken() {
        return pushKitDeviceToken;
    }

    public void setPushKitDeviceToken(String pushKitDeviceToken) {
        this.pushKitDeviceToken = pushKitDeviceToken;
    }

    public String getMobileVersion() {
        return mobileVersion;
    }

    public void setMobileVersion(String mobileVersion) {
        this.mobileVersion = mobileVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
