/*
 * Builds the JSON body for creating and delivering an interactive card by hand with Gson's
 * JsonObject instead of reflection, so the keys and nesting come from toJson, not from field
 * names. The imGroup flag selects which pair of space and deliver models is added.
 */
package com.zalmevel.emobile.module.cp.api.bean.message;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Map;

/**
 * Description:钉钉互动卡片（创建并投放卡片），投放到群聊（openSpaceId 为 dtv1.card//IM_GROUP.xxx）或机器人单聊
 */
public class CpDdInteractiveCardMessage implements Serializable {
    private static final long serialVersionUID = -2542658021361429313L;

    private String cardTemplateId;
    /**
     * 外部卡片实例ID，更新时用
     */
    private String outTrackId;
    private String callbackRouteKey;
    private String openSpaceId;
    private String robotCode;
    /**
     * true 投放到群聊，false 投放到机器人单聊
     */
    private boolean imGroup;
    /**
     * Values are strings only, since each entry is added with addProperty(String, String).
     */
    private Map<String, String> cardParamMap;

    public String getCardTemplateId() {
        return cardTemplateId;
    }

    public void setCardTemplateId(String cardTemplateId) {
        this.cardTemplateId = cardTemplateId;
    }

    public String getOutTrackId() {
        return outTrackId;
    }

    public void setOutTrackId(String outTrackId) {
        this.outTrackId = outTrackId;
    }

    public String getCallbackRouteKey() {
        return callbackRouteKey;
    }

    public void setCallbackRouteKey(String callbackRouteKey) {
        this.callbackRouteKey = callbackRouteKey;
    }

    public String getOpenSpaceId() {
        return openSpaceId;
    }

    public void setOpenSpaceId(String openSpaceId) {
        this.openSpaceId = openSpaceId;
    }

    public String getRobotCode() {
        return robotCode;
    }

    public void setRobotCode(String robotCode) {
        this.robotCode = robotCode;
    }

    public boolean isImGroup() {
        return imGroup;
    }

    public void setImGroup(boolean imGroup) {
        this.imGroup = imGroup;
    }

    public Map<String, String> getCardParamMap() {
        return cardParamMap;
    }

    public void setCardParamMap(Map<String, String> cardParamMap) {
        this.cardParamMap = cardParamMap;
    }
    /**
     * cardTemplateId, outTrackId and openSpaceId are always written, even when null, while
     * callbackRouteKey is added only when set.
     */
    public String toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("cardTemplateId", this.cardTemplateId);
        json.addProperty("outTrackId", this.outTrackId);
        if (this.callbackRouteKey != null) {
            json.addProperty("callbackRouteKey", this.callbackRouteKey);
        }
        // Entries are copied in the map's iteration order; a cardParamMap of {"title":"Hi"} gives
        // "cardData":{"cardParamMap":{"title":"Hi"}}, and a null map gives an empty object.
        JsonObject paramMap = new JsonObject();
        if (this.cardParamMap != null) {
            this.cardParamMap.forEach(paramMap::addProperty);
        }
        JsonObject cardData = new JsonObject();
        cardData.add("cardParamMap", paramMap);
        json.add("cardData", cardData);
        json.addProperty("openSpaceId", this.openSpaceId);
        // The deliver object is used by both branches and always holds robotCode.
        JsonObject deliver = new JsonObject();
        deliver.addProperty("robotCode", this.robotCode);
        // With imGroup true this adds an empty imGroupOpenSpaceModel and an
        // imGroupOpenDeliverModel of {"robotCode":...}; with false, the deliver object also gets
        // spaceType IM_ROBOT and goes under the imRobot keys instead.
        if (this.imGroup) {
            json.add("imGroupOpenSpaceModel", new JsonObject());
            json.add("imGroupOpenDeliverModel", deliver);
        } else {
            deliver.addProperty("spaceType", "IM_ROBOT");
            json.add("imRobotOpenSpaceModel", new JsonObject());
            json.add("imRobotOpenDeliverModel", deliver);
        }
        return json.toString();
    }
}
