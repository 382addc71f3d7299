/*
 * Declares the OAuth2 flow. A caller first builds the authorization URL to send the user to, then
 * exchanges the returned code for user information as a String array. Building the URL declares no
 * checked exception, while the code exchange declares DdErrorException. One builder overload takes
 * an explicit redirect URI, and one exchange overload takes an agent id.
 */
package com.zalmevel.sdk.dingtalk.api;

import com.zalmevel.sdk.dingtalk.error.DdErrorException;

public interface DdOAuth2Service {

    /**
     * 构造跳转到钉钉的url.
     *
     * @param state 如果需要在授权后要返回的数据，可以填写在这里，最长128字节. 可为空字符串
     * @return String
     **/
    String buildAuthorizationUrl(String state);

    /**
     * 构造跳转到钉钉的url.
     * <p>
     * 如果不想用配置文件的二维码设置，则调用这个方法自己构造跳转的url
     * </p>
     *
     * @param redirectUri 授权后要跳转的链接, 需要对链接进行urlEncode编码
     * @param state       如果需要在授权后要返回的数据，可以填写在这里，最长128字节. 可为空字符串
     * @return String
     **/
    String buildAuthorizationUrl(String redirectUri, String state);

    /**
     * 通过code获取用户信息.
     *
     * @param code 授权code
     * @return java.lang.String[]
     **/
    String[] getUserInfo(String code) throws DdErrorException;

    /**
     * 根据code获取成员信息
     *
     * @param agentId 钉钉企业应用id
     * @param code 授权code
     * @return java.lang.String[]
     **/
    String[] getUserInfo(Integer agentId, String code) throws DdErrorException;
}
