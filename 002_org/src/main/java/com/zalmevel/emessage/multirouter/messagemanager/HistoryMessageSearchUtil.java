/*
 * Searches stored chat messages for a user and reshapes the results into the maps the client
 * expects. It uses the MegSearch index when WeiSou is enabled and the MSGSEARCH index validates,
 * and falls back to DAO queries otherwise. chatSearch finds the conversations that hold matching
 * messages and returns one summary per conversation. historySearch returns the matching messages
 * of a single conversation. Each public method builds a MegSearch parameter map, runs the search
 * with a sort map and an aggregation map, logs the call when xmpp.weisoulog is true, and hands the
 * raw answer to an overload of convertWeiSouToClient.
 */
package com.zalmevel.emessage.multirouter.messagemanager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.util.WeiSouPropertiesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.openfire.group.Group;
import org.jivesoftware.openfire.group.GroupManager;
import org.jivesoftware.openfire.plugin.dao.ChatSearchIQDao;
import org.jivesoftware.openfire.plugin.dao.HistorySearchIQDao;
import org.jivesoftware.openfire.plugin.util.DatabaseUtil;
import org.jivesoftware.openfire.plugin.util.DingUtil;
import org.jivesoftware.util.JiveGlobals;
import org.jivesoftware.util.PersistableMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.fullsearch.interfaces.service.MegSearch;

public class HistoryMessageSearchUtil {
	private static final Logger logger = LoggerFactory.getLogger(HistoryMessageSearchUtil.class);

