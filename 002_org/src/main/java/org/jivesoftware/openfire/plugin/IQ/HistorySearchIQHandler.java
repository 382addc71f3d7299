/*
 * Answers XMPP get queries that search chat history. The handler reads a JSON request from the
 * query element and normalizes paging, the conversation key, the end time and the message types.
 * It then asks the MegSearch index, or HistorySearchIQDao as a fallback, for one page of messages.
 * Index hits are reshaped by convertWeiSouToClient, which applies the ding, QMXUtil and
 * gray-bar/full-amount adjustments to each message. Whichever source answers, the keys
 * searchedHistory, pageNumber, pageSize and totalCount are copied into a JSON text reply, and
 * non-get requests are logged and get a null reply.
 */
package org.jivesoftware.openfire.plugin.IQ;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.cust.qmx.QMXUtil;
import com.zalmevel.util.WeiSouPropertiesUtil;
import com.zalmevel.util.emoji.WeiSouDataDecryptUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;
import org.jivesoftware.openfire.IQHandlerInfo;
import org.jivesoftware.openfire.auth.UnauthorizedException;
import org.jivesoftware.openfire.handler.IQHandler;
import org.jivesoftware.openfire.plugin.dao.HistorySearchIQDao;
import org.jivesoftware.openfire.plugin.util.DatabaseUtil;
import org.jivesoftware.openfire.plugin.util.DingUtil;
import org.jivesoftware.util.JiveGlobals;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.IQ;
import org.xmpp.packet.JID;

import weaver.fullsearch.interfaces.service.MegSearch;

public class HistorySearchIQHandler extends IQHandler {

	private static final Logger logger = LoggerFactory.getLogger(HistorySearchIQHandler.class);
	
    private IQHandlerInfo iqHandlerInfo;
    /**
     * Paired with the element name "query" in the constructor, this namespace decides which IQ
     * children are dispatched to this handler.
     */
    private String namespace = "http://zalmevel.com.cn/history/search";
    
    //灰条消息
    public static final List<String>  GRAY_BAR_TYPE = new ArrayList<String>();
	
	//全量消息
	public static final List<String>  FULL_AMOUNT_TYPE;
    
    static{
    	//RC:DizNtf (上下线提醒消息)
    	GRAY_BAR_TYPE.add("RC:DizNtf");
    	//RC:InfoNtf (通知消息)
    	GRAY_BAR_TYPE.add("RC:InfoNtf");
    	//FW:InfoNtf (融信通知消息)
    	GRAY_BAR_TYPE.add("FW:InfoNtf");
    	//RC:InfoNtfVote (投票灰条消息)
    	GRAY_BAR_TYPE.add("RC:InfoNtfVote");
    	
    	// Assigned inside the static block because the field is final; convertWeiSouToClient tests
    	// each message's objectName against both lists to decide whether to merge its fullAmount
    	// payload.
    	FULL_AMOUNT_TYPE = new ArrayList<String>();
    	//语音消息
    	FULL_AMOUNT_TYPE.add("RC:VcMsg");
    	//地理位置消息
    	FULL_AMOUNT_TYPE.add("RC:LBSMsg");
    }

    /**
     * 构造函数 自定义IQHandle的子类必须要有无参数的构造函数
     */
    public HistorySearchIQHandler() {
        super("HistorySearchIQHandler");
        // The handler info is built once per instance and returned unchanged by getInfo.
        iqHandlerInfo = new IQHandlerInfo("query", namespace);
    }

    @Override
    public IQHandlerInfo getInfo() {
        return iqHandlerInfo;
    }

