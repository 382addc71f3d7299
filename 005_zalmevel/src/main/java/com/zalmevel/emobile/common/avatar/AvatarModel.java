/*
 * One cell of a composite avatar. AvatarGenerator draws the file when type is 2 and the file
 * exists; any other type, or an unreadable file, is drawn as content text on a coloured square.
 */
package com.zalmevel.emobile.common.avatar;

import java.io.File;

/**
 * 组合头像中的一格：1文字 2图片
 */
public class AvatarModel {

	/** 1文字 2图片 */
	private int type;

	/** 文字内容（type=1） */
	private String content;

	/** 图片文件（type=2） */
	private File file;

	/** 图片文件后缀 */
	private String fileType;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
}
