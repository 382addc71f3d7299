/*
 * Resolves an OAuth2 authorization code into user information returned as a string array.
 */
package com.zalmevel.sdk.welink.api;

import com.zalmevel.sdk.welink.error.WlErrorException;

public interface WlOAuth2Service {
	
	/**
	 * 通过code获取用户信息
	 * 
	 * @param code
	 * @return
	 * @throws WlErrorException
	 */
	String[] getUserInfo(String code) throws WlErrorException;
}
