/*
 * Timer task that syncs the users of HrmResource into the server (ServerPlugin.initUsersMethod).
 */
package org.jivesoftware.openfire.plugin.util;

import java.util.TimerTask;

import org.jivesoftware.openfire.plugin.servlet.ServerPlugin;

public class SyncUsersTimerTask extends TimerTask {

    @Override
    public void run() {
        ServerPlugin.serverPlugin.initUsersMethod();
    }
}
