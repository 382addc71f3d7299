/*
 * Group chat create and update calls built as JsonObject bodies and posted through DdService; the
 * package-level toArray helper is also used by the attendance service to turn id lists into JSON
 * arrays.
 */
package com.zalmevel.sdk.dingtalk.api.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalmevel.sdk.dingtalk.api.DdChatService;
import com.zalmevel.sdk.dingtalk.api.DdService;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 群接口实现
 */
public class DdChatServiceImpl implements DdChatService {

    private final DdService mainService;

    public DdChatServiceImpl(DdService mainService) {
        this.mainService = mainService;
    }

    @Override
    public String chatCreate(String name, String ownerId, List<String> userIdArr) throws DdErrorException {
        JsonObject params = new JsonObject();
        params.addProperty("name", name);
        params.addProperty("owner", ownerId);
        params.add("useridlist", toArray(userIdArr));
        String responseContent = this.mainService.post("https://oapi.dingtalk.com/chat/create", params.toString());
        // Returns the chatid of the new group; a response without it fails with a
        // NullPointerException.
        return JsonParser.parseString(responseContent).getAsJsonObject().get("chatid").getAsString();
    }

    @Override
    public void updateCreate(String chatId, String name, List<String> userIdToAdd, String userIdToDel) throws DdErrorException {
        JsonObject params = new JsonObject();
        params.addProperty("chatid", chatId);
        // Only changes that are given go into the update body: a blank name, a null or empty add
        // list and a blank delete string are left out.
        if (StringUtils.isNotBlank(name)) {
            params.addProperty("name", name);
        }
        if (userIdToAdd != null && !userIdToAdd.isEmpty()) {
            params.add("add_useridlist", toArray(userIdToAdd));
        }
        if (StringUtils.isNotBlank(userIdToDel)) {
            JsonArray del = new JsonArray();
            // The delete ids come as one comma-separated string, e.g. "u1, u2" becomes ["u1","u2"]
            // after trimming.
            for (String userId : userIdToDel.split(",")) {
                del.add(userId.trim());
            }
            params.add("del_useridlist", del);
        }
        // The response body is ignored.
        this.mainService.post("https://oapi.dingtalk.com/chat/update", params.toString());
    }

    /**
     * Copies list elements in order; a null list yields an empty array, and null elements become
     * JSON nulls.
     */
    static JsonArray toArray(List<String> list) {
        JsonArray array = new JsonArray();
        if (list != null) {
            list.forEach(array::add);
        }
        return array;
    }
}
