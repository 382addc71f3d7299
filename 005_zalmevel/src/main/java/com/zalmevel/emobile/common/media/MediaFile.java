/*
 * Checks a media type name against MediaType.parse.
 */
package com.zalmevel.emobile.common.media;

/**
 * 素材文件工具
 */
public class MediaFile {

	/**
	 * 是否支持的素材类型：image、voice、video、file
	 */
	public static boolean isAllowMediaType(String mediaType) {
		return MediaType.parse(mediaType) != null;
	}
}
