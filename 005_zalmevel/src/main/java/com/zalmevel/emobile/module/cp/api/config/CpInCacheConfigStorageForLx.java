/*
 * Keeps the Lanxin access token, JS API ticket and their expiry times in the shared cache instead
 * of in memory, each under a key that ends in getAppId(). Each update method stores the value
 * first, then an absolute expiry in epoch milliseconds set 200 seconds early. The expiry checks
 * compare that time with the current clock and treat a missing expiry, read back as 0, as expired.
 */
package com.zalmevel.emobile.module.cp.api.config;

import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.sdk.lanxin.bean.LanxinAccessToken;
import com.zalmevel.sdk.lanxin.config.LanxinInMemoryConfigStorage;

/**
 * 蓝信配置存储在缓存中
 */
public class CpInCacheConfigStorageForLx extends LanxinInMemoryConfigStorage {

    private static final long serialVersionUID = -4365153849490635734L;

	@Override
    public String getAccessToken() {
        // The key carries the app id, so instances with different app ids never share a token.
        return (String)CommonCacheUtils.getCache(CommonCacheModule.CP_ACCESS_TOKEN, "CP_ACCESS_TOKEN_" + getAppId());
    }

    @Override
    public void setAccessToken(String accessToken) {
        CommonCacheUtils.makeCache(CommonCacheModule.CP_ACCESS_TOKEN, "CP_ACCESS_TOKEN_" + getAppId(), accessToken);
    }
    
    @Override
    public long getExpiresTime() {
        Long expiresTime = 0L;
    	// A missing entry leaves the default 0.
    	Object obj  = CommonCacheUtils.getCache(CommonCacheModule.CP_ACCESS_TOKEN_EXPIRES_TIME, "CP_ACCESS_TOKEN_EXPIRES_TIME_" + getAppId());
    	if(obj != null){
    		expiresTime = (Long)obj;
    	}
    	return expiresTime == null?0L:expiresTime;
        
    }
    @Override
    public void setExpiresTime(long expiresTime){
    	CommonCacheUtils.makeCache(CommonCacheModule.CP_ACCESS_TOKEN_EXPIRES_TIME, "CP_ACCESS_TOKEN_EXPIRES_TIME_" + getAppId(), expiresTime);	
    }
    
    @Override
    public boolean isAccessTokenExpired() {
        // 0 means no expiry is stored, as before any update or after expireAccessToken.
        if (getExpiresTime() == 0) return true;
        return System.currentTimeMillis() > getExpiresTime();
    }

    @Override
    public void expireAccessToken() {
    	// Both entries are removed, so the old token can no longer be read back.
    	CommonCacheUtils.removeCache(CommonCacheModule.CP_ACCESS_TOKEN_EXPIRES_TIME, "CP_ACCESS_TOKEN_EXPIRES_TIME_" + getAppId());	
        CommonCacheUtils.removeCache(CommonCacheModule.CP_ACCESS_TOKEN, "CP_ACCESS_TOKEN_" + getAppId());
    }

    @Override
    public void updateAccessToken(LanxinAccessToken accessToken) {
        // The SDK token's expiresIn is narrowed to int seconds and sent through the string
        // overload.
        updateAccessToken(accessToken.getAppToken(), accessToken.getExpiresIn().intValue());
    }

    @Override
    public void updateAccessToken(String accessToken, int expiresInSeconds) {
    	// The expiry is now + (expiresIn − 200) × 1000 ms, computed as a long because of 1000l.
    	// For 7200 s that is now + 7,000,000 ms, and any value of 200 or less gives an expiry at
    	// or before now, so the token counts as expired at once.
    	setAccessToken(accessToken);
    	// 提前200秒过期
    	setExpiresTime(System.currentTimeMillis() + (expiresInSeconds - 200) * 1000l);
    }
    
    @Override
    public String getJsapiTicket() {
        return (String)CommonCacheUtils.getCache(CommonCacheModule.CP_JS_API_TICKET, "CP_JS_API_TICKET_" + getAppId());
    }

    @Override
    public void setJsapiTicket(String jsapiTicket) {
    	CommonCacheUtils.makeCache(CommonCacheModule.CP_JS_API_TICKET, "CP_JS_API_TICKET_" + getAppId(), jsapiTicket);
    }

    @Override
    public long getJsapiTicketExpiresTime() {
        Long jsapiTicketExpiresTime = 0L;
    	Object obj  = CommonCacheUtils.getCache(CommonCacheModule.CP_JS_API_TICKET_EXPIRES_TIME, "CP_JS_API_TICKET_EXPIRES_TIME_" + getAppId());
    	if(obj != null){
    		jsapiTicketExpiresTime = (Long)obj;
    	}
    	return jsapiTicketExpiresTime == null?0L:jsapiTicketExpiresTime;
    }

    @Override
    public void setJsapiTicketExpiresTime(long jsapiTicketExpiresTime) {
        CommonCacheUtils.makeCache(CommonCacheModule.CP_JS_API_TICKET_EXPIRES_TIME, "CP_JS_API_TICKET_EXPIRES_TIME_" + getAppId(), jsapiTicketExpiresTime);
    }
    
    @Override
    public boolean isJsapiTicketExpired() {
        // Same rule as for the access token: a missing expiry counts as expired.
        if (getJsapiTicketExpiresTime() == 0) return true;
        return System.currentTimeMillis() > getJsapiTicketExpiresTime();
    }

    @Override
    public void expireJsapiTicket() {
        // Only the expiry entry is removed; the ticket string stays cached, but
        // isJsapiTicketExpired now returns true because the expiry reads 0.
        CommonCacheUtils.removeCache(CommonCacheModule.CP_JS_API_TICKET_EXPIRES_TIME, "CP_JS_API_TICKET_EXPIRES_TIME_" + getAppId());
    }

    @Override
    public void updateJsapiTicket(String jsapiTicket, int expiresInSeconds) {
        // The ticket gets the same 200-second early expiry as the access token.
        setJsapiTicket(jsapiTicket);
        // 提前200秒过期
        setJsapiTicketExpiresTime(System.currentTimeMillis() + (expiresInSeconds - 200) * 1000l);
    }
}
