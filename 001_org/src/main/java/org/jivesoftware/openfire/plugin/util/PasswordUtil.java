/*
 * Random passwords of lowercase letters and digits (the login token form TokenCacheUtil checks).
 */
package org.jivesoftware.openfire.plugin.util;

import java.security.SecureRandom;

public class PasswordUtil {

    private static final SecureRandom random = new SecureRandom();
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    public static String genRandomNum(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
