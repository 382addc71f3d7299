/*
 * Stores the inherited config's access token, jsapi ticket and their expiry times in shared cache
 * modules instead of instance fields. The token key appends appKey after an underscore when appKey
 * is non-null, while the expiry and ticket keys use appKey, or corpId when appKey is blank. Each
 * value therefore has its own key shape, and a getter and its setter must build identical keys.
 * The access token's stored expiry is set 900 seconds early and the jsapi ticket's 200 seconds
 * early.
 */
package com.zalmevel.emobile.module.cp.api.config;

import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.sdk.feishu.bean.FsAccessToken;
import com.zalmevel.sdk.feishu.config.FsInMemoryConfigStorage;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @Description:CP缓存实现-基于缓存管理的飞书参数实现
 */
public class CpInCacheConfigStorageForFs extends FsInMemoryConfigStorage {

	private static final long serialVersionUID = -8022879265201313474L;

	private static final Logger log = LoggerFactory.getLogger(CpInCacheConfigStorageForFs.class);

    @Override
    public String getAccessToken() {

        // Example: corpId "c1" and appKey "k" give "CP_ACCESS_TOKEN_c1_k"; a null appKey gives
        // "CP_ACCESS_TOKEN_c1", while an empty appKey still adds the underscore, giving
        // "CP_ACCESS_TOKEN_c1_".
        String key = "CP_ACCESS_TOKEN_" + this.getCorpId()
            + (this.getAppKey() != null ? "_" + this.getAppKey() : "");

        String token = CommonCacheUtils.getCache(CommonCacheModule.CP_ACCESS_TOKEN, key);
        return token;
    }

    @Override
    public void setAccessToken(String accessToken) {
        String key = "CP_ACCESS_TOKEN_" + this.getCorpId()
            + (this.getAppKey() != null ? "_" + this.getAppKey() : "");
        CommonCacheUtils.makeCache(CommonCacheModule.CP_ACCESS_TOKEN, key, accessToken);
    }

    @Override
    public long getExpiresTime() {
        // There is no separator between corpId and the suffix: corpId "c1" and appKey "k" give
        // "CP_ACCESS_TOKEN_EXPIRES_TIME_c1k", and a blank appKey gives
        // "CP_ACCESS_TOKEN_EXPIRES_TIME_c1c1". setExpiresTime must build the same key.
        String key = "CP_ACCESS_TOKEN_EXPIRES_TIME_" + this.getCorpId()
            + (StringUtils.isBlank(this.getAppKey()) ? this.getCorpId() : this.getAppKey());
        Long expiresTime = CommonCacheUtils.getCache(CommonCacheModule.CP_ACCESS_TOKEN_EXPIRES_TIME, key);
        // A missing entry reads as 0L, which isAccessTokenExpired treats as expired.
        return null == expiresTime ? 0L : expiresTime;
    }

    @Override
    public void setExpiresTime(long expiresTime) {
        String key = "CP_ACCESS_TOKEN_EXPIRES_TIME_" + this.getCorpId()
            + (StringUtils.isBlank(this.getAppKey()) ? this.getCorpId() : this.getAppKey());
        CommonCacheUtils.makeCache(CommonCacheModule.CP_ACCESS_TOKEN_EXPIRES_TIME, key, expiresTime);
    }


    @Override
    public boolean isAccessTokenExpired() {
        // Logs the current time so it can be compared with the expiry logged in updateAccessToken.
        log.debug("飞书token--debug: 判断是否过期，System.time:{}", System.currentTimeMillis());
        if (this.getExpiresTime() == 0) {
            return true;
        }

        return System.currentTimeMillis() > this.getExpiresTime();
    }

    @Override
    public void expireAccessToken() {
        //过期
        CommonCacheUtils.removeCache(CommonCacheModule.CP_ACCESS_TOKEN_EXPIRES_TIME,
                "CP_ACCESS_TOKEN_EXPIRES_TIME_" + (StringUtils.isBlank(this.getAppKey()) ? this.getCorpId() : this.getAppKey()));
        CommonCacheUtils.removeCache(CommonCacheModule.CP_ACCESS_TOKEN_EXPIRES_TIME,
                "CP_ACCESS_TOKEN_EXPIRES_TIME_" + this.getCorpId() + (StringUtils.isBlank(this.getAppKey()) ? this.getCorpId() :
                        this.getAppKey()));
        //清除
        CommonCacheUtils.removeCache(CommonCacheModule.CP_ACCESS_TOKEN,"CP_ACCESS_TOKEN_" + this.getCorpId() + (this.getAppKey() != null ? "_" + this.getAppKey() : ""));
    }


