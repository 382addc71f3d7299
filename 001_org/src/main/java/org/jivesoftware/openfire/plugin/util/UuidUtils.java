/*
 * Random UUIDs without dashes.
 */
package org.jivesoftware.openfire.plugin.util;

import java.util.UUID;

public class UuidUtils {

    /**
     * Drops the four dashes of the standard form, leaving 32 hexadecimal characters.
     */
    public static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
