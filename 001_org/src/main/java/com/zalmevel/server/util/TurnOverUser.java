/*
 * One saved group role of a user who left (ofturnover row): group, admin flag, manager flag.
 */
package com.zalmevel.server.util;

public class TurnOverUser {
    private String groupId;
    private String isAdmin;
    private String isManager;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getIsManager() {
        return isManager;
    }

    public void setIsManager(String isManager) {
        this.isManager = isManager;
    }
}
