/*
 * Group actions announced to a group by an ActionMessage, with their codes.
 */
package org.jivesoftware.openfire.plugin.util;

public enum ActionType {
    ActionInviteUser(1),
    ActionDeleteUser(2),
    ActionRenameGroup(3);

    private final int code;

    ActionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
