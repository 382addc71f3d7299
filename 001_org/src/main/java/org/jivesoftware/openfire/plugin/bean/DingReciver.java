/*
 * One receiver of a ding.
 */
package org.jivesoftware.openfire.plugin.bean;

/**
 * Holds only the receiver's user id, which stays null until setUserid is called.
 */
public class DingReciver {
    private String userid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
