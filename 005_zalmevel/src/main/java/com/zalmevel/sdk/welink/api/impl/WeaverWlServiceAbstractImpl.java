/*
 * Sends the three raw HTTP calls to the configured API prefix by rewriting their URLs before
 * delegating to the base class; token and execute calls are not overridden.
 */
package com.zalmevel.sdk.welink.api.impl;

import com.zalmevel.sdk.welink.error.WlErrorException;

/**
 * <pre>
 * 重新构建uri
 * </pre>
 * 
 */
public abstract class WeaverWlServiceAbstractImpl<H, P>
		extends WlServiceAbstractImpl<H, P> {

	@Override
	public String get(String url, String queryParam) throws WlErrorException {
		return super.get(rebuildUrl(url), queryParam);
	}

	@Override
	public String post(String url, String postData) throws WlErrorException {
		return super.post(rebuildUrl(url), postData);
	}

	@Override
	public String delete(String url, String queryParam) throws WlErrorException {
		return super.delete(rebuildUrl(url), queryParam);
	}

	private String rebuildUrl(String url) {
		return this.configStorage.getApiUrlPrefix()
				+ url.substring("https://open.welink.huaweicloud.com".length());
	}
}
