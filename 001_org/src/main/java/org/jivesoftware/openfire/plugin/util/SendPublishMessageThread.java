/*
 * Delivers one chat body to each user in a list, one message per recipient, pausing 100 ms after
 * every 200 sends. getMessage builds the message from the sender and resource. When the sender's
 * id is numeric or admin, it also replaces an existing extra.msg_id, so each recipient gets fresh
 * ids. For other senders, run copies one built message and only changes the recipient. A failure
 * to send to one recipient is logged and the loop continues.
 */
package org.jivesoftware.openfire.plugin.util;

import com.alibaba.fastjson2.JSONObject;

import java.util.List;
import java.util.UUID;

import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.plugin.action.MessageService;
import org.jivesoftware.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.JID;
import org.xmpp.packet.Message;

public class SendPublishMessageThread implements Runnable{
	private static final Logger Log = LoggerFactory.getLogger(SendPublishMessageThread.class);
	private List<String> tousers;
	private String content;
	private String fromUserId;
	private String XMPPDomain;
	private String resource;

	public SendPublishMessageThread(List<String> tousers, String content, String fromUserId, String resource) {
		this.XMPPDomain = XMPPServer.getInstance().getServerInfo().getXMPPDomain();
		this.tousers = tousers;
		this.content = content;
		this.fromUserId = fromUserId;
		this.resource = resource;
	}

	@Override
	public void run() {
		long startTime = System.currentTimeMillis();
		Message message = null;
		try {
			message = getMessage();
			MessageService ms = new MessageService();
			if(tousers != null  && tousers.size() > 0){
				for(int i=0;i<tousers.size();i++){
					// The pause happens before sends 200, 400 and so on, so a list of 450 users
					// pauses twice.
					if((i != 0) && ((i % 200) == 0 )){
						Log.info("SendPublishMessageThread,sendMessageNumber is {} ,and now thread sleep,msgid={}", i, message.getID());
						//每发送200条消息休眠100毫秒
						try {
							Thread.sleep(100);
						}
						catch (InterruptedException e) {
							Log.error("SendPublishMessageThread,sendMessageThread sleep msgid={}, error={},", message.getID(), e.getMessage());
							Thread.currentThread().interrupt();
							break;
						}
					}
					// A numeric or admin sender gets a newly built message for every recipient,
					// with a new stanza id; other senders get a copy of the previous message,
					// which keeps its stanza id.
					if(isNumber(conNodeToID(fromUserId))){
						message = getMessage();
					} else {
						message = message.createCopy();
					}
					// Recipient nodes are lower-cased and addressed at the server domain without a
					// resource.
					String toUserId = tousers.get(i).toLowerCase();
					message.setTo(new JID(toUserId, XMPPDomain, null, true));
					Log.debug("SendPublishMessageThread,message:{}",message.toString());
					try {
						ms.sendMessage(message);
					}catch(Exception e) {
						Log.error("SendPublishMessageThread,sendMessage error,msgid={},toUserId={},error={}",message.getID(), toUserId, e.getMessage(), e);
					}
				}
			}
		} catch(Exception e) {
			// Errors outside the per-recipient send, such as while building a message, end the
			// whole loop.
			Log.error("SendPublishMessageThread run error,fromUserId={},toUser={},error={}", fromUserId, tousers, e.getMessage(), e);
		}
		
		long endTime = System.currentTimeMillis();
		// message is null here only when the first getMessage threw, which is why the log falls
		// back to an empty id.
		Log.info("done SendPublishMessageThread,fromUserId = {},toUser={},msgid={},cost time={}ms", fromUserId, tousers, (message == null? "":message.getID()), endTime-startTime);
	}

	private Message getMessage(){
		// 创建消息体新消息
		Message message = new Message();
		message.setType(Message.Type.chat);
		if (resource != null && resource.isEmpty() == false) {
			message.setFrom(new JID(fromUserId, XMPPDomain, resource, true));
		} else {
			message.setFrom(new JID(fromUserId, XMPPDomain, null, true));
		}
		
		String bodyStr = content;
		// Only numeric or admin senders have their body parsed as JSON; all others are sent
		// exactly as given.
		if(isNumber(conNodeToID(fromUserId))){
			// 处理 bodyMsg 转化为 JSONObject
			JSONObject json =  JSONObject.parseObject(content);
			if(json != null){
				if(json.containsKey("extra")){
					String extraStr = json.getString("extra");
					JSONObject extra = JSONObject.parseObject(extraStr);
					if(extra != null){
						// msg_id
						if(extra.containsKey("msg_id")){
							extra.put("msg_id", UUID.randomUUID().toString());
						}
						json.put("extra", extra.toString());
					}
				} 
			}
			bodyStr = (json == null ? content : json.toString());
		}
		message.setBody(bodyStr);
		// 设置message的ID
		message.setID(StringUtils.randomString(8));
		return message;
	}
	/**
	 * Same reduction as in the group sender: "push|..." and "|..." give "-1", "42|pc" gives "42",
	 * and names without "|" pass through unchanged.
	 */
	private String conNodeToID(String node) {
		if (node.startsWith("push|")) {
			return "-1";
		} else {
			int i = node.indexOf("|");
			if (i > 0) {
				return node.substring(0, i);
			} else if (i == 0) {
				return "-1";
			} else {
				return node;
			}
		}
	}
	/**
	 * True for digits only or the literal admin; "-1" does not match, so push| senders always take
	 * the copy path in run.
	 */
	private boolean isNumber(String str) {
		// 为了兼容admin的处理逻辑。。。。
		if (str==null || str.isEmpty()) {
			return false;
		} else if ("admin".equals(str)) {
			return true;
		} else {
			boolean result = str.matches("[0-9]+");
			return result;
		}
	}
}
