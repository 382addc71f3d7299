/*
 * Stand-in for the XMPP server host's string helpers, as the plug-ins call them.
 */
package org.jivesoftware.util;

import java.security.SecureRandom;

public class StringUtils {

    private static final SecureRandom random = new SecureRandom();
    private static final char[] numbersAndLetters =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    public static String randomString(int length) {
        if (length < 1) {
            return null;
        }
        char[] buf = new char[length];
        for (int i = 0; i < length; i++) {
            buf[i] = numbersAndLetters[random.nextInt(numbersAndLetters.length)];
        }
        return new String(buf);
    }
}
