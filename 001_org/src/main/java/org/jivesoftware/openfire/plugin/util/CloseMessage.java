/*
 * Body of the message that tells a client its session is closed by the server (kicked offline).
 */
package org.jivesoftware.openfire.plugin.util;

import com.alibaba.fastjson.JSONObject;

public class CloseMessage {
    private final String reason;

    public CloseMessage(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        json.put("objectName", "FW:CloseMsg");
        json.put("content", reason);
        return json.toJSONString();
    }
}
