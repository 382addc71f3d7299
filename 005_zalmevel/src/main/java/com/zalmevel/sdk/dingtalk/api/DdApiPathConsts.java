/*
 * Holds absolute group-session endpoint URLs, grouped under the nested Im interface, whose fields
 * are implicitly public static final.
 */
package com.zalmevel.sdk.dingtalk.api;

public interface DdApiPathConsts {
    interface Im {
        /**
         * 创建群会话
         */
        String GROUP_CREATE = "https://api.dingtalk.com/v1.0/im/group/create";

        /**
         * 更新群会话
         */
        String GROUP_UPDATE = "https://api.dingtalk.com/v1.0/im/group/update";
    }
}
