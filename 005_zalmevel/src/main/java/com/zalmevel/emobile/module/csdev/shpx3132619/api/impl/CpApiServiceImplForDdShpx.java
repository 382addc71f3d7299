/*
 * Exchanges a temporary DingTalk auth code for a user identity through a UAS gateway.
 * oauth2GetUserInfo first obtains an application token from getToken, which caches it class-wide,
 * then sends a signed and AES-encrypted request that carries that token as a header. On success it
 * caches the user's UAS accessToken per corp and user and returns the user and device ids. Every
 * failure becomes a CpErrorException with code -100. All settings come from the module properties
 * file read through getProperties.
 */
package com.zalmevel.emobile.module.csdev.shpx3132619.api.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalmevel.emobile.common.util.PropertiesUtils;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.cp.api.config.CpConfigStorage;
import com.zalmevel.emobile.module.cp.api.error.CpError;
import com.zalmevel.emobile.module.cp.api.error.CpErrorException;
import com.zalmevel.emobile.module.cp.api.impl.CpApiServiceImplForDd;
import com.zalmevel.emobile.module.csdev.shpx3132619.util.EncodeUtils;
import com.zalmevel.emobile.plugin.httpclient.HttpClientUtils;
import com.zalmevel.sdk.dingtalk.util.json.GsonHelper;

import java.security.Security;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;

public class CpApiServiceImplForDdShpx extends CpApiServiceImplForDd {
    private static final Logger logger = LoggerFactory.getLogger(CpApiServiceImplForDdShpx.class);
    static {
        // Runs once when the class loads and registers the provider for the whole JVM, before any
        // instance can sign or encrypt.
        Security.addProvider(new BouncyCastleProvider());
    }
    /**
     * Paths appended to the configured uasUrl: TOKEN fetches the application token and OAUTH
     * exchanges the auth code.
     */
    private static final String TOKEN="/bf-portal/des/oauth/token";
    private static final String OAUTH="/bf-portal/des/60400020";
    /**
     * Instantiates a new Cp api service impl.
     *
     * @param configStorage the config storage
     */
    public CpApiServiceImplForDdShpx(CpConfigStorage configStorage) {
        super(configStorage);
    }