	/**
	 * Returns the conversations that contain matches, with keys searchedChat, pageNumber,
	 * pageSize, totalCount and chatMessage. If the index is not usable, the database path runs
	 * only when the searchChatMsg property is true. When that property is false, the method
	 * returns an empty page with totalCount 0, and searchedChat and chatMessage are null.
	 */
	public Map<String, Object> chatSearch(Integer pageNumber, Integer pageSize, String keyword, String senderId, String startTime, String endTime, String userId) {
        Map<String, Object> result = new HashMap<String, Object>();
        Map<String, Object> map = new HashMap();
        WeiSouPropertiesUtil w = WeiSouPropertiesUtil.getInstance();
		boolean weiSouEnable = w.isWeiSouEnable();
		boolean msgSearchValidate=false;
		// The index is probed only when WeiSou is enabled, so msgSearchValidate stays false
		// otherwise and the else branch below runs.
		if(weiSouEnable){
			msgSearchValidate=MegSearch.searchValidate("MSGSEARCH");
		}
		if (weiSouEnable && msgSearchValidate) {
			Map paramMap = new HashMap();
			paramMap.put("schemaType", "MSGSEARCH");
			if (StringUtils.isNotBlank(keyword)) {
				paramMap.put("keyword", keyword);
			}
			// A value of at most 12 characters is treated as a bare date, so a 10-character
			// yyyy-MM-dd end time gets " 23:59:59" appended and messages from that whole last day
			// still match. This widening happens only on the index path; the DAO call below
			// receives endTime as given.
			if (endTime != null && !endTime.contains("23:59:59")
					&& !endTime.isEmpty() && endTime.length() <= 12) {
				endTime = endTime + " 23:59:59";
			}
			if (StringUtils.isNotBlank(startTime)) {
				paramMap.put("startTime", startTime);
			}
			
			if (StringUtils.isNotBlank(endTime)) {
				paramMap.put("endTime", endTime);
			}
			paramMap.put("pageNumber", pageNumber);
			paramMap.put("pageSize", pageSize);
			// "1,2" asks for both one-to-one and group conversations, which convertWeiSouToClient
			// later tells apart by each hit's targetType.
			paramMap.put("targetType","1,2");
			paramMap.put("userid",userId);
			String msgType="";
			// With no keyword every listed message type is searched. With a keyword the search
			// narrows to text, attachment and custom-share messages.
			if (StringUtils.isBlank(keyword)) {
				msgType ="RC:TxtMsg,RC:ImgMsg,RC:VcMsg,RC:LBSMsg,FW:attachmentMsg,FW:PersonCardMsg,FW:CMDMsg,FW:richTextMsg,FW:LinkMsg,FW:NewsMsg,FW:CustomShareMsg,FW:VoIPMsg,FW:Extension_Msg,RC:PublicNoticeMsg,FW:UniteMsg,RC:ExpMsg";
				}else{
					msgType="RC:TxtMsg,FW:attachmentMsg,FW:CustomShareMsg";
				}
			paramMap.put("Classname",msgType);
			paramMap.put("searchType", "group");
			if(senderId!=null && !senderId.isEmpty()){
				paramMap.put("fromUserId", senderId);
			}
			// Hits are sorted on ID with the flag "false" and aggregated on groupId. Each result
			// item then carries a msgCount for its conversation, which convertWeiSouToClient
			// reads.
			Map sortMap = new HashMap();
			sortMap.put("ID", "false");
			Map aggMap = new HashMap();
			aggMap.put("groupId", 1);
			MegSearch.searchValidate("MSGSEARCH");
			long searchStartTime = System.currentTimeMillis();
			Map<String, Object> weiSouMap = MegSearch.search(paramMap,
					sortMap, aggMap);
			long searchEndTime = System.currentTimeMillis();
			if(JiveGlobals.getBooleanProperty("xmpp.weisoulog",false)) {
				logger.info(
						"searchedHistory ,paramMap :{} ,sortMap:{},aggMap {},weiSouMap:{},cost:{} ms",
						paramMap, sortMap, aggMap, weiSouMap, searchEndTime - searchStartTime);
			}
			 map = convertWeiSouToClient(weiSouMap, pageNumber, pageSize, userId);
		} else {
			if (weiSouEnable  &&!msgSearchValidate) {
				logger.info("==============ChatSeach微搜已开启，微搜索引不可用。===================");
			}
		// The database fallback gets the raw keyword, sender and time range, and no message-type
		// filter is applied on this path.
		if(JiveGlobals.getBooleanProperty("searchChatMsg", false)) {
			ChatSearchIQDao chatSearchIQDao = new ChatSearchIQDao();
			map = chatSearchIQDao.searchChatId(pageNumber, pageSize, keyword, userId,senderId, startTime, endTime);
		}else {
			map=new HashMap<>();
			map.put("pageNumber", pageNumber);
			map.put("pageSize", pageSize);
			map.put("totalCount", 0);
	}}
		result.put("searchedChat", map.get("searchedChat"));
		result.put("pageNumber", map.get("pageNumber"));
		result.put("pageSize", map.get("pageSize"));
		result.put("totalCount", map.get("totalCount"));
		result.put("chatMessage", map.get("chatMessage"));// 类型为  groupId1：Map<String, String> groupId2：Map<String, String>格式,Map<String,String> 中说明如下：（"msgCount",消息数量;"targetId",群聊时为组ID，单聊时为userId; "targetType"，群聊为2,单聊为1);"groupName",群名称;"groupIconUrl",群头像)。
        return result;
    }
	
	
	/**
	 * Each hit with targetType 2 is resolved through GroupManager to the group's description and
	 * its groupIconUrl, groupType and secretGroupType properties, which default to "", "0" and
	 * "0". A hit with targetType 1 carries two user ids joined by a dash, and the one that is not
	 * userId becomes the targetId. Hits that cannot be resolved are dropped, so searchedChat may
	 * hold fewer ids than totalCount.
	 */
	private  Map<String, Object> convertWeiSouToClient(Map<String, Object> weiSouMap, Integer pageNumber, Integer pageSize,String userId) {
		Map<String, Object> result = new HashMap<String, Object>();
		List<String> listGroupId = new ArrayList<String>();
		Map<String, Map<String, String>> mapChatMessage = new HashMap<String, Map<String, String>>();
		List<Map<String, Object>> listResult = (List<Map<String, Object>>) weiSouMap.get("result");
		if(null != listResult) {
			GroupManager groupManager = GroupManager.getInstance();
			for(int i = 0; i < listResult.size(); i++) {
				Map<String, Object> mapWei = listResult.get(i);
				String targetId = mapWei.get("targetid") == null ? "" : mapWei.get("targetid").toString();
				String targetType = mapWei.get("targetType") == null ? "" : mapWei.get("targetType").toString();
				String msgCount = mapWei.get("msgCount") == null ? "" : mapWei.get("msgCount").toString();
				String groupName = "";
				String groupIconUrl = "";
				String secretGroupType = "0";
				Group group = null;
				String groupType = "0";
				Map<String, String> mapChatDetail = new HashMap<String, String>();
				if(targetType.equals("2")) {
					try {
						group = groupManager.getGroup(targetId);

						// A null group is skipped silently: the hit is neither listed nor logged,
						// whereas lookup failures reach the catch block and are logged.
						if(group != null) {
							groupName = group.getDescription();
							PersistableMap<String, String> groupProp = group.getProperties();
							if(groupProp != null && groupProp.containsKey("groupIconUrl")) {
								groupIconUrl = groupProp.get("groupIconUrl");
							}
							if(groupProp != null && groupProp.containsKey("groupType")) {
								groupType = groupProp.get("groupType");
							}
							if(groupProp != null && groupProp.containsKey("secretGroupType")) {
								secretGroupType = groupProp.get("secretGroupType");
							}
							// Secret groups also get a secretGroupTargetId looked up for this user
							// through DatabaseUtil, which costs one extra lookup per such hit.
							if("1".equals(secretGroupType)) {
								DatabaseUtil db = new DatabaseUtil();
								mapChatDetail.put("secretGroupTargetId", db.getSecretChatTargetId(userId, targetId));
							}
							listGroupId.add(targetId);
							mapChatDetail.put("msgCount", msgCount);
							mapChatDetail.put("targetId", targetId);
							mapChatDetail.put("targetType", targetType);
							mapChatDetail.put("groupName", groupName);
							mapChatDetail.put("groupIconUrl", groupIconUrl);
							mapChatDetail.put("groupType", groupType);
							mapChatDetail.put("secretGroupType", secretGroupType);
							// chatMessage is keyed by targetId, so a repeated targetId replaces
							// the earlier details while searchedChat keeps both occurrences in
							// index order.
							mapChatMessage.put(targetId, mapChatDetail);
						}
					}catch(Exception e) {
						logger.error("convertWeiSouToClient .group not found.mapWei:{}",JSON.toJSONString(mapWei).toString());
					}
				} else if("1".equals(targetType)) {
					mapChatDetail.put("msgCount", msgCount);
					String groupId = mapWei.get("groupId") == null ? "" : mapWei.get("groupId").toString();
					if(StringUtils.isNotBlank(groupId)) {
						// Example: groupId "u1-u2" with userId "u2" gives targetId "u1". If the id
						// does not split into exactly two parts, or neither part equals userId,
						// the hit is logged and skipped by continue.
						String[] arrayGroupId = groupId.split("-");
						if(arrayGroupId.length != 2) {
							logger.warn("convertWeiSouToClient .arrayGroupId length is not 2.mapWei:{}",JSON.toJSONString(mapWei).toString());
							continue;
						} else {
							if(userId.equals(arrayGroupId[0])) {
								targetId = arrayGroupId[1];
							} else if(userId.equals(arrayGroupId[1])) {
								targetId = arrayGroupId[0];
							} else {
								logger.warn("convertWeiSouToClient .arrayGroupId is not has userId.mapWei:{}",JSON.toJSONString(mapWei).toString());
								continue;
							}
							listGroupId.add(targetId);
							mapChatDetail.put("targetId", targetId);
							mapChatDetail.put("targetType", targetType);
							// One-to-one entries carry the still-empty groupName and groupIconUrl
							// and have no groupType or secretGroupType keys.
							mapChatDetail.put("groupName", groupName);
							mapChatDetail.put("groupIconUrl", groupIconUrl);
							mapChatMessage.put(targetId, mapChatDetail);
						}
					} else {
						logger.warn("convertWeiSouToClient .groupId is null.mapWei:{}",JSON.toJSONString(mapWei).toString());
					}
				} else {
					logger.warn("convertWeiSouToClient .targetType is not 1 or 2.mapWei:{}",JSON.toJSONString(mapWei).toString());
				}
			}
		}
		result.put("searchedChat", listGroupId);
		result.put("pageNumber", pageNumber);
		result.put("pageSize", pageSize);
		// totalCount is the index's own count, not the size of searchedChat.
		result.put("totalCount", weiSouMap.get("count"));
		result.put("chatMessage", mapChatMessage);
		return result;
		}

