/*
 * Delivers a chat message straight to one chosen resource of each listed user, without the normal
 * routing. run looks up the session for user@domain/toResource and hands the message to it when
 * that session can take flooded offline messages. Otherwise, when clustering is on, it asks the
 * cluster store which node holds that resource and saves the message there for that node. Sends
 * are paced with a 100 ms pause after every 200 users.
 */
package org.jivesoftware.openfire.plugin.util;

import com.zalmevel.util.cluster.ClusterPropBeanUtil;
import com.zalmevel.util.cluster.ClusterRedisUtil;

import java.util.List;

import org.jivesoftware.openfire.SessionManager;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.session.ClientSession;
import org.jivesoftware.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.JID;
import org.xmpp.packet.Message;

public class SendPublishMessageToMobileOrPcThread implements Runnable{
	private static final Logger Log = LoggerFactory.getLogger(SendPublishMessageToMobileOrPcThread.class);
	private List<String> tousers;
	private String content;
	private String fromUserId;
	private String XMPPDomain;
	private String resource;
	private String toResource;

	public SendPublishMessageToMobileOrPcThread(List<String> tousers, String content, String fromUserId, String resource, String toResource) {
		this.tousers = tousers;
		this.content = content;
		this.fromUserId = fromUserId;
		this.resource = resource;
		this.toResource = toResource;
		this.XMPPDomain = XMPPServer.getInstance().getServerInfo().getXMPPDomain();
	}

	@Override
	public void run() {
		long startTime = System.currentTimeMillis();
		Message message = getMessage();
		SessionManager sessionManager = SessionManager.getInstance();
		if(tousers != null  && tousers.size() > 0){
			for(int i=0;i<tousers.size();i++){
				if((i != 0) && ((i % 200) == 0 )){
					Log.info("SendPublishMessageToMobileOrPcThread,sendMessageNumber is {} ,and now thread sleep,msgid={}", i, message.getID());
					//每发送200条消息休眠100毫秒
					try {
						Thread.sleep(100);
					}
					catch (InterruptedException e) {
						Log.error("SendPublishMessageToMobileOrPcThread,sendMessageThread sleep msgid={}, error={},", message.getID(), e.getMessage());
						Thread.currentThread().interrupt();
						break;
					}
				}
				// Each iteration works on a copy of the previous message, so all copies share the
				// stanza id made in getMessage.
				message = message.createCopy();
				String toUserId = tousers.get(i).toLowerCase();
				// toResource must be non-null here, because the JID's resource is compared with
				// the session's resource below.
				JID toJID = new JID(toUserId, XMPPDomain, toResource, true);
				ClientSession clientSession = sessionManager.getSession(toJID);
				boolean hasRouted = false;
				if (clientSession != null) {
					JID clientSessionAddress = clientSession.getAddress();
					String clientSessionResource = clientSessionAddress.getResource();
					// The recipient is set only when the session found has exactly the requested
					// resource.
					if (toJID.getResource().equals(clientSessionResource)) {
						message.setTo(toJID);
					}
					// hasRouted records local delivery; a session that cannot take flooded
					// messages falls through to the cluster path.
					if (clientSession.canFloodOfflineMessages()) {
						hasRouted = true;
						clientSession.process(message);
					}
				}
				ClusterPropBeanUtil clusterPropBeanUtil = ClusterPropBeanUtil.getInstance();
				if (!hasRouted && clusterPropBeanUtil.isUseCluster()) {
					ClusterRedisUtil clusterRedisUtil = ClusterRedisUtil.getInstance();
					String clusterNode = clusterRedisUtil.getUserResourceNode(toJID);
					// A null or empty node means the cluster store knows no node for that
					// resource, and nothing is sent to that user.
					if (clusterNode != null && !clusterNode.isEmpty()) {
						message.setTo(toJID);
						clusterRedisUtil.saveToRedis(clusterNode, message);
					}
				}
			}
		}
		
		long endTime = System.currentTimeMillis();
		Log.info("done SendPublishMessageToMobileOrPcThread,fromUserId = {},toUser={},msgid={},content:{},toResource:{},cost time={}ms", fromUserId, tousers, message.getID(), content, toResource, endTime-startTime);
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
		message.setBody(content);
		// 设置message的ID
		message.setID(StringUtils.randomString(8));
		return message;
	}
}
