/*
 * Sends one chat message to each group in a comma-separated list of group ids, running as a
 * Runnable. For each id, getMessage collects the group members as ids and drops the sender. It
 * fills extra.receiverids and extra.msg_id in the JSON body when they are absent, and addresses
 * the message to the group under the group. subdomain. run then hands the message to
 * MessageService.sendMessageToGroup.
 */
package org.jivesoftware.openfire.plugin.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.group.Group;
import org.jivesoftware.openfire.group.GroupManager;
import org.jivesoftware.openfire.plugin.action.MessageService;
import org.jivesoftware.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.JID;
import org.xmpp.packet.Message;

public class SendFGroupMessageThread implements Runnable{
	private static final Logger Log = LoggerFactory.getLogger(SendFGroupMessageThread.class);
	private String fromUserId;
	private String toGroupId;
	private String content;
	private String resource;
	private String XMPPDomain;
	
	
	public SendFGroupMessageThread(String fromUserId, String toGroupId, String content, String resource) {
		this.fromUserId = fromUserId;
		this.toGroupId = toGroupId;
		this.content = content;
		this.resource = resource;
		this.XMPPDomain = XMPPServer.getInstance().getServerInfo().getXMPPDomain();
	}


	@Override
	public void run() {
		// A value without commas gives one group; "g1,g2" sends two separate messages, each with
		// its own receiver list and msg_id.
		String[] groupIds = toGroupId.split(",");
		for(int i=0;i<groupIds.length;i++){
			String groupId = groupIds[i];
			String seContent = new String(content);
			Message message = getMessage(groupId,seContent);
			MessageService ms = new MessageService();
			ms.sendMessageToGroup(message);
			Log.info("SendFGroupMessageThread.success.message:{}",message.toString());
		}
	}
	
	
	private Message getMessage(String groupId,String content){
		Log.info("getMessage groupId:{} ,content :{} ", groupId ,content);
		List<String> userIds = new ArrayList<String>();
		try{
			GroupManager groupManager = GroupManager.getInstance();
			Group group = groupManager.getGroup(groupId);
			Collection<JID> groupMembers = group.getAll();
			Iterator<JID> it = groupMembers.iterator();
			while(it.hasNext()){
				JID jid = it.next();
				String username = jid.getNode();
				// Member node names are reduced to ids, so "123|pc" and "123|mobile" both add
				// "123", while push| names and names starting with "|" add "-1".
				userIds.add(getRealIdByUsername(username));
			}
		}catch(Exception e){
			// A missing group or a lookup failure leaves the list empty or partial, and the
			// message is still built and sent.
			Log.error("getMessage ERROR :{} ",e.getMessage());
		}
		// The sender is compared in reduced form, so a sender given as "123|pc" removes the member
		// id "123".
		while(userIds.contains(getRealIdByUsername(fromUserId))){// 群消息需要将其本身屏蔽
			userIds.remove(getRealIdByUsername(fromUserId));
		}
		
		// Joins the ids with commas; for ids 1 and 2 the loop gives "1,2," and the check below
		// cuts it to "1,2".
		String userids = "";
		for(String userid:userIds){
			userids +=userid+",";
		}
		if(userids.endsWith(",")){
			userids = userids.substring(0,userids.length()-1);
		}
		
		try{
			JSONObject json = JSONObject.parseObject(content);
			if(json != null && json.containsKey("extra")){
				String extra = json.getString("extra");
				JSONObject extraJSON =  JSONObject.parseObject(extra);
				if(extraJSON != null){
					// An existing receiverids value is kept; otherwise to_users takes precedence
					// over the computed member list.
					if(!extraJSON.containsKey("receiverids")){
						if(extraJSON.containsKey("to_users")){
							String to_users = extraJSON.getString("to_users");
							extraJSON.put("receiverids", to_users);
						}else{
							extraJSON.put("receiverids", userids);
						}
					}
				}
				if(extraJSON != null){
					if(!extraJSON.containsKey("msg_id")){
						extraJSON.put("msg_id", UUID.randomUUID().toString());
					}
				}
				// extra is written back as a JSON object, even when it was read from the body as a
				// string.
				json.put("extra", extraJSON);
			}
			content = JSON.toJSONString(json).toString();
		}catch(Exception e){
			// A body that fails to parse leaves content as it was passed in, so the message is
			// still sent with the raw text.
			Log.error("getMessage json error :{} ",e.getMessage());
		}
		Log.info("getMessage groupId:{} ,content :{} ", groupId ,content);
		// 创建消息体新消息
		Message message = new Message();
		message.setType(Message.Type.chat);
		if (resource != null && !resource.isEmpty()) {
			message.setFrom(new JID(fromUserId, XMPPDomain, resource, true));
		} else {
			message.setFrom(new JID(fromUserId, XMPPDomain, null, true));
		}
		// The recipient is the group id under the group. subdomain, with no resource.
		message.setTo(new JID(groupId, "group."+XMPPServer.getInstance().getServerInfo().getXMPPDomain(), null, true));
		message.setBody(content);
		// 设置message的ID
		message.setID(StringUtils.randomString(8));
		return message;
	}
	
	
	/**
	 * Maps a node to its id part: "push|x" and "|x" give "-1", "123|pc" gives "123", and a name
	 * without "|" is returned unchanged.
	 */
	private String getRealIdByUsername(String username){
		if (username.startsWith("push|")) {
			return "-1";
		}
		int i = username.indexOf("|");
		if (i > 0) {
			return username.substring(0, i);
		}
		else if (i == 0) {
			return "-1";
		}
		return username;
	}

}
