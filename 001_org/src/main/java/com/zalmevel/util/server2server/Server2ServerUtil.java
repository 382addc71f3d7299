/*
 * Which server a user belongs to. User names are <userid>|<UDID of the user's server>; a user is
 * current when the UDID is this server's (ServerInfo.SYSTEM_UDID) or there is none. The address of
 * another server is the server property server2server.url.<UDID>.
 */
package com.zalmevel.util.server2server;

import com.zalmevel.util.ServerInfo;

import org.jivesoftware.util.JiveGlobals;

public class Server2ServerUtil {

    public static boolean isUserCurrent(String username) {
        String udid = getUdid(username);
        return udid == null || udid.equalsIgnoreCase(ServerInfo.SYSTEM_UDID);
    }

    public static String getServerUrl(String username) {
        String udid = getUdid(username);
        return udid == null ? null : JiveGlobals.getProperty("server2server.url." + udid.toLowerCase());
    }

    private static String getUdid(String username) {
        int i = username == null ? -1 : username.indexOf("|");
        return i < 0 ? null : username.substring(i + 1);
    }
}
