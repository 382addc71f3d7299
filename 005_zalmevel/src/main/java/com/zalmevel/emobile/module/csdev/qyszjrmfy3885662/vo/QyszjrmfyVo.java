/*
 * Serializable value holder pairing two strings, signdata and random, each exposed through a plain
 * getter and setter with no checks or conversion.
 */
package com.zalmevel.emobile.module.csdev.qyszjrmfy3885662.vo;

import java.io.Serializable;

public class QyszjrmfyVo implements Serializable {

	private static final long serialVersionUID = -261889911962892391L;

	private String signdata;
	
	private String random;

	public String getSigndata() {
		return signdata;
	}

	public void setSigndata(String signdata) {
		this.signdata = signdata;
	}

	public String getRandom() {
		return random;
	}

	public void setRandom(String random) {
		this.random = random;
	}
}