    @SuppressWarnings("unchecked")
    @Override
    public IQ handleIQ(IQ packet) throws UnauthorizedException {
    	
		JID fromJID = packet.getFrom();
		if (fromJID == null)
			return null;
		
		// loginUserId is the node part before the first "|", e.g. node "u12|x" gives "u12"; a node
		// without "|" leaves it as the empty string, which is still sent to the index and the DAO.
		String userName = fromJID.getNode();
		String loginUserId = "";
		
		if (userName.contains("|")) {
			loginUserId = userName.substring(0, userName.indexOf("|"));
		}
    	
		/**
		 * 从XML文档中取值
		 */
		String elementText =packet.getElement().elementText("query");
		// The query element's text is expected to be a JSON object holding every search parameter
		// read below.
		JSONObject json = JSON.parseObject(elementText);
		HashMap<String, Object> result = new HashMap<String, Object>();
    	
		if (packet.getType().equals(IQ.Type.get)){
			
			//发送者ID
			String fromUserId = json.getString("fromUserId");
			//接受者ID
			String targetId = json.getString("targetId");
			//目标类型
	    	Integer targetType = json.getInteger("targetType");
	    	
	    	//分页：页码，默认为 1
	    	Integer pageNumber = json.getInteger("pageNumber");
	    	// Missing paging values fall back to page 1 and size 10; these defaults also reach the
	    	// DAO path.
	    	if(null == pageNumber){
	    		pageNumber = 1;
	    	}
	    	//分页：每页数量，默认 10
	    	Integer pageSize = json.getInteger("pageSize");
	    	if(null == pageSize){
	    		pageSize = 10;
	    	}
	    	
			// A targetId containing "s_assist" with type 102 is handled as type 1, so it takes the
			// one-to-one key and skips the +1 shift below.
			if (targetId != null && targetId.contains("s_assist") && targetType == 102) {
				targetType = 1;
			}
			
	    	/*
	    	 * 单聊时：按大小排列的 A-B
	    	 * 群聊时：群ID
	    	 */
			String groupId ="";
			// One-to-one key: the two ids are ordered case-insensitively and joined with "-", so
			// both participants get the same key; fromUserId "b7" with targetId "a3" and the
			// reverse both give "a3-b7".
			if(targetType == 1 || targetType == 8 || targetType == 101 || targetType == 102 || targetType == 103 || targetType == 111){
				if (fromUserId.compareToIgnoreCase(targetId) >= 0) {
					groupId = targetId + "-" + fromUserId;
				} else {
					groupId = fromUserId + "-" + targetId;
				}
				// Types 8, 101, 102, 103 and 111 are searched as 9, 102, 103, 104 and 112, while 1
				// stays 1; type 2 uses targetId directly, and any other type leaves groupId empty
				// so no groupId is sent.
				if( targetType == 8 || targetType == 101 || targetType == 102 || targetType == 103 || targetType == 111 ){
					targetType = targetType +1;
				}
			} else if(targetType == 2){
				groupId = targetId;
	    	}
		
			//开始时间
			String startTime = json.getString("startTime");
			//截至时间
			String endTime = json.getString("endTime");
			// A short end value of at most 12 characters, such as a plain day, gets " 23:59:59"
			// appended so the whole day is covered; longer values and values already carrying that
			// suffix pass unchanged.
			if (endTime != null && !endTime.contains("23:59:59") && !endTime.isEmpty() && endTime.length() <= 12) {
				endTime = endTime + " 23:59:59";
			}
			//关键字
	    	String keyword = json.getString("keyword");
			//消息类型
	    	String msgType = json.getString("msgType");
	    	
			//融信附件和消息盒子链接消息在区分
			if(msgType != null && !msgType.isEmpty() && msgType.contains("FW:LinkMsg") && !msgType.contains("FW:CustomShareMsg") ){
				// When FW:LinkMsg is asked for without FW:CustomShareMsg, the latter is appended;
				// the comma check avoids a double comma, e.g. "RC:TxtMsg,FW:LinkMsg" becomes
				// "RC:TxtMsg,FW:LinkMsg,FW:CustomShareMsg".
				if( msgType.endsWith(",")){
					msgType = msgType + "FW:CustomShareMsg";
				}else{
					msgType = msgType + ",FW:CustomShareMsg";
				}
			}
	    	
	    	String dataId = json.getString("dataId");
	    	
	    	String msgId = null;
			// msgId is used only when no dataId was given; DatabaseUtil then resolves it to a
			// dataId, which drives the quick jump below.
			if(json != null && json.containsKey("msgId")){
				if(dataId == null || dataId.isEmpty()){
					msgId = json.getString("msgId");
					//通过 msgId 查询 dataId
					DatabaseUtil db = new DatabaseUtil();
					dataId = db.getDataIdByMsgId(msgId);
				}
			}

			//排序类型
			String orderType = json.getString("orderType");
	    	
	    	// Stays null unless the index reports a count, and is handed to the DAO as is.
	    	Long totalCount = null;
	    	
			//发送者ID
	    	String senderId = null;
	    	
			if(json != null && json.containsKey("senderId")){
				senderId = json.getString("senderId");
			}
			
			Map<String,Object> map = new HashMap<String,Object>();

        	//查询历史记录部分
        	
			WeiSouPropertiesUtil weiSouPropertiesUtil = WeiSouPropertiesUtil.getInstance();
			
			/**
			 * 是否启用微搜
			 */
			boolean weiSouEnable = weiSouPropertiesUtil.isWeiSouEnable();
			
        	/**
        	 * 检查MSGSEARCH索引有效性
        	 */
        	boolean msgSearchValidate = false;
        	// Index validity is checked only when the feature is enabled, so a disabled setup
        	// never calls MegSearch.
        	if(weiSouEnable){
        		msgSearchValidate = MegSearch.searchValidate("MSGSEARCH");
        	}
			
			// Three paths: enabled with a valid index searches MegSearch; enabled with an invalid
			// index uses the DAO only when searchChatMsg is true and otherwise leaves map empty so
			// every reply field is null; disabled always uses the DAO.
			if(weiSouEnable && msgSearchValidate){
				/**封装微搜所需参数开始*/
	    		/**************必填字段******************/
	    		Map<String,Object> paramMap = new HashMap<String, Object>();
	    		paramMap.put("schemaType","MSGSEARCH");
	    		// groupId is omitted when blank, which happens for target types outside the
	    		// branches above.
	    		if (StringUtils.isNotBlank(groupId))paramMap.put("groupId",groupId);
	    		//分页 pageNumber: 页码，默认为 1
	    		if (null != pageNumber)paramMap.put("pageNumber",pageNumber);
	    		//分页 pageSize: 页面数量，默认为 10
	    		if (null != pageSize)paramMap.put("pageSize",pageSize);
	    		/**************非必填字段******************/
				//用户 ID
				if (senderId != null && !senderId.isEmpty()) {
					paramMap.put("fromUserId", senderId);
				}
				//开始时间
				if (StringUtils.isNotBlank(startTime))paramMap.put("startTime",startTime);
				//截至时间
				if (StringUtils.isNotBlank(endTime))paramMap.put("endTime",endTime);
				//关键字,超过 50 个字符时截断
				if (StringUtils.isNotBlank(keyword)){
					// Keywords are cut to 50 characters, and the shortened keyword is also what a
					// later DAO fallback receives.
					if(keyword.length()>50){
						keyword = keyword.substring(0,50);
					}
					paramMap.put("keyword",keyword);
				}
		    	//封装用户
				paramMap.put("userid", loginUserId);
				//消息类型
				if (StringUtils.isBlank(msgType)){
					// With no types requested, a keyword search covers only text, attachment and
					// custom-share messages, and a search without one covers the longer list.
					if(StringUtils.isBlank(keyword)){
		    			msgType = "RC:TxtMsg,RC:ImgMsg,RC:VcMsg,RC:LBSMsg,FW:attachmentMsg,FW:PersonCardMsg,FW:CMDMsg,FW:richTextMsg,FW:LinkMsg,FW:NewsMsg,FW:CustomShareMsg,FW:VoIPMsg,FW:Extension_Msg,RC:PublicNoticeMsg,FW:UniteMsg,RC:ExpMsg";
		    		}else{
		    			msgType = "RC:TxtMsg,FW:attachmentMsg,FW:CustomShareMsg";
		    		}
				}
				// msgType is reassigned here, so a later DAO fallback also receives this default
				// list instead of null.
				paramMap.put("Classname",msgType);
				//dataId,快速搜索功能
				if (StringUtils.isNotBlank(dataId)){
					paramMap.put("dataId",dataId);
					// A dataId forces page 1 in the request; the page actually returned is taken
					// from the index response.
					paramMap.put("pageNumber",1);
				}
				Map<String, Object> sortMap = new HashMap<String, Object>();
				//按 Datetime 排序
				if(StringUtils.isNotBlank(orderType) && orderType.equals("1")){
					sortMap.put("Datetime","true");
				}else{
					sortMap.put("Datetime","false");
				}
				/**************其他聚合字段******************/
				Map<String, Object> aggMap = new HashMap<String, Object>();
				/**封装微搜所需参数结束*/
				
				long searchStartTime = System.currentTimeMillis();
				
				Map<String,Object> weiSouMap = MegSearch.search(paramMap,sortMap,aggMap);
				
				long searchEndTime = System.currentTimeMillis();
				
				// Timing and full request/response logging happen only when xmpp.weisoulog is
				// true.
				if (JiveGlobals.getBooleanProperty("xmpp.weisoulog",false)){
					logger.info("searchedHistory ,paramMap :{} ,sortMap:{},aggMap {},weiSouMap:{},cost :{} ms",paramMap,sortMap,aggMap,weiSouMap,(searchEndTime - searchStartTime));
				}

				// A "result" key means the index served the query, so paging and count come
				// straight from its response.
				if(weiSouMap != null && weiSouMap.containsKey("result") ){
					/**
					 * 转换微搜结果为客户端所需格式
					 */
					List<Map<String, Object>> searchedHistory =convertWeiSouToClient(weiSouMap,loginUserId,fromJID.getResource() );
					map.put("searchedHistory", searchedHistory);
					map.put("pageNumber", weiSouMap.get("pageNumber"));
					map.put("pageSize", weiSouMap.get("pageSize"));
					map.put("totalCount", weiSouMap.get("count"));
				}else{
					// Without results, the index's paging is adopted, and dataId is dropped once a
					// page number comes back, so the DAO pages normally rather than jumping to
					// that message.
					if(weiSouMap != null && weiSouMap.containsKey("pageNumber")){
						pageNumber = (Integer) weiSouMap.get("pageNumber");
						dataId = null;
					}
					if(weiSouMap != null && weiSouMap.containsKey("pageSize")){
						pageSize = (Integer) weiSouMap.get("pageSize");
					}
					//总数
					if(weiSouMap != null && weiSouMap.containsKey("count")){
						// Parsing via toString accepts a count held as any numeric type or a
						// numeric string.
						totalCount = Long.parseLong(weiSouMap.get("count").toString());
					}
					//微搜结果为0条；
					if (totalCount != null && totalCount.longValue() == 0) {
						
						map.put("pageNumber", weiSouMap.get("pageNumber"));
						map.put("pageSize", weiSouMap.get("pageSize"));
						map.put("totalCount", weiSouMap.get("count"));
						map.put("searchedHistory", new ArrayList());
					} else {
						// A non-zero count with no result list is treated as exceeding the index
						// limit; the DAO is tried only when searchChatMsg is true, and otherwise
						// an empty list is returned with the index's paging.
						logger.info("==============HistorySeach微搜已开启，超过微搜索引限制。===================");

						if (JiveGlobals.getBooleanProperty("searchChatMsg", false)) {
							HistorySearchIQDao historySearchIQDao = new HistorySearchIQDao();
							map = historySearchIQDao.searchHistoryMsg(loginUserId, fromUserId, targetId, targetType,
									pageNumber, pageSize, startTime, endTime, keyword, msgType, dataId, orderType,
									senderId, totalCount, fromJID.getResource());
						} else {
							map.put("pageNumber", weiSouMap.get("pageNumber"));
							map.put("pageSize", weiSouMap.get("pageSize"));
							map.put("totalCount", weiSouMap.get("count"));
							map.put("searchedHistory", new ArrayList());
						}
					}
				}
			}else if(weiSouEnable && !msgSearchValidate){
				logger.info("==============HistorySeach微搜已开启，微搜索引不可用。===================");
				if( JiveGlobals.getBooleanProperty("searchChatMsg",false) ){
					HistorySearchIQDao historySearchIQDao = new HistorySearchIQDao();
					map = historySearchIQDao.searchHistoryMsg(loginUserId, fromUserId, targetId, targetType, pageNumber,
							pageSize, startTime, endTime, keyword, msgType, dataId, orderType,
							senderId, totalCount,fromJID.getResource());
				}
			} else{
				HistorySearchIQDao historySearchIQDao = new HistorySearchIQDao();
				map = historySearchIQDao.searchHistoryMsg(loginUserId, fromUserId, targetId, targetType, pageNumber,
						pageSize, startTime, endTime, keyword, msgType, dataId, orderType,
						senderId, totalCount,fromJID.getResource());
			}
			
			// Only these four keys reach the client, whatever else the chosen source put in map.
			result.put("searchedHistory", map.get("searchedHistory"));
			result.put("pageNumber", map.get("pageNumber"));
			result.put("pageSize", map.get("pageSize"));
			result.put("totalCount", map.get("totalCount"));
			// The result IQ reuses the request id and swaps sender and recipient.
			IQ resultIq = IQ.createResultIQ(packet);
			org.dom4j.Element element = resultIq.getElement().addElement("query");
			element.addText(JSON.toJSONString(result));
			
			// The property read is "xmpp.recordMsgLog.enable".
			if(JiveGlobals.getBooleanProperty("xmpp.recordMsgLog"+".enable",false))
				logger.info("HistorySearchIQHandler ,fromJID :{},json :{} ,resultIq:{} ",fromJID,json,resultIq);
			
			return resultIq;
		}else{
        	logger.error("非法的iq请求类型，包内容为：{}",packet.toString());
        	return null;
        }
    }

