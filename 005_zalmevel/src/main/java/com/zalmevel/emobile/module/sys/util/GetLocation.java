/*
 * Turns a longitude/latitude pair into a formatted address by calling the reverse-geocoding
 * endpoint of the map service whose base URL and key come from BaseSettingUtils. The static method
 * builds the query string, sends the request, reads the whole JSON reply and takes
 * regeocode.formatted_address. It returns null when no key is configured or any step fails.
 */
package com.zalmevel.emobile.module.sys.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.core.util.BaseSettingUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetLocation {
    protected static Logger logger = LoggerFactory.getLogger(GetLocation.class);
    
    /**
     * 根据经纬度获取地址信息
     * @param log
     * @param lat
     * @return
     */
    public static String getAddressStr(String log ,String lat) {
        // With no configured key, the remote call is skipped and null is returned.
        String key =  BaseSettingUtils.getGAODEMapKey();
        if(StringUtils.isBlank(key)) {
            logger.info("个人申请的高德地图key为空，不根据经纬度获取地址信息");
            return null;
        }
        /*--高德地图--*/
        String parameters = "?key=" + key;  // 高德地图key
        // Values are appended without URL encoding, so log and lat must already be plain numeric
        // text, with longitude first.
        parameters = parameters + "&location=" + log + "," + lat;//经度在前，纬度在后        
        parameters = parameters + "&extensions=true" ;      
        parameters = parameters + "&radius=10" ;
        parameters = parameters + "&batch=false" ;
        parameters = parameters + "&roadlevel=0" ;
        String urlString = BaseSettingUtils.getGAODEMapUrl() + "/v3/geocode/regeo" + parameters;
        
        StringBuilder  res= new StringBuilder();
        String result = "";
        try {
            URL url = new URL(urlString);
            // 打开连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Reading the body performs the request. The reply is decoded as UTF-8, and each line
            // is kept with a trailing newline.
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    res.append(line).append("\n");
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
            ObjectMapper mapper = new ObjectMapper();
            JsonNode json = mapper.readValue(res.toString(), JsonNode.class);
            logger.info("json = "+json);
            // If the reply has no regeocode field, get returns null and the next call throws; the
            // catch turns that into a null result.
            JsonNode subJson = json.get("regeocode");
            result = subJson.get("formatted_address").asText();
        } catch (Exception e) {
            logger.error("获取地址信息异常" + e.getMessage(), e);
            return null;
        }
        
        logger.debug("通过API获取到具体位置:" + res);
        return result;
    }
}
