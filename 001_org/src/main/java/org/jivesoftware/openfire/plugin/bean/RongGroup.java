/*
 * A group of the old group table (social_allgroupinfos) with member user names.
 */
package org.jivesoftware.openfire.plugin.bean;

import java.util.ArrayList;
import java.util.List;

public class RongGroup {
    public String groupid;
    public String groupname;
    public String adminuserid;
    public List<String> members = new ArrayList<String>();
}