	/**
	 * 转换微搜结果为客户端所需格式
	 */
	public List<Map<String, Object>> convertWeiSouToClient(Map<String, Object> weiSouMap,String loginUserId,String fromResource){
		// Each index hit becomes an entry with opBody, sendTime, targetId and fromUserId; a
		// missing result list yields an empty list.
		List<Map<String, Object>> searchedHistory = new ArrayList<Map<String, Object>>(); // 方法返回
		
		List<Map<String,Object>> listResult = (List<Map<String, Object>>) weiSouMap.get("result");
		// The formatters are created per call, so no instance is shared between concurrent
		// requests.
		SimpleDateFormat SDF_SIMPLE =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat SDF_ALL =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		
		if(null != listResult){
			for(int i=0;i<listResult.size();i++){
				Map<String,Object> mapWei = listResult.get(i);
				/*构建客户端解析JSONObject对象*/
				JSONObject mapAddIn = new JSONObject();
				// imgUrl
				mapAddIn.put("imgUrl", mapWei.get("imageUrl"));
				// msgtype
				mapAddIn.put("msgType",getMsgTypeValueByName(mapWei.get("classname") == null?"":mapWei.get("classname").toString()));
				// targetid
				mapAddIn.put("targetid", mapWei.get("targetid"));
				// chatdivid repeats targetid.
				mapAddIn.put("chatdivid", mapWei.get("targetid"));
				// extra
				String extra = WeiSouDataDecryptUtil.parseToUnicode((String) mapWei.get("extra"));
				// extra and content are both passed through parseToUnicode before use.
				mapAddIn.put("extra", extra);
				// objectName
				String objectName = (String) mapWei.get("objectName");
				// The raw objectName drives the ding, QMXUtil and fullAmount checks below, even
				// after the output objectName is rewritten; targetType is output as the stored
				// number minus one, e.g. "9" becomes "8".
				mapAddIn.put("objectName", mapWei.get("objectName"));
				// targetType
				mapAddIn.put("targetType",
						String.valueOf(Integer.parseInt((String) mapWei.get("targetType")) - 1));
				// toUserid
				mapAddIn.put("toUserid", mapWei.get("fromUserId"));
				
				String msgContent = WeiSouDataDecryptUtil.parseToUnicode((String) mapWei.get("content"));
				// content
				mapAddIn.put("content", msgContent);

				// 保存dataId
				mapAddIn.put("dataId", mapWei.get("dataId"));
				// timestamp carries the index's msg_id value.
				mapAddIn.put("timestamp", mapWei.get("msg_id"));
				
				/**
				 * ding 消息：用户无 ding 权限时转为文本消息
				 */
				if("FW:CMDMsg".equals(objectName)){
					// For FW:CMDMsg, when chechUserDing returns false for the ding_id found in the
					// content, the text after the ding tag is shown as a plain RC:TxtMsg.
					DingUtil dingUtil = new DingUtil();
					// 获取<ding>标签中的ding_id字段
					int ding_id = dingUtil.getDingIdByMessageContent(msgContent);
					if(!dingUtil.chechUserDing(loginUserId, ding_id)){
						// 获取ding后面的文字
						String newContent = dingUtil.getDingContent(msgContent);		
						mapAddIn.put("content", newContent);
						mapAddIn.put("objectName","RC:TxtMsg");
					}
				}
				
				/**
				 * 七目星开启时，移动端图片和附件消息改为文本提示
				 */
				if(QMXUtil.isEnable(loginUserId) && "mobile".equals(fromResource)){
					
					// When QMXUtil is enabled for the user and the request comes from resource
					// "mobile", images and attachments become text with a fixed QMXUtil
					// placeholder, and imgUrl and fileid are blanked both at top level and inside
					// extra.
					if("RC:ImgMsg".equals(objectName)){
						mapAddIn.put("objectName","RC:TxtMsg");
						mapAddIn.put("content", QMXUtil.imgContent);
						mapAddIn.put("imgUrl", "");
						JSONObject jsonExtra = JSONObject.parseObject(extra);
						jsonExtra.put("imgUrl", "");
						jsonExtra.put("fileid", "");
						extra = JSON.toJSONString(jsonExtra);
						mapAddIn.put("extra", extra);
					}
					if("FW:attachmentMsg".equals(objectName)){
						mapAddIn.put("objectName","RC:TxtMsg");
						mapAddIn.put("content", QMXUtil.fileContent);
						mapAddIn.put("imgUrl", "");
						JSONObject jsonExtra = JSONObject.parseObject(extra);
						jsonExtra.put("imgUrl", "");
						jsonExtra.put("fileid", "");
						extra = JSON.toJSONString(jsonExtra);
						mapAddIn.put("extra", extra);
					}
				}

				/**
				 * 灰条及全量消息：补充 fullAmount 中尚未存在的字段
				 */
				if (GRAY_BAR_TYPE.contains(objectName) || FULL_AMOUNT_TYPE.contains(objectName)) {
					// fullAmount keys are added only when absent, so fields set above win; every
					// added value is stored as a string.
					String fullAmount = WeiSouDataDecryptUtil.parseToUnicode((String) mapWei.get("fullAmount"));
					if (fullAmount != null && !fullAmount.isEmpty()) {
						JSONObject fullAmountObj = JSONObject.parseObject(fullAmount);
						Iterator iterator = fullAmountObj.keySet().iterator();
						while (iterator.hasNext()) {
							String keyStr = (String) iterator.next();
							if (!mapAddIn.containsKey(keyStr)) {
								mapAddIn.put(keyStr, fullAmountObj.getString(keyStr));
							}
						}
					}
				}
				// sendtime
				Long sendTime = null;
				// An all-digit dateTime is taken as milliseconds; a 19-character value is parsed
				// to seconds and any other value with milliseconds; a parse failure leaves
				// sendTime null, but the message is still returned.
				if (null != mapWei.get("dateTime")) {
					try {
						String dateTime = mapWei.get("dateTime").toString();
						if(StringUtils.isNumeric(dateTime)){
							sendTime = Long.parseLong(dateTime);
						}else{
							if(dateTime.length() == 19){
								sendTime = SDF_SIMPLE.parse(dateTime).getTime();
							}else{
								sendTime = SDF_ALL.parse(dateTime).getTime();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Map<String, Object> mapAddOut = new HashMap<String, Object>();
				// opBody holds the message JSON as a string, not as a nested object.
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
    * 获取消息类型值
    * @param name
    * @return
    */
    private int getMsgTypeValueByName(String name) {
        // RC:TxtMsg, RC:ImgMsg, RC:VcMsg and RC:LBSMsg map to 1, 2, 3 and 8; every other name,
        // including the empty string used for a missing classname, maps to 6.
        int result = 6;
        if ("RC:TxtMsg".equals(name)) {
            result = 1;
        } else if ("RC:ImgMsg".equals(name)) {
            result = 2;
        } else if ("RC:VcMsg".equals(name)) { // 语音
            result = 3;
        } else if ("RC:LBSMsg".equals(name)) { // 地理位置
            result = 8;
        } 
        return result;
    }
}
