package com.zalmevel.sdk.dingtalk.api;

/**
 * 常量值相关定义
 */
public class DdConsts {

    /**
     * <pre>
     * 消息类型
     * </pre>
     */
    public static class MsgType {
        /**
         * 文本
         */
        public static final String TEXT = "text";
        /**
         * 图片
         */
        public static final String IMAGE = "image";
        /**
         * 文件
         */
        public static final String FILE = "file";
        /**
         * 咨询、链接
         */
        public static final String NEWS = "news";
        /**
         * OA消息
         */
        public static final String OA = "oa";
        /**
         * 卡片消息
         */
        public static final String ACTION_CARD = "action_card";
        /**
         * 普通链接消息
         */
        public static final String LINK = "link";
    }

    /**
     * <pre>
     * 文件类型
     * </pre>
     */
    public static class MediaFileType {
        /**
         * 图片
         */
        public static final String IMAGE = "image";
        /**
         * 声音
         */
        public static final String VOICE = "voice";
        /**
         * 普通文件
         */
        public static final String FILE = "file";
    }

    /**
     * 频率限制api调用对象枚举
     */
    public interface RateLimit {
        /**
         * 全局对象,所有接口公用一个限制
         */
        String GLOBAL = "GLOBAL";
        /**
         * 应用对象,不同应用分开限制,相同应用共用同一个限制
         */
        String AGENT = "AGENT";
    }
}
