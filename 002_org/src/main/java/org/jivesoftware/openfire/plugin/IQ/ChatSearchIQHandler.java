/*
 * Answers get IQs in the chat-search namespace by finding which one-to-one and group conversations
 * hold messages matching the caller's filters. handleIQ reads paging, keyword, sender and time
 * filters from the JSON text of the query child. It then takes one of two paths. When the
 * full-text search service is enabled and its MSGSEARCH index validates, it queries that service
 * and reshapes the reply through convertWeiSouToClient. Otherwise it falls back to ChatSearchIQDao
 * when the searchChatMsg property is set. Both paths yield one map whose five keys are copied into
 * a JSON result IQ.
 */
package org.jivesoftware.openfire.plugin.IQ;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.util.WeiSouPropertiesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;
import org.jivesoftware.openfire.IQHandlerInfo;
import org.jivesoftware.openfire.auth.UnauthorizedException;
import org.jivesoftware.openfire.group.Group;
import org.jivesoftware.openfire.group.GroupManager;
import org.jivesoftware.openfire.handler.IQHandler;
import org.jivesoftware.openfire.plugin.dao.ChatSearchIQDao;
import org.jivesoftware.openfire.plugin.util.DatabaseUtil;
import org.jivesoftware.util.JiveGlobals;
import org.jivesoftware.util.PersistableMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.IQ;

import weaver.fullsearch.interfaces.service.MegSearch;

/**
 * 单聊/群组聊天记录搜索
 */
public class ChatSearchIQHandler extends IQHandler {
	
    private static final Logger logger = LoggerFactory.getLogger(ChatSearchIQHandler.class);
    
	private IQHandlerInfo iqHandlerInfo;
	private String namespace;

	public ChatSearchIQHandler() {
		super("ChatSearchIQHandler");
		namespace = "http://zalmevel.com.cn/chat/search";
		// The handler claims query elements in this namespace, and getInfo hands this object to
		// the server so matching IQs are routed here.
		iqHandlerInfo = new IQHandlerInfo("query", namespace);
	}

	@Override
	public IQHandlerInfo getInfo() {
		return iqHandlerInfo;
	}

