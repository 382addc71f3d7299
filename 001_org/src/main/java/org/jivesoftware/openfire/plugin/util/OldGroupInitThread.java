/*
 * Moves the groups of the old group table (social_allgroupinfos) into server groups: each one is
 * recreated with its members and creator as admin.
 */
package org.jivesoftware.openfire.plugin.util;

import java.util.List;

import org.jivesoftware.openfire.plugin.bean.RongGroup;
import org.jivesoftware.openfire.plugin.servlet.ServerPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OldGroupInitThread extends Thread {

    private static final Logger Log = LoggerFactory.getLogger(OldGroupInitThread.class);
    private final int count;

    public OldGroupInitThread(int count) {
        this.count = count;
    }

    @Override
    public void run() {
        ServerPlugin sp = ServerPlugin.serverPlugin;
        List<RongGroup> groups = sp.getOldGroups();
        for (RongGroup group : groups) {
            sp.recreateGroup(group.groupid, group.groupname, group.members, group.adminuserid);
        }
        Log.info("OldGroupInitThread done, old group count:{}, recreated:{}", count, groups.size());
    }
}
