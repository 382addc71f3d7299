/*
 * Carries the text a client got from one scan, held as a single serializable string with a plain
 * getter and setter.
 */
package com.zalmevel.emobile.module.setting.vo;

import java.io.Serializable;

/**
 * 客户端扫码结果（扫码得到的内容）
 */
public class SettingClientsetScanRuleDoScanActionVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String scan_content;

	public String getScan_content() {
		return scan_content;
	}

	public void setScan_content(String scan_content) {
		this.scan_content = scan_content;
	}

}
