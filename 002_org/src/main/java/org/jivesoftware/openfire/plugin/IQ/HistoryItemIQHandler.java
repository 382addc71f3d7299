/*
 * Returns stored messages by id for the requesting user. A get IQ carries JSON whose msgIds field
 * is a comma-separated id list. Each id is looked up through DatabaseUtil.getMsgById with the
 * caller's id and resource. The non-empty hits are gathered into a history array in the result IQ.
 */
package org.jivesoftware.openfire.plugin.IQ;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.jivesoftware.openfire.IQHandlerInfo;
import org.jivesoftware.openfire.auth.UnauthorizedException;
import org.jivesoftware.openfire.handler.IQHandler;
import org.jivesoftware.openfire.plugin.util.DatabaseUtil;
import org.jivesoftware.openfire.plugin.util.JIDUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.IQ;

/**
 *  根据消息id查询历史消息
 */
public class HistoryItemIQHandler extends IQHandler {
	private static final Logger Log = LoggerFactory.getLogger(HistoryItemIQHandler.class);

	private IQHandlerInfo info;
	private final String HistoryItemNAMESPACE = "http://zalmevel.com.cn/historyitem";

	public HistoryItemIQHandler() {
		super("HistoryItemIQHandler");
		info = new IQHandlerInfo("query", HistoryItemNAMESPACE);
	}

	public IQ handleIQ(IQ packet) throws UnauthorizedException {
		// The caller's id and resource both come from the from address, so packets without one are
		// dropped before any parsing.
		if (packet.getFrom() == null) {
			Log.debug("invalid iq request, from is null, id:{}", packet.getID());
			return null;
		}
		long startTime = System.currentTimeMillis();
		String data = packet.getElement().elementText("query");
		if (IQ.Type.get.equals(packet.getType())) {
			
			JSONObject json = JSON.parseObject(data);
			String userId = JIDUtil.conNodeToID(packet.getFrom().getNode());
			String msgIds = null;
			if (json != null && json.containsKey("msgIds")) {
				msgIds = json.getString("msgIds");
			}
			List<String> msgIdList = new ArrayList<>();
			// A value without commas becomes a one-element list, and a missing msgIds gives a
			// single null entry that is still passed to getMsgById.
			if (msgIds != null && msgIds.contains(",") == true) {
				String[] jsonList = msgIds.split(",");
				for (String s : jsonList) {
					msgIdList.add(s);
				}
			} else {
				msgIdList.add(msgIds);
			}
			DatabaseUtil db = new DatabaseUtil();
			List<Map<String, String>> msgList = new ArrayList<>();
			for (String msgId : msgIdList) {
				Map<String, String> resultMap = db.getMsgById(msgId, userId,true,packet.getFrom().getResource());
				// Ids that yield null or empty maps are skipped, so history may be shorter than
				// the request but keeps its order.
				if (resultMap != null && resultMap.isEmpty() == false) {
					msgList.add(resultMap);
				}
			}
			IQ reply = IQ.createResultIQ(packet);
			Element elereply = reply.getElement();
			Element ele = elereply.addElement("query");
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("history", msgList);
			String text = JSON.toJSONString(result).toString();
			ele.addText(text);
			long endTime = System.currentTimeMillis();
			// Every answered request is logged at info level with the full reply text, the
			// requested ids and the elapsed milliseconds.
			Log.info("historyitem ,result :{} ,msgIds :{} ,userId :{},cost:{} ms ",text, msgIds, userId, endTime - startTime);
			return reply;
		}
		// Types other than get receive no reply from this method.
		return null;
	}

	public IQHandlerInfo getInfo() {
		return info;
	}
}