    @Override
    public void updateAccessToken(FsAccessToken accessToken) {
        // Delegates with getExpiresIn taken as a count of seconds.
        updateAccessToken(accessToken.getAccessToken(), accessToken.getExpiresIn());
    }


    /**
     * Example: expiresInSeconds 7200 at time t stores t + 6,300,000 ms, so the token is reported
     * expired 15 minutes early; a lifetime of 900 s or less stores a time at or before now, and
     * the token counts as expired at once.
     */
    @Override
    public void updateAccessToken(String accessToken, int expiresInSeconds) {
        this.setAccessToken(accessToken);
        // 预留900秒的时间
        long expiresTime = System.currentTimeMillis() + (expiresInSeconds - 900) * 1000L;
        // Logs the computed expiry in epoch milliseconds, not the remaining time.
        log.debug("飞书token--debug: 更新accesstoken，过期时间:System.currentTimeMillis:{}", expiresTime);
        this.setExpiresTime(expiresTime);
    }

    @Override
    public String getJsapiTicket() {
        // The key uses appKey alone, falling back to corpId when appKey is blank: appKey "k" gives
        // "CP_JS_API_TICKET_k", and a blank appKey with corpId "c1" gives "CP_JS_API_TICKET_c1".
        return CommonCacheUtils.getCache(CommonCacheModule.CP_JS_API_TICKET, "CP_JS_API_TICKET_" + (StringUtils.isBlank(this.getAppKey()) ? this.getCorpId() : this.getAppKey()));
    }

    @Override
    public void setJsapiTicket(String jsapiTicket) {
        CommonCacheUtils.makeCache(CommonCacheModule.CP_JS_API_TICKET, "CP_JS_API_TICKET_" + (StringUtils.isBlank(this.getAppKey()) ? this.getCorpId() : this.getAppKey()),
                jsapiTicket);
    }

    @Override
    public long getJsapiTicketExpiresTime() {
        // A missing entry reads as 0L, which isJsapiTicketExpired treats as expired.
        Long jsapiTicketExpiresTime = CommonCacheUtils.getCache(CommonCacheModule.CP_JS_API_TICKET_EXPIRES_TIME, "CP_JS_API_TICKET_EXPIRES_TIME_" + (StringUtils.isBlank(this.getAppKey()) ? this.getCorpId() : this.getAppKey()));
        return null == jsapiTicketExpiresTime ? 0L : jsapiTicketExpiresTime;
    }

    @Override
    public void setJsapiTicketExpiresTime(long jsapiTicketExpiresTime) {
        CommonCacheUtils.makeCache(CommonCacheModule.CP_JS_API_TICKET_EXPIRES_TIME, "CP_JS_API_TICKET_EXPIRES_TIME_" + (StringUtils.isBlank(this.getAppKey()) ? this.getCorpId() : this.getAppKey()),
                jsapiTicketExpiresTime);
    }

    @Override
    public boolean isJsapiTicketExpired() {
        if (this.getJsapiTicketExpiresTime() == 0) {
            return true;
        }

        return System.currentTimeMillis() > this.getJsapiTicketExpiresTime();
    }

    /**
     * Removes only the expiry entry and leaves the ticket string cached; getJsapiTicketExpiresTime
     * then reads 0, so isJsapiTicketExpired reports true.
     */
    @Override
    public void expireJsapiTicket() {
        //删过期标记
        CommonCacheUtils.removeCache(CommonCacheModule.CP_JS_API_TICKET_EXPIRES_TIME,
                "CP_JS_API_TICKET_EXPIRES_TIME_" + (StringUtils.isBlank(this.getAppKey()) ? this.getCorpId() : this.getAppKey()));
    }

    @Override
    public void updateJsapiTicket(String jsapiTicket, int expiresInSeconds) {
        this.setJsapiTicket(jsapiTicket);
        // Uses a 200-second early margin, not the 900 seconds applied to the access token.
        this.setJsapiTicketExpiresTime(System.currentTimeMillis() + (expiresInSeconds - 200) * 1000L);
    }
}