	/**
	 * Returns one page of messages from the conversation given by fromUserId, targetId and
	 * targetType. The keys come from whichever path ran. When WeiSou is enabled but the index
	 * fails validation and searchChatMsg is false, the returned map stays empty.
	 */
	public Map<String, Object> historySearch(String fromUserId, String targetId, Integer targetType,
			Integer pageNumber, Integer pageSize, String startTime, String endTime, String keyword,
			String msgType, String dataId, String orderType,String senderId) {
		Map<String, Object> map = new HashMap();
		Map<String, Object> result = new HashMap<String, Object>();
		String groupId = "";
		// For one-to-one types the groupId joins both user ids with a dash, the one that sorts
		// first ignoring case leading. Example: fromUserId "b" with targetId "a" gives "a-b", and
		// swapping them gives the same key, so both sides share one id. Any type other than these
		// and 2 leaves groupId empty, so no groupId filter is sent.
		if (targetType == 1 || targetType == 8 || targetType == 101 || targetType == 102 || targetType == 103 || targetType == 111) {
			if (fromUserId.compareToIgnoreCase(targetId)>=0)
				groupId = targetId + "-" + fromUserId;
			else
				groupId = fromUserId + "-" + targetId;
			// Types 8, 101, 102, 103 and 111 are raised by one before either search path sees
			// them; type 1 keeps its value.
			if (targetType == 8 || targetType == 101 || targetType == 102 || targetType == 103 || targetType == 111 ) {

				targetType = targetType + 1;
			}
		} else if (targetType == 2) {
			groupId = targetId;
		}
		if (endTime != null && !endTime.contains("23:59:59")
				&& !endTime.isEmpty() && endTime.length() <= 12) {
			endTime = endTime + " 23:59:59";
		}
		// Completion applies only when the list contains FW:LinkMsg or is exactly FW:richTextMsg,
		// and lacks FW:CustomShareMsg. Example: "RC:TxtMsg,FW:LinkMsg" becomes
		// "RC:TxtMsg,FW:LinkMsg,FW:CustomShareMsg,FW:richTextMsg". The endsWith checks avoid a
		// doubled comma.
		if ((msgType != null && !msgType.isEmpty() && (msgType.contains("FW:LinkMsg") || msgType
				.equals("FW:richTextMsg")))
				&& !msgType.contains("FW:CustomShareMsg")) {
			// 补全 FW:LinkMsg、FW:richTextMsg 关联的消息类型
			if (msgType.contains("FW:LinkMsg") && !msgType.contains("FW:CustomShareMsg")
					&& !msgType.equals("FW:richTextMsg")) {
				if (msgType.endsWith(",")) {
					msgType = msgType + "FW:CustomShareMsg,FW:richTextMsg";
				} else {
					msgType = msgType + ",FW:CustomShareMsg,FW:richTextMsg";
				}
			} else if (msgType.contains("FW:richTextMsg") && !msgType.contains("FW:CustomShareMsg") && !msgType.equals("FW:LinkMsg")) {
				if (msgType.endsWith(",")) {
					msgType = msgType + "FW:CustomShareMsg,FW:LinkMsg";
				} else {
					msgType = msgType + ",FW:CustomShareMsg,FW:LinkMsg";
				}
			}
		}
		WeiSouPropertiesUtil w = WeiSouPropertiesUtil.getInstance();
		if (w.isWeiSouEnable() && MegSearch.searchValidate("MSGSEARCH")) {
			// 走微搜
			Map paramMap = new HashMap();
			paramMap.put("schemaType", "MSGSEARCH");
			if (StringUtils.isNotBlank(groupId)) {
				paramMap.put("groupId", groupId);
			}
			if (null != pageNumber) {
				paramMap.put("pageNumber", pageNumber);
			}
			if (null != pageSize) {
				paramMap.put("pageSize", pageSize);
			}
			if(senderId!=null && !senderId.isEmpty()){
				paramMap.put("fromUserId", senderId);
			}
			if (StringUtils.isNotBlank(startTime)) {
				paramMap.put("startTime", startTime);
			}
			if (StringUtils.isNotBlank(endTime)) {
				paramMap.put("endTime", endTime);
			}
			if (StringUtils.isNotBlank(keyword)) {
				paramMap.put("keyword", keyword);
			}
			// userid is the requesting user, while fromUserId in the parameter map is the optional
			// sender filter taken from senderId.
			paramMap.put("userid", fromUserId);
			// A caller-supplied msgType, including any completion made above, is kept as is. The
			// defaults match chatSearch.
			if (StringUtils.isBlank(msgType)) {
				if (StringUtils.isBlank(keyword)) {
					msgType ="RC:TxtMsg,RC:ImgMsg,RC:VcMsg,RC:LBSMsg,FW:attachmentMsg,FW:PersonCardMsg,FW:CMDMsg,FW:richTextMsg,FW:LinkMsg,FW:NewsMsg,FW:CustomShareMsg,FW:VoIPMsg,FW:Extension_Msg,RC:PublicNoticeMsg,FW:UniteMsg,RC:ExpMsg";
					}else{
						msgType="RC:TxtMsg,FW:attachmentMsg,FW:CustomShareMsg";
					}
			}
			paramMap.put("Classname", msgType);
			if (StringUtils.isNotBlank(dataId)) {
				paramMap.put("dataId", dataId);
			}
			Map sortMap = new HashMap();
			// Only an orderType of exactly "1" sets the Datetime flag to "true"; null, blank or
			// any other value gives "false". The aggregation map stays empty, so hits are
			// individual messages.
			if(StringUtils.isNotBlank(orderType) && orderType.equals("1")){
				sortMap.put("Datetime", "true");
			}else{
				sortMap.put("Datetime", "false");
			}
			
			Map aggMap = new HashMap();
			long searchStartTime = System.currentTimeMillis();
			Map<String, Object> weiSouMap = MegSearch.search(paramMap,
					sortMap, aggMap);
			long searchEndTime = System.currentTimeMillis();
			if(JiveGlobals.getBooleanProperty("xmpp.weisoulog",false)) {
				logger.info(
						"searchedHistory ,paramMap :{} ,sortMap:{},aggMap {},weiSouMap:{},cost :{} ms",
						paramMap, sortMap, aggMap, weiSouMap, searchEndTime - searchStartTime);
			}
			List<Map<String, Object>> searchedHistory = convertWeiSouToClient(
					weiSouMap, fromUserId);
			map.put("searchedHistory", searchedHistory);
			// Paging values are taken from the index response, not from the arguments.
			map.put("pageNumber", weiSouMap.get("pageNumber"));
			map.put("pageSize", weiSouMap.get("pageSize"));
			map.put("totalCount", weiSouMap.get("count"));
		} else {
			// When WeiSou is enabled but the index fails validation, the DAO runs only if
			// searchChatMsg is true. When WeiSou is disabled, the DAO always runs, and it receives
			// the completed msgType and widened endTime.
			if (w.isWeiSouEnable()  &&!MegSearch.searchValidate("MSGSEARCH")) {
				logger.info("==============HistorySeach微搜已开启，微搜索引不可用。===================");
				if(JiveGlobals.getBooleanProperty("searchChatMsg", false)) {
			HistorySearchIQDao historySearchIQDao = new HistorySearchIQDao();
			map = historySearchIQDao.searchHistoryMsg(fromUserId, fromUserId, targetId, targetType, pageNumber,
					pageSize, startTime, endTime, keyword, msgType, dataId, orderType,senderId, null, "pc");
				}
		}else {
			HistorySearchIQDao historySearchIQDao = new HistorySearchIQDao();
			map = historySearchIQDao.searchHistoryMsg(fromUserId, fromUserId, targetId, targetType, pageNumber, pageSize, startTime, endTime, keyword, msgType, dataId, orderType, senderId, null, "pc");
		}
	}
		result.put("searchedHistory", map.get("searchedHistory"));
		result.put("pageNumber", map.get("pageNumber"));
		result.put("pageSize", map.get("pageSize"));
		result.put("totalCount", map.get("totalCount"));
        return map;
	}
	
