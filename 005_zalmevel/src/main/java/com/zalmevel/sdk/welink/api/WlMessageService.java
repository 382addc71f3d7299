/*
 * Declares WeLink message operations: card messages go through a typed bean, while to-do creation
 * and deletion take raw JsonObject parameters and return the unparsed reply text.
 */
package com.zalmevel.sdk.welink.api;

import com.google.gson.JsonObject;
import com.zalmevel.sdk.welink.bean.message.WlMessage;
import com.zalmevel.sdk.welink.bean.message.WlMessageSendResult;
import com.zalmevel.sdk.welink.error.WlErrorException;

public interface WlMessageService {
	/**
	 * 发送普通WeLink消息
	 * 
	 * @param message
	 * @return
	 * @throws WlErrorException
	 */
    WlMessageSendResult messageSend(WlMessage message) throws WlErrorException;


	/**
	 * 发送待办消息
	 * 
	 * 
	 * @return
	 * @throws WlErrorException
	 */
    String sendToDoMsg(JsonObject params) throws WlErrorException;

	/**
	 * 删除待办消息
	 * 
	 * 
	 * @return
	 * @throws WlErrorException
	 */
    String deleteToDoMsg(JsonObject params) throws WlErrorException;
}
