/*
 * Declares two signing methods that return a String and one boolean check of content against a
 * sign.
 */
package com.zalmevel.emobile.module.sys.service;

public interface SysSecondDevelopService {

	String ShdsjSign(String content)throws Exception;
	
	String qyszjrmfySign(String content)throws Exception;
	
	boolean qyszjrmfyVeifySign(String content,String sign)throws Exception;
}
