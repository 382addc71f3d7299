/*
 * The supported media types, each matched to its lowercase name.
 */
package com.zalmevel.emobile.common.media;

/**
 * 素材类型
 */
public enum MediaType {

	IMAGE("image"), VOICE("voice"), VIDEO("video"), FILE("file");

	private final String mediaType;

	MediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String mediaType() {
		return mediaType;
	}

	/**
	 * 按素材类型名称取类型，未知类型返回null
	 */
	public static MediaType parse(String mediaType) {
		for (MediaType type : values()) {
			// The match is exact and case-sensitive, so "Image" and null both give null.
			if (type.mediaType.equals(mediaType)) {
				return type;
			}
		}
		return null;
	}
}
