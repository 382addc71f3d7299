/*
 * Body of a group action notice: action code, acting user and the action's extension (user list,
 * new name, ...), as JSON.
 */
package org.jivesoftware.openfire.plugin.bean;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.openfire.plugin.util.ActionType;

public class ActionMessage {
    private final int code;
    private final String uid;
    private final String extension;

    public ActionMessage(int code, String uid, String extension) {
        this.code = code;
        this.uid = uid;
        this.extension = extension;
    }

    public ActionMessage(ActionType actionType, String uid, String extension) {
        this(actionType.getCode(), uid, extension);
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("uid", uid);
        json.put("extension", extension);
        return json.toJSONString();
    }
}
