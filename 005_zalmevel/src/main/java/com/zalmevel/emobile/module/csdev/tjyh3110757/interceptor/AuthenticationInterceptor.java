/*
 * Guards configured URL patterns with a cookie signature check before a request reaches its
 * handler. preHandle lets through anything that is not GET or POST, or whose path matches no
 * configured pattern. It also lets through requests whose access token resolves to client type 1
 * or 4, and those whose client version is below a configured threshold. All other requests need
 * MdToken and currentDateTime cookies, where MdToken equals the MD5 hex of the system id, the
 * password and currentDateTime joined together. Each accepted MdToken, path and access token
 * combination is recorded in the default cache, so a repeat is rejected with error 50002.
 */
package com.zalmevel.emobile.module.csdev.tjyh3110757.interceptor;

import com.zalmevel.emobile.common.util.RegexUtil;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.csdev.tjyh3110757.config.AuthUtil;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserTokenEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseUserTokenService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.AsyncHandlerInterceptor;

@Component
public class AuthenticationInterceptor implements AsyncHandlerInterceptor {
    private Logger logger = LoggerFactory.getLogger(AuthenticationInterceptor.class);

    @Autowired
    private SysBaseUserTokenService sysBaseUserTokenService;

    /**
     * Every path returns true. A request is rejected only by throwing the exception from
     * ErrcodeUtil.getEx(50002), so this method never returns false.
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        String method = request.getMethod();
        // 只处理POST 和GET 方法
        if(!(HttpMethod.POST.matches(method)||HttpMethod.GET.matches(method))){
            return true;
        }
        //获取拦截的URL
        String authUrls = AuthUtil.getAuthUrl();
        // A blank setting turns the check off. Otherwise the setting is a comma-separated list of
        // patterns, tried in order until one matches. Entries are not trimmed, so a space after a
        // comma becomes part of the next pattern.
        if(StringUtils.isNotBlank(authUrls)){
            String path = request.getRequestURI();

            String[] authUrlsarry = authUrls.split(",");
            boolean flag = false;
            for (String pattern : authUrlsarry) {
                if (isPathMatch(path, pattern)) {
                    flag= true;
                    break;
                }
            }

            if(flag){

                // 客户端类型为1或4的请求直接放行
                String accesstoken = sysBaseUserTokenService.getAccessToken(request);
                SysBaseUserTokenEntity token = null;
                if(StringUtils.isNotBlank(accesstoken)){
                    // If the token lookup fails, the error is logged and the request is treated as
                    // having no token, so it falls through to the cookie check.
                    try {
                        token = sysBaseUserTokenService.queryByToken(accesstoken);
                    } catch (Exception e) {
                        logger.error(e.getMessage(),e);
                    }
                    if(token!=null&&(token.getClientType()==1 ||token.getClientType()==4)){
                        return true;
                    }
                }
                String currentDateTime ="";
                String MdToken = "";
                // When several cookies share a name, the last one read wins.
                Cookie[] cookies = request.getCookies();
                if(cookies!=null){
                    for(Cookie cookie : cookies){
                        if("MdToken".equals(cookie.getName())){
                            MdToken = cookie.getValue();
                        }
                        if("currentDateTime".equals(cookie.getName())){
                            currentDateTime = cookie.getValue();
                        }
                    }
                }


                // 版本号取末尾8位数字，低于配置的最低版本号时放行
                if(token!=null){
                    // Runs only when a token was found. Without one, the version exemption is
                    // skipped and the signature is required.
                    String userAgent = WebUtils.getUserAgent(request);
                    int clientType = token.getClientType();
                    String clientVersion = WebUtils.getClientVersion(userAgent, clientType);
                    if(StringUtils.isBlank(clientVersion)){
                        return true;
                    }
                    // For example, "app_1.0_12345678" becomes "12345678". A value that does not
                    // end in eight digits is kept whole and must be all digits to be compared.
                    if(clientVersion.matches(".*\\d{8}$")){
                        clientVersion = clientVersion.replaceAll(".*(\\d{8})$", "$1");
                    }
                    logger.info("请求日志记录："+path+",版本号比较："+clientVersion);

                    if(RegexUtil.isDigits(clientVersion)){
                        long clientVersionInt = Long.parseLong(clientVersion);
                        String comVerStr = ConfigDataCacheUtil.getSysConfigData().get("emobile.tjyh.clientVersion");
                        // Used when the config key is missing or not numeric. For example, a
                        // client version of 12345678 against a threshold of 20000000 is let
                        // through.
                        long comVer = 20260915;
                        if(RegexUtil.isDigits(comVerStr)){
                            comVer = Long.parseLong(comVerStr);
                        }
                        logger.info("请求日志记录："+path+",版本号比较2："+clientVersionInt+","+(clientVersionInt<comVer));
                        if(clientVersionInt < comVer){
                            return true;
                        }
                    }

                }


                // Both cookies must be non-blank; a missing cookie counts as blank because both
                // values start as "".
                if(StringUtils.isBlank(MdToken)||StringUtils.isBlank(currentDateTime)){
                    // 不存在(返回错误)
                    logger.info("请求拒绝：path："+path+",请求头数据MdToken或者currentDateTime为空");
                    throw ErrcodeUtil.getEx(50002);
                }else{
                    // 按照一定算法进行签名
                    String sign = toMD5(AuthUtil.getSystemid()+AuthUtil.getPassword()+currentDateTime).toLowerCase();
                    if(!MdToken.equals(sign)){
                        //不相等（返回错误）
                        logger.info("请求拒绝：path："+path+",请求头数据MdToken和签名数据信息不匹配");
                        logger.info("coolie获取到的数据：MdToken:"+MdToken+",currentDateTime:"+currentDateTime);
                        throw ErrcodeUtil.getEx(50002);
                    }else{
                        // 同一签名+路径+认证token只允许使用一次，已存在则返回错误
                        String key = MdToken+path+accesstoken;
                        String value = CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, key);
                        if(StringUtils.isNotBlank(value)){
                            logger.info("请求拒绝：path："+path+",请求头数据MdToken,已经消费使用");
                            throw ErrcodeUtil.getEx(50002);
                        }
                        // The key is written only after the signature passes, so the first request
                        // succeeds and any later one with the same key is refused at the check
                        // above.
                        CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, key, System.currentTimeMillis()+"");
                    }
                }
            }
        }
        return true;
    }

    /**
     * 路径匹配
     * @param inputPath 输入路径
     * @param pattern 匹配模式 例如"/item/*"代表路径模式
     * @return 是否匹配
     */
    public static boolean isPathMatch(String inputPath, String pattern) {
        // 处理空值
        if (inputPath == null) inputPath = "";
        // Only a null or empty path matches here. "/" does not, because the leading slash is
        // stripped only after this check.
        if (pattern == null || pattern.isEmpty()) return inputPath.isEmpty();

        // 标准化路径（去除开头的"/"，避免影响匹配）
        if (inputPath.startsWith("/")) inputPath = inputPath.substring(1);
        if (pattern.startsWith("/")) pattern = pattern.substring(1);

        // 将通配符"*"转换为正则表达式的".*"，并确保整个路径匹配（添加"^"和"$"）
        String regex = "^" + pattern.replaceAll("\\*", ".*") + "$";
        return inputPath.matches(regex);
    }
    /**
     * Hashes the input's bytes in the platform default charset. Each byte is padded to two
     * lowercase hex digits, so the result is always 32 characters; byte 0x0a, for example, becomes
     * "0a".
     */
    public static String toMD5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] digest = md.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }
}
