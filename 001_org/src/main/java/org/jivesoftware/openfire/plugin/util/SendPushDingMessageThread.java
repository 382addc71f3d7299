/*
 * Sends a ding as a FW:CMDMsg chat message from a fixed system sender to each receiver, and keeps
 * the ding's records in the database through DingDataBaseUtil. Instances are either built with
 * full ding data or created empty and filled by getDingBeanByDingid. saveDing,
 * updateDingBeanHadSend and getDingBeanId all work on the same DingBean. run first builds the
 * message, which also writes one row per receiver and one for the sender. It then converts
 * receiver ids to XMPP nodes, adds the sender, and sends a copy to each, pausing 100 ms after
 * every 200 messages.
 */
package org.jivesoftware.openfire.plugin.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.server.util.UsernameUtil;
import com.zalmevel.util.ServerInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.plugin.action.MessageService;
import org.jivesoftware.openfire.plugin.bean.DingBean;
import org.jivesoftware.openfire.plugin.bean.DingReciver;
import org.jivesoftware.openfire.user.User;
import org.jivesoftware.openfire.user.UserManager;
import org.jivesoftware.openfire.user.UserNotFoundException;
import org.jivesoftware.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.JID;
import org.xmpp.packet.Message;

/**
 * 发送盯办推送消息
 * 
 */
public class SendPushDingMessageThread implements Runnable {

	private static final Logger Log = LoggerFactory.getLogger(SendPushDingMessageThread.class);
	private List<String> toUserids;
	/**
	 * Every ding is sent from this fixed node, not from the user who created it.
	 */
	private String fromUserId = ServerInfo.SYSTEM_UDID + "|ding";
	private String XMPPDomain;

	// 消息主体
	private DingBean dingBean;
	private DingDataBaseUtil dingDataBaseUtil;

	/**
	 * @param toUserids 接收人userId
	 * @param content 消息内容
	 * @param sendId 发件人id
	 * @param messageId 消息id 为空代表不更新原有数据
	 * @param module 标识
	 * @param hadSend 是否已经发送
	 * @param sendTime 发送时间
     * @param isprivate 是否私聊
	 */
	public SendPushDingMessageThread(List<String> toUserids, String content, String sendId, String messageId, int module, int hadSend, String sendTime,
			String isprivate) {
		this.dingBean = new DingBean();
		this.dingDataBaseUtil = new DingDataBaseUtil();
		this.XMPPDomain = XMPPServer.getInstance().getServerInfo().getXMPPDomain();

		this.dingBean.setContent(content);
		this.dingBean.setSendid(sendId);
		this.dingBean.setMessageid(messageId);
		this.dingBean.setModule(module);
		this.dingBean.setHadSend(hadSend);
		this.dingBean.setOperateDate(sendTime);
		this.dingBean.setIsPrivate(isprivate);
		this.toUserids = toUserids;
	}

	/**
	 * Starts with an empty receiver list, which getDingBeanByDingid fills from the stored
	 * receivers.
	 */
	public SendPushDingMessageThread() {
		this.toUserids = new ArrayList<String>();
		this.dingBean = new DingBean();
		this.dingDataBaseUtil = new DingDataBaseUtil();
		this.XMPPDomain = XMPPServer.getInstance().getServerInfo().getXMPPDomain();
	}

	@Override
	public void run() {
		long startTime = System.currentTimeMillis();
		// 定义消息内容
		Message message = getMessage();

		//toUserids 转换成 xmppid
		for (int i = 0; i < toUserids.size(); i++) {
			// getMessage has already run, so its database writes used the ids as passed in; from
			// here on, the list passed to the constructor is changed in place to hold XMPP nodes.
			toUserids.set(i, dingDataBaseUtil.getJIDNode(toUserids.get(i)));
		}
		// sendid也应该在toUserids中存在
		if (dingBean.getSendid() != null) {
			// The sender also receives the message, and is added only when not already among the
			// receivers.
			String sendUserId = dingDataBaseUtil.getJIDNode(dingBean.getSendid());
			if ((toUserids.contains(sendUserId) == false)) {
				toUserids.add(sendUserId);
				Log.info("done SendPushDingMessageThread, contains sendid:{}", sendUserId);
			}
		}
		// 逐个发送
		MessageService ms = new MessageService();

		if (toUserids != null && toUserids.size() > 0) {
			for (int i = 0; i < toUserids.size(); i++) {
				if ((i != 0) && ((i % 200) == 0)) {
					Log.info("SendPushDingMessageThread,sendMessageNumber is {} ,and now thread sleep,msgid={}", i, message.getID());
					// 每发送200条消息休眠100毫秒
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Log.error("SendPushDingMessageThread,sendMessageThread sleep msgid={}, error={},", message.getID(), e.getMessage());
						Thread.currentThread().interrupt();
						break;
					}
				}
				// All copies share the stanza id set in getMessage, which is also the id stored
				// with each database row.
				message = message.createCopy();
				String toUserId = toUserids.get(i).toLowerCase();
				message.setTo(new JID(toUserId, XMPPDomain, null, true));
				ms.sendMessage(message);
			}
		}