	/**
	 * Only type get produces a reply; any other type is logged with the whole packet and null is
	 * returned.
	 */
	public IQ handleIQ(IQ packet) throws UnauthorizedException {
		String elementText = packet.getElement().elementText("query");
		JSONObject json = JSON.parseObject(elementText);
		if (json == null) {
			json = new JSONObject();
		}
		HashMap<String, Object> result = new HashMap<String, Object>();
		if (packet.getType().equals(IQ.Type.get)) {
			// 分页参数 
			Integer pageNumber = json.getInteger("pageNumber");
			// Missing paging fields default to page 1 with 10 rows, and these values are echoed
			// back in the result.
			if (null == pageNumber) {
				pageNumber = 1;
			}
			Integer pageSize = json.getInteger("pageSize");
			if (null == pageSize) {
				pageSize = 10;
			}
			
			// 请求参数
			String keyword = null;
			if (json != null && json.containsKey("keyword")) {
				keyword = json.getString("keyword");
				// Keywords longer than 50 characters are cut to their first 50 before either
				// search path sees them.
				if (keyword != null && keyword.length() > 50) {
					keyword = keyword.substring(0, 50);
				}
			}
			String senderId = null;
			if (json != null && json.containsKey("senderId")) {
				senderId = json.getString("senderId");
			}
			String startTime = json.getString("startTime");
			String endTime = json.getString("endTime");
			// 用于微搜结束时间的条件
			if(endTime != null && endTime.contains("23:59:59") == false && endTime.isEmpty() == false && endTime.length() <= 12) {
				// A value of up to 12 characters that lacks 23:59:59, such as a bare day, gets "
				// 23:59:59" appended so the end bound covers that whole day; longer values are
				// taken as already carrying a time and are passed on unchanged.
				endTime = endTime + " 23:59:59";
			}
			
			// The caller's userId is the node of the from address up to its first '|', and it
			// scopes both search paths to this user.
			String userId = getUserIDByUsername(packet.getFrom().getNode());
			
			Map<String, Object> map = new HashMap<String, Object>();
			WeiSouPropertiesUtil w = WeiSouPropertiesUtil.getInstance();
			boolean weiSouEnable = w.isWeiSouEnable();
			boolean msgSearchValidate = false;
			// The index check runs only when the service is enabled, so a disabled service is
			// never contacted.
			if(weiSouEnable) {
				msgSearchValidate = MegSearch.searchValidate("MSGSEARCH");
			}
			
			if(weiSouEnable && msgSearchValidate) {
				// 采用微搜处理
				Map paramMap = new HashMap();
				paramMap.put("schemaType", "MSGSEARCH");
				// 关键字
				if(StringUtils.isNotBlank(keyword)) {
					paramMap.put("keyword", keyword);
				}
				
				// 开始时间
				if(StringUtils.isNotBlank(startTime)) {
					paramMap.put("startTime", startTime);
				}
				// 结束时间
				if(StringUtils.isNotBlank(endTime)) {
					paramMap.put("endTime", endTime);
				}
				paramMap.put("pageNumber", pageNumber);
				paramMap.put("pageSize", pageSize);
				// 单聊:1, 群组: 2
				paramMap.put("targetType", "1,2");
				// 自己的userid
				paramMap.put("userid", userId);
				
				// 消息类型(无关键字时需要添加：富文本，链接，文件，小视频，GIF,视图文件消息,语音,个人名片,新闻,自定义消息,小视频消息)
				// 有关键字：文本、文件、自定义消息
				String msgType = "";
				// Without a keyword the wider list of message classes is searched; with a keyword
				// only text, attachment and custom-share classes are matched.
				if(StringUtils.isBlank(keyword)) {
					// 无关键字
					msgType = "RC:TxtMsg,RC:ImgMsg,RC:VcMsg,RC:LBSMsg,FW:attachmentMsg,FW:PersonCardMsg,FW:richTextMsg,FW:LinkMsg,"
							+ "FW:NewsMsg,FW:CustomShareMsg,FW:VoIPMsg,FW:Extension_Msg,RC:PublicNoticeMsg";
				} else {
					msgType = "RC:TxtMsg,FW:attachmentMsg,FW:CustomShareMsg";
				}
				paramMap.put("Classname",msgType);
				
				// 设置查询类型
				paramMap.put("searchType", "group");
				// 发送人id
				if(senderId != null && senderId.isEmpty() == false) {
					paramMap.put("fromUserId", senderId);
				}
				
				// 设置排序字段
				Map sortMap = new HashMap();
				// 时间排序
				sortMap.put("Datetime", "false");
				
				// 设置聚合字段
				Map aggMap = new HashMap();
				// Hits are aggregated on groupId, and convertWeiSouToClient reads targetid,
				// targetType, groupId and msgCount from each returned row.
				aggMap.put("groupId", 1);
				
				// 再次验证微搜服务是否可用
				MegSearch.searchValidate("MSGSEARCH");
				long searchStartTime = System.currentTimeMillis();
				Map<String, Object> weiSouMap = MegSearch.search(paramMap, sortMap, aggMap);
				long searchEndTime = System.currentTimeMillis();
				// The search is timed on every call, but the timing, parameters and full reply are
				// logged only when xmpp.weisoulog is true.
				if (JiveGlobals.getBooleanProperty("xmpp.weisoulog", false)) {
					logger.info("searchedHistory ,paramMap :{} ,sortMap:{},aggMap {},weiSouMap:{},cost:{} ms",paramMap,sortMap,aggMap,weiSouMap, searchEndTime-searchStartTime);
				}
				
				// Map<String,Object> weiSouMap 转换成客户端想要的数据结构
				map = convertWeiSouToClient(weiSouMap, pageNumber, pageSize, userId);
			} else {
				// 采用数据库查询
				// 如果开启了微搜 但是没走微搜 增加日志提示:微搜已开启 微搜索引不可用
				if(weiSouEnable && !msgSearchValidate) {
					logger.info("==============ChatSeach微搜已开启，微搜索引不可用。===================");
				}
				// The database fallback runs only when searchChatMsg is true; otherwise an empty
				// map is used and all five result fields end up null.
				if(JiveGlobals.getBooleanProperty("searchChatMsg", false)) {
					ChatSearchIQDao chatSearchIQDao = new ChatSearchIQDao();
					map = chatSearchIQDao.searchChatId(pageNumber, pageSize, keyword, userId, senderId,
							startTime, endTime);
				} else {
					map = new HashMap<String, Object>();
				}
			}
			
			// Keys are copied one by one, so any extra entries a search path returns are dropped
			// from the reply.
			result.put("searchedChat", map.get("searchedChat"));
			result.put("pageNumber", map.get("pageNumber"));
			result.put("pageSize", map.get("pageSize"));
			result.put("totalCount", map.get("totalCount"));
			result.put("chatMessage", map.get("chatMessage"));
			IQ resultIq = IQ.createResultIQ(packet);
			Element element = resultIq.getElement().addElement("query");
			element.addText(JSON.toJSONString(result));
			return resultIq;
		} else {
			logger.error("非法的iq请求类型，包内容为：{}", packet.toString());
		}
		return null;
	}


	/**
	 * 根据username获取userId
	 */
	private String getUserIDByUsername(String username) {
		// Only the first '|' counts: a node a|b|c yields a, and a node without '|' is returned
		// whole.
		if (username.contains("|")) {
			int index = username.indexOf("|");
			return username.substring(0, index);
		}
		return username;
	}
	
