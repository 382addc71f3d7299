/*
 * Random strings of lowercase letters.
 */
package org.jivesoftware.openfire.plugin.util;

import java.security.SecureRandom;

public class WeaverStringUtil {

    private static final SecureRandom random = new SecureRandom();

    /**
     * Each character is 'a' plus a random value 0–25, so only a–z. A len of 0 gives "", and a
     * negative len makes the StringBuilder constructor throw.
     */
    public static String getRandomLowercase(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append((char) ('a' + random.nextInt(26)));
        }
        return sb.toString();
    }
}