    @Override
    public String[] oauth2GetUserInfo(String code) throws CpErrorException {
        String uasUrl = null;
        // Every branch that does not return assigns error, so the single throw after the try
        // always has a value.
        CpError error;
        try {
            String token=this.getToken();
            PropertiesConfiguration properties=this.getProperties();
            uasUrl = properties.getString("emobile.cp.csdev.shpx3132619.uasUrl");
            String privateKeyString=properties.getString("emobile.cp.csdev.shpx3132619.privateKeyString");
            String aesKey=properties.getString("emobile.cp.csdev.shpx3132619.aesKey");
            String fromAppId=properties.getString("emobile.cp.csdev.shpx3132619.fromAppId");
            // requestId is a fresh UUID and timestamp is a 14-digit local time to the second; both
            // go into the signature.
            String requestId=UUID.randomUUID().toString();
            String timestamp= DateFormatUtils.format(new Date(),"yyyyMMddHHmmss");
            JsonObject jsonObject=new JsonObject();
            jsonObject.addProperty("tempAuthCode",code);
            jsonObject.addProperty("fromAppId",fromAppId);
            String requestBody=jsonObject.toString();
            logger.info("requestBody: {}",requestBody);
            // The signature covers requestId, timestamp and the plaintext JSON joined in that
            // order, so it must be computed before requestBody is replaced by its encrypted form;
            // swapping the two steps would sign the ciphertext instead.
            String signature=EncodeUtils.sha1RSASign(requestId+timestamp+requestBody,privateKeyString);
            requestBody=EncodeUtils.aesEncrypt(requestBody,aesKey);
            Map<String,Object> params = new HashMap<>();
            params.put("requestId",requestId);
            params.put("timestamp",timestamp);
            params.put("requestBody",requestBody);
            params.put("signature",signature);
            HttpHeaders headers = HttpClientUtils.getDefaultHeaders();
            headers.set("accessToken",token);
            // Sent as a POST with the four fields as parameters and the application token in the
            // accessToken header.
            String responseContent = HttpClientUtils.post(uasUrl+OAUTH, (Object) params, headers);
            // the response carries the user's accessToken, so only its size is logged
            logger.info("uas response received, length: {}", responseContent == null ? 0 : responseContent.length());
            if (StringUtils.isNotBlank(responseContent)) {
                JsonElement tmpJsonElement = JsonParser.parseString(responseContent);
                JsonObject jo = tmpJsonElement.getAsJsonObject();
                // Only code 0 counts as success; a missing data object makes the next line throw,
                // which the catch turns into the generic call-failure error.
                int responseCode = GsonHelper.getAsPrimitiveInt(jo.get("code"));
                if (responseCode == 0) {
                    JsonObject data = jo.get("data").getAsJsonObject();
                    String userId = GsonHelper.getString(data, "dingTalkUserId");
                    String deviceId = GsonHelper.getString(data, "deviceId");
                    String accessToken = GsonHelper.getString(data, "accessToken");
                    if (StringUtils.isAnyBlank(userId, deviceId, accessToken)) {
                        error = CpError.builder().errorCode(-100).errorMsg(
                                "UAS接口返回缺少参数: userId,deviceId,accessToken不能为空,{userId=" + userId + ",deviceId=" + deviceId +
                                        ",accessToken=" + accessToken + "} ").build();
                    } else {
                        String corpId=configStorage.getCorpId();
                        // The key is corpId_userId and the lifetime is 7200 seconds, so a later
                        // lookup for the same user in the same corp finds the token for two hours.
                        CommonCacheUtils.makeCacheWithTimeout(
                                CommonCacheModule.SHPX3132619, corpId+"_"+userId, accessToken, 7200);//有效期2小时
                        return new String[] {userId, deviceId};
                    }
                } else {
                    error = CpError.builder().errorCode(-100)
                            .errorMsg("UAS接口地址【" + uasUrl + "】返回数据code错误：" + responseContent).build();
                }
            } else {
                error = CpError.builder().errorCode(-100).errorMsg("UAS接口地址【" + uasUrl + "】返回数据为空。").build();
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            error = CpError.builder().errorCode(-100).errorMsg("UAS接口地址【" + uasUrl + "】调用异常。").build();
        }
        throw new CpErrorException(error);
    }

    /**
     * Fetches a new token only when the cache is blank; the second read inside the class-level
     * lock stops concurrent callers from each requesting one. HTTP and parse exceptions propagate
     * to the caller.
     */
    private String getToken() throws Exception{
        final String TOKEN_CACHE_KEY = "token";
        String token= (String)CommonCacheUtils.getCache(CommonCacheModule.SHPX3132619,TOKEN_CACHE_KEY);
        if(StringUtils.isBlank(token)){
            synchronized (CpApiServiceImplForDdShpx.class) {
                token= (String)CommonCacheUtils.getCache(CommonCacheModule.SHPX3132619,TOKEN_CACHE_KEY);
                if(StringUtils.isBlank(token)) {
                    PropertiesConfiguration properties = this.getProperties();
                    String uasUrl = properties.getString("emobile.cp.csdev.shpx3132619.uasUrl");
                    String appId = properties.getString("emobile.cp.csdev.shpx3132619.appId");
                    String appSecret = properties.getString("emobile.cp.csdev.shpx3132619.appSecret");
                    Map<String, String> params = new HashMap<>();
                    params.put("appId", appId);
                    params.put("appSecret", appSecret);
                    String responseContent = HttpClientUtils.post(uasUrl + TOKEN,
                            (Object) params);
                    JsonElement tmpJsonElement = JsonParser.parseString(responseContent);
                    // Expects the response to hold a data object with token and expires_in; a
                    // missing data object throws.
                    JsonObject jo =tmpJsonElement.getAsJsonObject().get("data").getAsJsonObject();
                    token = GsonHelper.getAsString(jo.get("token"));
                    int expiresIn = GsonHelper.getAsPrimitiveInt(jo.get("expires_in"));
                    if (StringUtils.isNotBlank(token)) {
                        // The token is cached for 200 seconds less than the server lifetime, so
                        // expires_in 7200 is cached for 7000 and the cached copy lapses first. A
                        // blank token is returned without caching, and the next call tries again.
                        CommonCacheUtils.makeCacheWithTimeout(
                                CommonCacheModule.SHPX3132619, TOKEN_CACHE_KEY, token, expiresIn - 200);
                    }
                }
            }
        }
        return token;
    }

    private PropertiesConfiguration getProperties(){
        return PropertiesUtils.getProperties("csdev/shpx3132619/shpx3132619.properties");
    }
}
