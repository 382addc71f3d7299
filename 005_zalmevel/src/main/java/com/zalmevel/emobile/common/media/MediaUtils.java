/*
 * Builds thumbnails that fit within 200 by 200 while keeping their proportions. An image file
 * becomes a builder set to JPEG output, and a video becomes a BufferedImage made from its first
 * frame.
 */
package com.zalmevel.emobile.common.media;

import java.awt.image.BufferedImage;
import java.io.File;

import net.coobird.thumbnailator.Thumbnails;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.AWTUtil;

/**
 * 缩略图生成
 */
public class MediaUtils {

	/** 缩略图最大宽高 */
	private static final int THUMBNAIL_SIZE = 200;

	/**
	 * 图片缩略图：按比例缩放到200x200以内，输出JPEG（写文件时补.JPEG后缀）
	 */
	public static Thumbnails.Builder<File> createPictureThumbnail(File file) {
		// A builder is returned, so the caller chooses where to write it and triggers the resize.
		return Thumbnails.of(file).size(THUMBNAIL_SIZE, THUMBNAIL_SIZE).outputFormat("JPEG");
	}

	/**
	 * 视频缩略图：取第一帧，按比例缩放到200x200以内
	 */
	public static BufferedImage createVideoThumbnail(File file) throws Exception {
		// Frame 0 is decoded from the file, and decoding failures are thrown to the caller.
		Picture picture = FrameGrab.getFrameFromFile(file, 0);
		BufferedImage frame = AWTUtil.toBufferedImage(picture);
		return Thumbnails.of(frame).size(THUMBNAIL_SIZE, THUMBNAIL_SIZE).asBufferedImage();
	}
}
