/*
 * Answers XMPP IQ requests in its namespace for listing, saving and deleting a user's collected
 * messages. The request's query element carries a JSON object as text. The handler parses it,
 * reads the fields that fit the request type and calls MsgCollectUtil. It then writes the result
 * map back as JSON text into the reply's query element. The user is the node of the sender JID,
 * and for listing the JID resource is passed on as well.
 */
package org.jivesoftware.openfire.plugin.msgcollect;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;
import org.jivesoftware.openfire.IQHandlerInfo;
import org.jivesoftware.openfire.auth.UnauthorizedException;
import org.jivesoftware.openfire.handler.IQHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.IQ;
import org.xmpp.packet.JID;

public class MsgCollectIQHandler extends IQHandler{

	private static final Logger Log = LoggerFactory.getLogger(MsgCollectIQHandler.class);
	
    private String namespace = "http://zalmevel.com.cn/msg/collect";
    /**
     * getInfo returns this, so the server routes IQs with a query child in this namespace to this
     * handler.
     */
    private IQHandlerInfo info = new IQHandlerInfo("query", namespace);

    public MsgCollectIQHandler() {
        super("MsgCollectIQHandler");
    }

    /**
     * A packet without a from address gets no reply at all. A get lists collected messages, and a
     * set saves or deletes them, chosen by the JSON "method" field. An unknown method, a set with
     * missing fields, or any other IQ type still gets a result reply, whose body is the empty JSON
     * object "{}".
     */
    public IQ handleIQ(IQ packet) throws UnauthorizedException {
    	JID fromJID = packet.getFrom();
    	if(fromJID == null) {
    		Log.debug("invalid iq request, from is null, id:{}", packet.getID());
    		return null;
    	}
    	
    	long startTime = System.currentTimeMillis();
		
    	String username = fromJID.getNode();
    	
    	Map<String, Object> result = new HashMap<>();
    	
    	IQ reply = IQ.createResultIQ(packet);
    	Element elereply = reply.getElement();
		Element ele = elereply.addElement("query");
		
		// Every read below checks json for null, so when it is null each field keeps its default.
		String data = packet.getElement().elementText("query");
		JSONObject json = JSON.parseObject(data);
    	
    	if(IQ.Type.get.equals(packet.getType())) {
    		//获取收藏的消息列表
    		//查询条件
    		//（1）、消息简介
    		String className = null;
    		if (json != null && json.containsKey("className")) {
    			className = json.getString("className");
    		}
    		
    		String msgContent = null;
    		if (json != null && json.containsKey("msgContent")) {
    			msgContent = json.getString("msgContent");
    		}
    		
    		// （2）、分页查询 每页几条，查第几页  
            int pageSize = 10;  // 每页数量  
            if (json != null && json.containsKey("pageSize")) {
				pageSize =json.getIntValue("pageSize");
			}
            int pageNumber = 1;		// 页码，从1开始  
            if (json != null && json.containsKey("pageNumber")) {
            	pageNumber =json.getIntValue("pageNumber");
            }
            
            // （3） 按时间排序
            int orderBy = 0;
            if (json != null && json.containsKey("orderBy")) {
				orderBy = json.getIntValue("orderBy");
			}
            
            // （4） 消息发送时间——起始时间
            Long searchStartTime = null;
			if (json != null && json.containsKey("startTime")) {
				searchStartTime =json.getLong("startTime");
			}
			
			// （5）消息发送时间——结束时间 
			Long searchEndTime = null;
			if (json != null && json.containsKey("endTime")) {
				searchEndTime = json.getLong("endTime");
			}
			
			// The map returned from the database replaces the empty one and becomes the reply
			// body.
			result = MsgCollectUtil.getMsgCollectFromDb(username,className,msgContent,pageSize, pageNumber,searchStartTime,searchEndTime,orderBy,fromJID.getResource());
    		
    	}else if(IQ.Type.set.equals(packet.getType())) {
    		//保存收藏的消息、取消收藏的消息
    		
    		//具体的方法名
    		String method = null;
    		if (json != null && json.containsKey("method")) {
    			method = json.getString("method");
    		}
    		
    		if("saveMsgCollect".equals(method)) {
    			String msgId = null;
                if (json != null && json.containsKey("msgId")) {
    				msgId =json.getString("msgId");
    			}

                String className = null;
                if (json != null && json.containsKey("className")) {
    				className =json.getString("className");
    			}
                
                String msgContent = null;
                if (json != null && json.containsKey("msgContent")) {
    				msgContent =json.getString("msgContent");
    			}
                
                String collectSource = null;
                if (json != null && json.containsKey("collectSource")) {
    				collectSource =json.getString("collectSource");
    			}
                
                // All four fields must be present, though empty strings still pass. Otherwise
                // nothing is saved and the reply is "{}". On success the reply echoes the saved
                // values.
                if(msgContent != null && className != null && msgId != null && collectSource != null) {
                	MsgCollectUtil.saveMsgCollect(username,msgId, msgContent,className,collectSource);
                	result.put("username",username);
                	result.put("msgContent", msgContent);
                	result.put("msgId",msgId);
                	result.put("className",className);
                	result.put("collectSource",collectSource);
                }else {
                	Log.error("MsgCollect saveMsgCollect ERROR param error,msgContent:{},className:{},msgId:{},collectSource:{}",msgContent,className,msgId,collectSource);
                }
    		}else if("deleteMsgCollect".equals(method)) {
    			String msgIds = null;
                if (json != null && json.containsKey("msgIds")) {
    				// msgIds is passed on as a single string; deleteMsgCollect decides how to
    				// split it.
    				msgIds =json.getString("msgIds");
    			}
                
                if(msgIds != null && !msgIds.isEmpty()) {
                	MsgCollectUtil.deleteMsgCollect(username,msgIds);
                	result.put("username",username);
                	result.put("msgIds", msgIds);
                }else {
                	Log.error("MsgCollect deleteMsgCollect ERROR param error,msgIds:{}",msgIds);
                }
    		}
    	}
    	ele.addText(JSON.toJSONString(result).toString());	//返回结果数据JSON格式
    	
    	long endTime = System.currentTimeMillis();
    	// Logs every handled request at info level, with the parsed params, the result and the
    	// time taken in milliseconds.
    	Log.info("MsgCollect.success:fromUserId:{},params:{},result:{},cost:{} ms",fromJID, json, JSON.toJSONString(result).toString(), (endTime - startTime));
    	return reply;
	}

    public IQHandlerInfo getInfo() {
        return info;
    }
}
