/*
 * Central WeLink client contract: it supplies tokens and JS-API tickets, makes raw GET, POST and
 * DELETE calls, holds configuration and retry settings, and exposes replaceable sub-services. The
 * department and message implementations take this interface in their constructors and send every
 * request through get, post or delete, passing absolute URLs and parsing the returned string as
 * JSON.
 */
package com.zalmevel.sdk.welink.api;

import com.zalmevel.sdk.welink.bean.WlJsapiSignature;
import com.zalmevel.sdk.welink.common.http.RequestExecutor;
import com.zalmevel.sdk.welink.common.http.RequestHttp;
import com.zalmevel.sdk.welink.config.WlConfigStorage;
import com.zalmevel.sdk.welink.error.WlErrorException;

import java.io.UnsupportedEncodingException;

public interface WlService {
	String getAccessToken() throws WlErrorException;

    String getAccessToken(boolean forceRefresh) throws WlErrorException;

	String getJsapiTicket() throws WlErrorException;

	String getJsapiTicket(boolean forceRefresh) throws WlErrorException;

	WlJsapiSignature createJsapiSignature(String url) throws UnsupportedEncodingException, WlErrorException;

	/**
	 * The callers shown pass a null queryParam and put any query string directly in the URL.
	 */
	String get(String url, String queryParam) throws WlErrorException;

	String post(String url, String postData) throws WlErrorException;

	String delete(String url, String queryParam) throws WlErrorException;

	<T, E> T execute(RequestExecutor<T, E> executor, String url, E data) throws WlErrorException;

    void setRetrySleepMillis(int retrySleepMillis);

    void setMaxRetryTimes(int maxRetryTimes);

	void initHttp();

    WlConfigStorage getWlConfigStorage();

    void setWlConfigStorage(WlConfigStorage wlConfigStorage);

	/**
	 * No setter is declared for the user service, unlike the department, OAuth2 and message
	 * services.
	 */
	WlUserService getUserService();
	
	WlDepartmentService getDepartmentService();
	
	WlOAuth2Service getOauth2Service();
	
	WlMessageService getMessageService();

	RequestHttp getRequestHttp();
	/**
	 * 注入自定义WlDepartmentService
	 * 
	 * @param departmentService
	 */
	void setDepartmentService(WlDepartmentService departmentService);

	/**
	 * 注入自定义WlOAuth2Service
	 * 
	 * @param oauth2Service
	 */
	void setOauth2Service(WlOAuth2Service oauth2Service);

	/**
	 * 注入自定义WlMessageService
	 * 
	 * @param messageService
	 */
	void setMessageService(WlMessageService messageService);
}
