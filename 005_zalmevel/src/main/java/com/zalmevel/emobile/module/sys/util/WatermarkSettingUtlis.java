/*
 * Splits a stored watermark colour string into the form each client type expects.
 */
package com.zalmevel.emobile.module.sys.util;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 水印设置
 */
public class WatermarkSettingUtlis {

    /**
     * Expects 9 characters such as "#FF000080": characters 1-6 are the colour and the last two the
     * pellucidity value. Types 3 and 6 get "#80FF0000", type 2 gets "#FF0000" and "80", and other
     * types or lengths get two nulls.
     */
    public static String[] watermarkFontColorPellucidity(Integer clientType, String fontColorPellucidity) {
        String returnVal = (String) StringUtils.defaultIfBlank(fontColorPellucidity, "");
        String[] fp = new String[2];
        if (returnVal.length() != 9 || 4 == clientType || 1 == clientType) {
            return fp;
        }
        String fontColor = returnVal.substring(1, 7);
        String pellucidity = returnVal.substring(7);
        if (3 == clientType) {
            fp[0] = "#" + pellucidity + fontColor;
        }
        if (6 == clientType) {
            fp[0] = "#" + pellucidity + fontColor;
        } else if (2 == clientType) {
            fp[0] = "#" + fontColor;
            fp[1] = pellucidity;
        }
        return fp;
    }

}
