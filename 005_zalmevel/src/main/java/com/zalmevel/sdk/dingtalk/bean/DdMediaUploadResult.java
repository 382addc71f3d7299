/*
 * Holds the outcome of a media upload: the media type, the media id that DdMessage sends as
 * media_id for image and file messages, and the creation time.
 */
package com.zalmevel.sdk.dingtalk.bean;

import com.zalmevel.sdk.dingtalk.util.json.DdGsonBuilder;

import java.io.Serializable;

/**
 * 媒体文件上传结果
 */
public class DdMediaUploadResult implements Serializable {
    private static final long serialVersionUID = 330834334738622341L;

    private String type;
    private String mediaId;
    private Long createdAt;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }
    /**
     * Parses with the Gson from DdGsonBuilder, as DdAccessToken does; createdAt is boxed and stays
     * null when the response lacks it.
     */
    public static DdMediaUploadResult fromJson(String json) {
        return DdGsonBuilder.create().fromJson(json, DdMediaUploadResult.class);
    }
}