	/**
	 * Builds one client record per index hit, in index order, each with sendTime, targetId,
	 * fromUserId and an opBody. The class name is mapped to a numeric msgType. targetType is
	 * lowered by one, so an index value "2" is reported as "1".
	 */
	private List<Map<String, Object>> convertWeiSouToClient(Map<String, Object> weiSouMap, String loginUserId) {
		List<Map<String, Object>> searchedHistory = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> listResult = (List<Map<String, Object>>) weiSouMap.get("result");
		// Created per call, so this SimpleDateFormat, which is not thread-safe, is never shared
		// between threads.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if(null != listResult) {
			for(int i = 0; i < listResult.size(); i++) {
				Map<String, Object> mapWei = listResult.get(i);
				Long sendTime = null;
				JSONObject mapAddIn = new JSONObject();
				mapAddIn.put("imgUrl",mapWei.get("imageUrl"));
				mapAddIn.put("msgType", getMsgTypeValueByName(mapWei.get("classname") == null ? "" : mapWei.get("classname").toString()));//消息内容的type
				mapAddIn.put("targetid",mapWei.get("targetid"));
				mapAddIn.put("chatdivid",mapWei.get("targetid"));
				mapAddIn.put("extra", mapWei.get("extra"));
				String objectName = (String) mapWei.get("objectName");
				mapAddIn.put("objectName", mapWei.get("objectName"));
				mapAddIn.put("targetType",String.valueOf(Integer.parseInt((String)mapWei.get("targetType")) -1));
				mapAddIn.put("toUserid", mapWei.get("fromUserId"));
				String msgContent = (String)mapWei.get("content");
				mapAddIn.put("content", mapWei.get("content"));
				mapAddIn.put("dataId", mapWei.get("dataId"));
				mapAddIn.put("timestamp", mapWei.get("msg_id"));
				// For command messages, DingUtil reads a ding id from the content. If
				// chechUserDing returns false for loginUserId, the content is replaced by
				// getDingContent's text and the message is presented as RC:TxtMsg.
				if("FW:CMDMsg".equals(objectName)) {
					DingUtil dingUtil = new DingUtil();
					int ding_id = dingUtil.getDingIdByMessageContent(msgContent);
					if(!dingUtil.chechUserDing(loginUserId,ding_id)) {
						String newContent = dingUtil.getDingContent(msgContent);
						mapAddIn.put("content", newContent);
						mapAddIn.put("objectName", "RC:TxtMsg");
					}
				}
				// 消息的发送时间用 dateTime 字段，格式为 yyyy-MM-dd HH:mm:ss。
				if(null != mapWei.get("dateTime")) {
					// A missing or unparsable dateTime leaves sendTime null. A parse error is
					// printed, and the hit is still returned.
					try {
						sendTime = simpleDateFormat.parse(mapWei.get("dateTime").toString()).getTime();
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				Map<String, Object> mapAddOut = new HashMap<String, Object>();
				// opBody holds the JSON text of mapAddIn, not a nested map.
				mapAddOut.put("opBody", mapAddIn.toString());
				mapAddOut.put("sendTime", sendTime);
				mapAddOut.put("targetId", mapWei.get("targetid"));
				mapAddOut.put("fromUserId", mapWei.get("fromUserId"));
				searchedHistory.add(mapAddOut);
			}
		}
		return searchedHistory;
	}
	/**
	 * Maps RC:TxtMsg to 1, RC:ImgMsg to 2, RC:VcMsg to 3 and RC:LBSMsg to 8. Every other name,
	 * including a missing classname, gives 6.
	 */
	private int getMsgTypeValueByName(String name) {
		int result = 6;
		if("RC:TxtMsg".equals(name)){
			result = 1;
		} else if("RC:ImgMsg".equals(name)) {
			result = 2;
		} else if("RC:VcMsg".equals(name)) {
			result = 3;
		} else if("RC:LBSMsg".equals(name)) {
			result = 8;
		}
		return result;
	}
}
