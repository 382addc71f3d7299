/*
 * Replaces the inherited config's in-memory storage with a shared cache, so the access token, the
 * jsapi ticket and their expiry times are read from and written to cache modules on every call.
 * Access-token keys are built from corpId plus agentId when present, and jsapi-ticket keys from
 * corpId and appKey. The update methods write the value and its expiry together, and the expiry
 * checks read the stored time back from the cache each time. The key format is repeated in each
 * getter, setter and remover, so a change to it must be made in all of them.
 */
package com.zalmevel.emobile.module.cp.api.config;

import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.sdk.dingtalk.bean.DdAccessToken;
import com.zalmevel.sdk.dingtalk.config.DdInMemoryConfigStorage;

/**
 * 
 * @Description:CP缓存实现-基于缓存管理的钉钉参数实现
 */
public class CpInCacheConfigStorageForDd extends DdInMemoryConfigStorage {

    private static final long serialVersionUID = 5428235064766917507L;

    @Override
    public String getAccessToken() {
        // Example: corpId "c1" and agentId 5 give "CP_ACCESS_TOKEN_c1_5"; a null agentId gives
        // "CP_ACCESS_TOKEN_c1".
        return CommonCacheUtils.getCache(CommonCacheModule.CP_ACCESS_TOKEN,
                "CP_ACCESS_TOKEN_" + getCorpId() + (this.getAgentId() != null ? "_" + this.getAgentId() : ""));
    }

    @Override
    public void setAccessToken(String accessToken) {
        CommonCacheUtils.makeCache(CommonCacheModule.CP_ACCESS_TOKEN,
                "CP_ACCESS_TOKEN_" + getCorpId() + (this.getAgentId() != null ? "_" + this.getAgentId() : ""),
                accessToken);
    }

    @Override
    public long getExpiresTime() {
        // A missing cache entry reads as 0, which isAccessTokenExpired treats as expired.
        Long expiresTime = CommonCacheUtils.getCache(CommonCacheModule.CP_ACCESS_TOKEN_EXPIRES_TIME,
                "CP_ACCESS_TOKEN_EXPIRES_TIME_" + getCorpId() + (this.getAgentId() != null ? "_" + this.getAgentId() : ""));
        return null == expiresTime ? 0 : expiresTime;
    }

    @Override
    public void setExpiresTime(long expiresTime) {
        CommonCacheUtils.makeCache(CommonCacheModule.CP_ACCESS_TOKEN_EXPIRES_TIME,
                "CP_ACCESS_TOKEN_EXPIRES_TIME_" + getCorpId() + (this.getAgentId() != null ? "_" + this.getAgentId() : ""),
                expiresTime);

    }


    @Override
    public boolean isAccessTokenExpired() {
        // 0 means no expiry is stored, so the token is treated as expired; each check reads the
        // cache again.
        if (this.getExpiresTime() == 0) {
            return true;
        }

        return System.currentTimeMillis() > this.getExpiresTime();
    }

    @Override
    public void expireAccessToken() {
        // Removes both entries, so the next expiry check reads 0 and reports the token as expired.
        CommonCacheUtils.removeCache(CommonCacheModule.CP_ACCESS_TOKEN_EXPIRES_TIME,
                "CP_ACCESS_TOKEN_EXPIRES_TIME_" + getCorpId() + (this.getAgentId() != null ? "_" + this.getAgentId() : ""));
        CommonCacheUtils.removeCache(CommonCacheModule.CP_ACCESS_TOKEN,
                "CP_ACCESS_TOKEN_" + getCorpId() + (this.getAgentId() != null ? "_" + this.getAgentId() : ""));
    }


    @Override
    public void updateAccessToken(DdAccessToken accessToken) {
        // Delegates with getExpiresIn taken as a count of seconds.
        updateAccessToken(accessToken.getAccessToken(), accessToken.getExpiresIn());
    }


    /**
     * Example: expiresInSeconds 7200 at time t stores t + 7,000,000 ms, so the token is reported
     * expired 200 s before its stated lifetime ends; a lifetime of 200 s or less stores a time at
     * or before now.
     */
    @Override
    public void updateAccessToken(String accessToken, int expiresInSeconds) {
        this.setAccessToken(accessToken);
        // 预留200秒的时间

        this.setExpiresTime(System.currentTimeMillis() + (expiresInSeconds - 200) * 1000L);
    }

    @Override
    public String getJsapiTicket() {
        // appKey is concatenated without a null check, so a null appKey becomes the text "null" in
        // the key.
        return CommonCacheUtils.getCache(CommonCacheModule.CP_JS_API_TICKET, "CP_JS_API_TICKET_" + getCorpId() + "_" + getAppKey());
    }

    @Override
    public void setJsapiTicket(String jsapiTicket) {
        CommonCacheUtils.makeCache(CommonCacheModule.CP_JS_API_TICKET, "CP_JS_API_TICKET_" + getCorpId() + "_" + getAppKey(), jsapiTicket);
    }

    @Override
    public long getJsapiTicketExpiresTime() {
        // A missing entry reads as 0, which isJsapiTicketExpired treats as expired.
        Long expiresTime = CommonCacheUtils.getCache(CommonCacheModule.CP_JS_API_TICKET_EXPIRES_TIME,
                "CP_JS_API_TICKET_EXPIRES_TIME_" + getCorpId() + "_" + getAppKey());
        return null == expiresTime ? 0 : expiresTime;
    }

    @Override
    public void setJsapiTicketExpiresTime(long expiresTime) {
        CommonCacheUtils.makeCache(CommonCacheModule.CP_JS_API_TICKET_EXPIRES_TIME,
                "CP_JS_API_TICKET_EXPIRES_TIME_" + getCorpId() + "_" + getAppKey(), expiresTime);
    }

    @Override
    public boolean isJsapiTicketExpired() {
        if (this.getJsapiTicketExpiresTime() == 0) {
            return true;
        }

        return System.currentTimeMillis() > this.getJsapiTicketExpiresTime();
    }

    @Override
    public void expireJsapiTicket() {
        CommonCacheUtils.removeCache(CommonCacheModule.CP_JS_API_TICKET,
                "CP_JS_API_TICKET_" + getCorpId() + "_" + getAppKey());
        CommonCacheUtils.removeCache(CommonCacheModule.CP_JS_API_TICKET_EXPIRES_TIME,
                "CP_JS_API_TICKET_EXPIRES_TIME_" + getCorpId() + "_" + getAppKey());
    }

    @Override
    public void updateJsapiTicket(String jsapiTicket, int expiresInSeconds) {
        this.setJsapiTicket(jsapiTicket);
        // Same 200-second early margin as the access token, applied to the ticket's lifetime.
        this.setJsapiTicketExpiresTime(System.currentTimeMillis() + (expiresInSeconds - 200) * 1000L);
    }
}
