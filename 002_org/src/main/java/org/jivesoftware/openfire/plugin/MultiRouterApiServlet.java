/*
 * Dispatches each API method name to a helper, reading the request parameters by name and
 * returning the result object, or null for actions with no result. Unknown methods, messages that
 * can't be found and unknown task ids raise IllegalArgumentException. Everything else about the
 * request and response is left to the ServerApiServlet base.
 */
package org.jivesoftware.openfire.plugin;

import com.zalmevel.emessage.multirouter.messagemanager.MessageManagerUtil;
import com.zalmevel.emessage.multirouter.sharemessage.ShareMessageUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jivesoftware.openfire.plugin.msgcollect.CollectMsgUtil;
import org.jivesoftware.openfire.plugin.servlet.ServerApiServlet;
import org.jivesoftware.openfire.plugin.util.DatabaseUtil;
import org.jivesoftware.openfire.plugin.util.WithdrawDelMsgThread;
import org.jivesoftware.openfire.plugin.util.deleteHistorMsg.DeleteHistoryMsgThread;
import org.jivesoftware.openfire.plugin.util.deleteHistorMsg.DeleteHistoryMsgUtil;
import org.jivesoftware.openfire.plugin.util.deleteHistorMsg.SearchHistoryUtil;

/**
 * 消息路由插件的HTTP接口（/plugins/multirouter/httpservice/api），签名、参数及返回格式同server插件的接口：
 * 消息搜索、合并消息查询、消息删除（及按用户删除的进度）及撤回、分享记录、最近会话搜索、单条消息收藏
 */
public class MultiRouterApiServlet extends ServerApiServlet {

	@Override
	protected Object call(String method, HttpServletRequest r) throws Exception {
		// String.valueOf turns a null method into "null", which reaches the default branch instead
		// of throwing NullPointerException in the switch.
		switch (String.valueOf(method)) {
		case "searchHistoryMsg":
			return new SearchHistoryUtil().searchHistoryMsg(r.getParameter("startTime"), r.getParameter("endTime"),
					r.getParameter("fromUserIds"), r.getParameter("searchMsg"), r.getParameter("groupName"), r.getParameter("orderType"),
					r.getParameter("className"), r.getParameter("toUserIds"), r.getParameter("pageSize"), r.getParameter("pageNumber"),
					r.getParameter("groupId"));
		case "searchUniteMsg":
			return new SearchHistoryUtil().searchUniteMsg(r.getParameter("uniteMsgId"));
		case "deleteHistoryMsg":
			String msgId = r.getParameter("msgId");
			String fromUserId = r.getParameter("fromUserId");
			String targetId = r.getParameter("targetId");
			String targetType = r.getParameter("targetType");
			// msg stays an empty map when the caller supplies fromUserId, so the audit record
			// below then gets a null message content.
			Map<String, String> msg = new HashMap<String, String>();
			// 后台只给出消息id时，发送人、会话及类型取自该消息（存储为0单聊、1群聊，删除接口为1单聊、2群聊）
			if (fromUserId == null) {
				msg = new DatabaseUtil().getMsgMapById(msgId);
				if (msg.isEmpty()) {
					throw new IllegalArgumentException("message not found: " + msgId);
				}
				fromUserId = msg.get("fromUserId");
				targetId = msg.get("targetId");
				// Example: a stored targetType of "1" becomes "2" for the delete call. A missing
				// stored value makes parseInt throw.
				targetType = String.valueOf(Integer.parseInt(msg.get("targetType")) + 1);
			}
			boolean deleted = new DeleteHistoryMsgUtil().deleteHistoryMsg(msgId, fromUserId, targetId, targetType, r.getParameter("requestIp"));
			// An audit record is written only when the delete succeeded and an operator was given.
			if (deleted && r.getParameter("operator") != null) {
				DeleteHistoryMsgUtil.saveDeleteHistoryMsg(r.getParameter("operator"), msgId, msg.get("msgContent"), r.getParameter("requestIp"),
						fromUserId, targetType, null);
			}
			return deleted;
		case "deleteHistoryMsgUtil":
			return new DeleteHistoryMsgUtil().deleteHistoryMsgUtil(list(r, "userIdList"));
		case "deleteHistoryMsgProgress":
			// A null progress value means the taskId is unknown.
			Integer progress = DeleteHistoryMsgThread.getProgress(r.getParameter("taskId"));
			if (progress == null) {
				throw new IllegalArgumentException("task not found");
			}
			return progress;
		case "withdrawDelMsg":
			// run() is called directly, so the withdrawal finishes on the request thread before
			// the response is returned.
			new WithdrawDelMsgThread(r.getParameter("msgid"), r.getParameter("notiType"), r.getParameter("userId")).run();
			return null;
		case "saveShareMessage":
			// The HashSet drops duplicate userIds before saving.
			new ShareMessageUtil().saveShareMessage(new HashSet<String>(list(r, "userIds")), r.getParameter("shareUserId"),
					r.getParameter("msgId"), r.getParameter("groupId"), r.getParameter("shareType"), r.getParameter("shareId"),
					r.getParameter("targetId"), r.getParameter("targetType"));
			return null;
		case "getOfShareMessage":
			// A missing or non-numeric pageSize or pageNum throws NumberFormatException.
			return new ShareMessageUtil().getOfShareMessage(r.getParameter("userId"), r.getParameter("shareType"),
					r.getParameter("shareId"), r.getParameter("targetType"), Integer.parseInt(r.getParameter("pageSize")),
					Integer.parseInt(r.getParameter("pageNum")));
		case "deleteOfShareMessage":
			// the three forms: by user and group, by user and message, by message
			if (r.getParameter("groupId") != null) {
				new ShareMessageUtil().deleteOfShareMessage(r.getParameter("userId"), r.getParameter("groupId"), r.getParameter("targetType"));
			} else if (r.getParameter("userId") != null) {
				new ShareMessageUtil().deleteOfShareMessage(r.getParameter("userId"), r.getParameter("msgId"));
			} else {
				new ShareMessageUtil().deleteOfShareMessage(r.getParameter("msgId"));
			}
			return null;
		case "searchMessage4GroupChat":
			return MessageManagerUtil.searchMessage4GroupChat(Integer.parseInt(r.getParameter("pageSize")),
					Integer.parseInt(r.getParameter("pageNumber")), r.getParameter("userId"), r.getParameter("searchGroupName"),
					r.getParameter("serachType"));
		case "searchMessage4SingleChat":
			return MessageManagerUtil.searchMessage4SingleChat(Integer.parseInt(r.getParameter("pageSize")),
					Integer.parseInt(r.getParameter("pageNumber")), r.getParameter("userId"), r.getParameter("searchUserName"),
					r.getParameter("searchType"));
		case "saveMsgCollectMsg":
			CollectMsgUtil.saveMsgCollectMsg(r.getParameter("msgid"));
			return null;
		default:
			throw new IllegalArgumentException("unknown method: " + method);
		}
	}
}