		long endTime = System.currentTimeMillis();
		Log.info("done SendPushDingMessageThread,fromUserId = {},toUser={},msgid={},content:{},cost time={}ms", fromUserId, toUserids, message.getID(),
				dingBean.getContent(), endTime - startTime);

	}

	/**
	 * 创建消息
	 * 
	 * @return
	 */
	private Message getMessage() {
		// 创建消息体新消息
		Message message = new Message();
		JSONObject dingMessage = new JSONObject();
		JSONObject contentObject = new JSONObject();
		JSONObject paraObject = new JSONObject();

		// 组装内容
		// jpush属性
		// ios 的 sound：通常为default（也可自定义）
		contentObject.put("sound", "default");
		// Android 的 MESSAGE_TITLE：点对点消息框标题
		// ios APS的alert：点对点消息内容
		contentObject.put("alert", "盯办");
		contentObject.put("vibrate", "1");
		// ios 的 badge：角标数目
		contentObject.put("badge", "1");
		// 生成 messageID
		String xmppid = StringUtils.randomString(8);
		UserManager userManager = UserManager.getInstance();
		try {
			// When the sender is not a known user, the displayed text is the plain content without
			// the name prefix.
			User user = userManager.getUser(dingDataBaseUtil.getJIDNode(dingBean.getSendid()));
			dingBean.setDisplayedContent( UsernameUtil.getUserName(user.getUsername(), user.getName())+":"+dingBean.getContent());
		} catch (UserNotFoundException e) {
			Log.error("SendPushDingMessageThread.getMessage could not find user,err:{}", e.getMessage());
			dingBean.setDisplayedContent(dingBean.getContent());
		}

		if (toUserids != null && toUserids.size() > 0) {
			for (String i : toUserids) {
				//插入消息体
				String reciverId = dingDataBaseUtil.getRealUserId(i);
				dingDataBaseUtil.updateDingCon(dingBean.getSendid(), "bing_" + reciverId, "3", "必达", dingBean.getDisplayedContent(), xmppid, reciverId, true,
						"FW:CMDMsg", dingBean.getContent());
			}
		}
		//对发送人自己插件一条无需推送的消息
		dingDataBaseUtil.updateDingCon(dingBean.getSendid(), "bing_" + dingBean.getSendid(), "3", "必达", dingBean.getDisplayedContent(), xmppid,
				dingBean.getSendid(), false, "FW:CMDMsg", dingBean.getContent());

		// The whole DingBean, including the displayed content, is embedded under para.ding in the
		// content JSON.
		paraObject.put("ding", dingBean);
		contentObject.put("para", paraObject);

		// 构建推送内容
		dingMessage.put("objectName", "FW:CMDMsg");
		// content is stored as a JSON string inside the outer object, so a receiver has to parse
		// the body twice to reach para.
		dingMessage.put("content", contentObject.toJSONString());
		message.setType(Message.Type.chat);
		message.setBody(dingMessage.toJSONString());
		message.setFrom(new JID(fromUserId, XMPPDomain, null, true));
		message.setID(xmppid);

		// 如果消息ID不为空则更新数据库数据
		if (!"".equals(dingBean.getMessageid())) {
			// Runs only when a message id other than the empty string was given, and stores the
			// content JSON against it.
			dingDataBaseUtil.updateDingClassName(dingBean.getMessageid(), contentObject.toJSONString());
		}
		return message;
	}

	/**
	 * 保存到本地和服务器
	 * 
	 * @return 返回主键id
	 * @throws Exception
	 */
	public String saveDing() throws Exception {
		// A missing send time is filled with the current time in yyyy-MM-dd HH:mm:ss form;
		// operateDate must be non-null here.
		if (dingBean.getOperateDate().isEmpty()) {
			// 当前时间
			SimpleDateFormat SDF_ALL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dingBean.setOperateDate(SDF_ALL.format(new Date()));
		}
		dingBean.setUdid(UuidUtils.uuid());
		dingBean.setScopeid("");
		dingBean.setReplyUpdate("false");
		dingBean.setConfirmUpdate("false");
		// The sender id is converted to the real user id before saving, so later calls to
		// getSendid return that form.
		dingBean.setSendid(dingDataBaseUtil.getRealUserId(dingBean.getSendid()));
		// 初始化一个空的备注数组
		dingBean.setDingReplys(new ArrayList<>());
		dingDataBaseUtil.saveMobileDing(dingBean, toUserids);
		// The returned id is read from the bean after saveMobileDing, which receives the bean
		// itself together with the receiver list.
		return dingBean.getId();
	}

	/**
	 * 按照dingid 查询数据库
	 */
	public DingBean getDingBeanByDingid(int dingid) {
		// Replaces the current bean and appends each stored receiver's userid to toUserids, so a
		// later run sends to those receivers.
		dingBean = dingDataBaseUtil.getDingBeanByDingId(dingid);
		// 重置标识符
		dingBean.setReplyUpdate("false");
		dingBean.setConfirmUpdate("false");
		for (DingReciver dingReciver : dingBean.getDingRecivers()) {
			toUserids.add(dingReciver.getUserid());
		}
		return dingBean;
	}

	

	/**
	 * 更新是否已经发送字段
	 * 
	 * @param hadSend
	 *            设置hadsend状态
	 */
	public boolean updateDingBeanHadSend(int dingid, int hadSend) {
		dingBean.setHadSend(hadSend);
		// Returns true when the database update returns 0 or more; the bean's hadSend value is
		// changed either way.
		return dingDataBaseUtil.updateDingBeanHadSend(dingid, hadSend) > -1;
	}
	

	public String getDingBeanId() {
		return this.dingBean.getId();
	}

}
