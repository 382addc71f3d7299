/*
 * Maps known WeLink error codes to Chinese descriptions.
 */
package com.zalmevel.sdk.welink.error;

/**
 * 微链常见错误码及其说明（服务端未返回 message 时使用）
 */
public enum WlErrorMsgEnum {
    CODE_1(-1, "系统繁忙"),
    CODE_0(0, "请求成功"),
    CODE_40001(40001, "access token 不合法"),
    CODE_40014(40014, "不合法的 access token"),
    CODE_42001(42001, "access token 已过期"),
    CODE_48503(48503, "接口调用次数超过限制"),
    CODE_9999(9999, "无响应内容");

    private final int code;

    private final String msg;

    WlErrorMsgEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * 按错误码查找说明，未知错误码返回 null
     */
    public static String findMsgByCode(int code) {
        // Scans the seven constants in order. The codes are distinct, so the first match is the
        // only one, and an unknown code such as 40002 returns null.
        for (WlErrorMsgEnum value : values()) {
            if (value.code == code) {
                return value.msg;
            }
        }
        return null;
    }
}
