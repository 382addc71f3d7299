/*
 * Identifiers of this server, set by ServerPlugin at start: the UDID suffix of user names, the
 * system CID and the server secret.
 */
package com.zalmevel.util;

public class ServerInfo {
    public static String SYSTEM_UDID = "";
    public static String SYSTEM_CID = "";
    public static String SYSTEM_SECRET = "";
}
