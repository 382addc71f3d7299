/*
 * Generates 16-character random strings of letters and digits, using one shared SecureRandom.
 */
package com.zalmevel.sdk.welink.util;

import java.security.SecureRandom;

/**
 * 随机字符串
 */
public class RandomUtils {

    private static final String RANDOM_STR = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 16 位随机字符串
     */
    public static String getRandomStr() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // Each character is drawn uniformly from the 62 in RANDOM_STR, giving 62^16 possible
            // strings.
            sb.append(RANDOM_STR.charAt(RANDOM.nextInt(RANDOM_STR.length())));
        }
        return sb.toString();
    }
}