	/**
	 * 将微搜返回结果转换成客户端需要的数据结构
	 */
	public Map<String, Object> convertWeiSouToClient(Map<String, Object> weiSouMap, Integer pageNumber,Integer pageSize, String userId) {
		// Builds the same five-key shape as the database path: searchedChat lists conversation ids
		// in hit order, chatMessage maps each id to its detail strings, and totalCount is the
		// service's count passed through as returned.
		Map<String, Object> result = new HashMap<>();
		// 转换后的searchedChat(与转换前的顺序保持一致)
		List<String> listGroupId = new ArrayList<>();
		// 转换后的chatMessage 
		Map<String, Map<String, String>> mapChatMessage = new HashMap<>();
		List<Map<String, Object>> listResult = (List<Map<String, Object>>) weiSouMap.get("result");
		// A missing result list still yields a reply, with an empty searchedChat and chatMessage
		// plus the paging values and count.
		if(null != listResult) {
			GroupManager groupManager = GroupManager.getInstance();
			for(int i=0;i<listResult.size();i++) {
				Map<String, Object> mapWei = listResult.get(i);
				// targetId: 单聊为对方id;  群组为targetId;
				String targetId = (mapWei.get("targetid") == null) ? "" : mapWei.get("targetid").toString();
				String targetType = (mapWei.get("targetType") == null) ? "" : mapWei.get("targetType").toString(); // 2表示群组
				String msgCount = (mapWei.get("msgCount") == null) ? "" : mapWei.get("msgCount").toString();
				String groupName = ""; // 群组昵称
				String groupIconUrl = "";// 群组头像
				Group group = null;
				String groupType = "0"; // 默认为0
				Map<String, String> mapChatDetail = new HashMap<>();
				// Group hits are looked up locally; a group that is null or throws is left out of
				// both outputs, so searchedChat can be shorter than the page.
				if(targetType.equals("2")) {
					// 群组
					try {
						group = groupManager.getGroup(targetId);
						if(group != null) {
							groupName = group.getDescription();
							PersistableMap<String, String> groupProp = group.getProperties();
							if (groupProp != null && groupProp.containsKey("groupIconUrl")) {
								groupIconUrl = groupProp.get("groupIconUrl");
							}
							// 群组类型
							if (groupProp != null && groupProp.containsKey("groupType")) {
								groupType = groupProp.get("groupType");
							}
							
							// 根据群组属性判断是否为聊天密群
							String secretGroupType = "0";
							if (groupProp != null && groupProp.containsKey("secretGroupType")) {
								secretGroupType = groupProp.get("secretGroupType");
							}
							// 如果为聊天密群 则获取对应的聊天密群的targetId
							if( "1".equals(secretGroupType) ) {
								DatabaseUtil db = new DatabaseUtil();
								mapChatDetail.put("secretGroupTargetId",db.getSecretChatTargetId(userId, targetId));
							}
								
							// A repeated targetId appears twice in searchedChat, while its
							// chatMessage entry is overwritten by the later hit.
							listGroupId.add(targetId);
							
							mapChatDetail.put("msgCount", msgCount);
							mapChatDetail.put("targetId", targetId);
							mapChatDetail.put("targetType", targetType);
							mapChatDetail.put("groupName", groupName);
							mapChatDetail.put("groupIconUrl", groupIconUrl);
							mapChatDetail.put("groupType", groupType);
							mapChatDetail.put("secretGroupType", secretGroupType);
							mapChatMessage.put(targetId, mapChatDetail);
						} 
					} catch(Exception e) {
						logger.error("convertWeiSouToClient .group not found.mapWei:{}",JSON.toJSONString(mapWei).toString());
					}
				} else if("1".equals(targetType)) {
					// 单聊
					mapChatDetail.put("msgCount", msgCount);
					
					// For one-to-one chats the peer comes from groupId, two user ids joined by
					// '-': with userId 5, both 5-9 and 9-5 give target 9. If neither half is the
					// caller, the hit is skipped.
					String groupId = (mapWei.get("groupId") == null) ? "" : mapWei.get("groupId").toString();
					// 单聊的groupId由双方id以"-"连接而成
					if(StringUtils.isNotBlank(groupId)) {
					    String[] arrayGroupId = groupId.split("-");
					    // An id containing '-' splits into more than two parts, so such a hit is
					    // only logged and dropped.
					    if(arrayGroupId.length != 2) {
					    	logger.warn("convertWeiSouToClient .arrayGroupId length is not 2.mapWei:{}",JSON.toJSONString(mapWei).toString());
					    } else {
					    	if(userId.equals(arrayGroupId[0])) {
					    		targetId = arrayGroupId[1];
					    	} else if(userId.equals(arrayGroupId[1])) {
					    		targetId = arrayGroupId[0];
					    	} else {
					    		logger.warn("convertWeiSouToClient .arrayGroupId is not has userId.mapWei:{}",JSON.toJSONString(mapWei).toString());
					    		continue;
					    	}
					    	
					    	// One-to-one entries carry empty groupName and groupIconUrl and never
					    	// set groupType or secretGroupType.
					    	listGroupId.add(targetId);
					    	
					    	mapChatDetail.put("targetId", targetId);
					    	mapChatDetail.put("targetType", targetType);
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
		result.put("totalCount", weiSouMap.get("count"));
		result.put("chatMessage", mapChatMessage);
		return result;
	}

}
