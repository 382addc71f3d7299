/*
 * Size, cell count and shape for AvatarGenerator. The image is width by height; count is capped at
 * 4 by the generator; a shape value of 1 clips to an ellipse, and any other value keeps the
 * square.
 */
package com.zalmevel.emobile.common.avatar;

/**
 * 组合头像参数
 */
public class AvatarParam {

	/** 头像宽度 */
	private int width;

	/** 头像高度 */
	private int height;

	/** 拼接的头像个数（1-4） */
	private int count;

	/** 头像背景形状：0方形 1圆形 */
	private int avatarBackgroundShape;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getAvatarBackgroundShape() {
		return avatarBackgroundShape;
	}

	public void setAvatarBackgroundShape(int avatarBackgroundShape) {
		this.avatarBackgroundShape = avatarBackgroundShape;
	}
}
