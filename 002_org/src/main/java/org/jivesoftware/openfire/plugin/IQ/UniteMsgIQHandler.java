/*
 * Groups a list of message ids under one generated id and later returns the messages behind that
 * id, through custom IQ queries. A set request carries a msgIds value in its JSON. The handler
 * draws random UUIDs until none matches a row in ofunitemsginfo, inserts the row, caches the same
 * text in Redis, and replies with the new id. A get request carries a uniteMsgId. Its ids are read
 * from Redis, or from the table when Redis has nothing. Each message is loaded through
 * DatabaseUtil for the sender, and the found messages are returned sorted by sendTime. Every reply
 * body is JSON text inside a query child element.
 */
package org.jivesoftware.openfire.plugin.IQ;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.cache.redis.RedisPoolMgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.dom4j.Element;
import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.IQHandlerInfo;
import org.jivesoftware.openfire.auth.UnauthorizedException;
import org.jivesoftware.openfire.handler.IQHandler;
import org.jivesoftware.openfire.plugin.util.DatabaseUtil;
import org.jivesoftware.openfire.plugin.util.JIDUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.IQ;

public class UniteMsgIQHandler extends IQHandler {

    /**
     * Built in the constructor from the element name query and the handler's namespace; getInfo
     * hands it to the server, which routes matching IQs here.
     */
    private IQHandlerInfo info;
    private String UNITEMSG_XMLNS = "http://zalmevel.com.cn/uniteMsg";
    private static final Logger Log = LoggerFactory.getLogger(UniteMsgIQHandler.class);

    public UniteMsgIQHandler() {
        super("UniteMsgIQHandler");
        info = new IQHandlerInfo("query", UNITEMSG_XMLNS);
    }

    @Override
    public IQ handleIQ(IQ packet) throws UnauthorizedException {
		// A request without a sender gets no reply at all; the get branch needs the sender's node
		// to resolve the user id.
		if(packet.getFrom() == null){
			Log.debug("invalid iq request, from is null, id:{}" , packet.getID());
			return null;
		}
        // The whole JSON payload travels as the text of a query child, so a missing child leaves
        // data null, which the json != null checks below treat as an empty request.
        String data = packet.getElement().elementText("query");
        long startTime = System.currentTimeMillis();
        Log.info("UniteMsgIQHandler type:{},data:{}", packet.getType().toString(), data);
        if (IQ.Type.set.equals(packet.getType())) {
            try {
                // Malformed JSON throws here and ends in the catch below, which replies with an
                // error and code 500.
                JSONObject json = JSON.parseObject(data);
                //生成合并消息id
                String uniteMsgId = uniteMsgIDUtil();
                // Kept as raw text, for example the array ["m1","m2"], and stored unchanged;
                // getUniteMsgIds later parses it as a JSON array, so clients must send an array of
                // string ids.
                String msgIds = null;
                if (json != null && json.containsKey("msgIds")) {
                    msgIds = json.getString("msgIds");
                }
                IQ reply = IQ.createResultIQ(packet);
                // uniteMsgIDUtil never returns null, so in practice this branch depends only on
                // msgIds being present.
                if (uniteMsgId != null && msgIds != null) {
                    //保证uniteMsgId不会冲突
                    while (checkUniteMsgId(uniteMsgId)) {
                        uniteMsgId = uniteMsgIDUtil();
                    }
                    // saveUniteMsgData returns false only when the insert throws; a failed Redis
                    // write is not seen here.
                    boolean result = saveUniteMsgData(uniteMsgId, msgIds);
                    if (result) {
                        Element elereply = reply.getElement();
                        Element ele = elereply.addElement("query");
                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put("code", "200");
                        resultMap.put("uniteMsgId", uniteMsgId);
                        // Reply text looks like {"code":"200","uniteMsgId":"<uuid>"}, and the IQ
                        // type stays result.
                        ele.addText(JSON.toJSONString(resultMap).toString());
                        long endTime = System.currentTimeMillis();
                        Log.info("UniteMsgIQHandler saved uniteMsgId:{},cost:{} ms", uniteMsgId, (endTime - startTime));
                        return reply;
                    } else {
                        Element elereply = reply.getElement();
                        Element ele = elereply.addElement("query");
                        Map<String, String> resultMap = new HashMap<>();
                        // The storage failure is sent with type result and code 500, unlike the
                        // exception path below, which also sets type error.
                        resultMap.put("code", "500");
                        ele.addText(JSON.toJSONString(resultMap).toString());
                        return reply;
                    }

                } else {
                    Log.info("UniteMsgIQHandler,data is null,data:{}", data);
                    Element elereply = reply.getElement();
                    Element ele = elereply.addElement("query");
                    // A missing msgIds gives an error-typed reply with code 404.
                    reply.setType(IQ.Type.error);
                    Map<String, String> resultMap = new HashMap<>();
                    resultMap.put("code", "404");
                    resultMap.put("reason", "UniteMsgIQHandler,data is null");
                    ele.addText(JSON.toJSONString(resultMap).toString());
                    return reply;
                }
            } catch (Exception e) {
                Log.error("UniteMsgIQHandler .error:{} data:{}", e.getMessage(), data);
                // createResultIQ copies the request's id and swaps its addresses; setType then
                // turns it into an error reply.
                IQ error = IQ.createResultIQ(packet);
                Element elereply = error.getElement();
                Element ele = elereply.addElement("query");
                error.setType(IQ.Type.error);
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("code", "500");
                resultMap.put("reason", "service error");
                ele.addText(JSON.toJSONString(resultMap).toString());
                return error;
            }
        }

        if (IQ.Type.get.equals(packet.getType())) {
            // This branch has no try block, so malformed JSON throws out of handleIQ rather than
            // producing a 500 reply.
            JSONObject json = JSON.parseObject(data);
            String uniteMsgId = null;
            if (json != null && json.containsKey("uniteMsgId")) {
                uniteMsgId = json.getString("uniteMsgId");
            }
            // An empty id is treated like a missing one and answered with an error and code 404.
            if (uniteMsgId != null && !uniteMsgId.isEmpty()) {
                IQ reply = IQ.createResultIQ(packet);
                Element elereply = reply.getElement();
                Element ele = elereply.addElement("query");

                // The list is empty when neither Redis nor the table knows the id, and the reply
                // then carries an empty query element.
                List<String> msgIdList = getUniteMsgIds(uniteMsgId);
                if (msgIdList != null && msgIdList.size() > 0) {
                    List<Map<String, String>> msgList = new ArrayList<>();
                    // The user id comes from the sender's JID node via JIDUtil.conNodeToID and is
                    // passed with the sender's resource to every lookup.
                    String userId = JIDUtil.conNodeToID(packet.getFrom().getNode());
                    DatabaseUtil db = new DatabaseUtil();
                    for (String msgId : msgIdList) {
                        Map<String, String> resultMap = db.getMsgById(msgId, userId, true,packet.getFrom().getResource());
                        // Lookups returning null or an empty map are dropped, so history can be
                        // shorter than the stored id list.
                        if (resultMap != null && !resultMap.isEmpty()) {
                            msgList.add(resultMap);
                        }
                    }
                    //对消息排序
                    Collections.sort(msgList, new Comparator<Map<String, String>>() {
                        @Override
                        public int compare(Map<String, String> o1, Map<String, String> o2) {

                            // A missing or non-numeric sendTime makes parseLong throw, so the time
                            // stays 0 and that message sorts first. Order is ascending: for
                            // sendTimes 1700 and 1600 the comparator returns 1, which places 1600
                            // before 1700.
                            long t1 = 0;
                            long t2 = 0;
                            try {
                                t1 = Long.parseLong(o1.get("sendTime"));
                            } catch (NumberFormatException numberFormatException) {
                            }
                            try {
                                t2 = Long.parseLong(o2.get("sendTime"));
                            } catch (NumberFormatException numberFormatException) {
                            }
                            if (t2 < t1) {
                                return 1;
                            } else if (t2 == t1) {
                                return 0;
                            }
                            return -1;
                        }
                    });
                    Map<String, Object> result = new HashMap<>();
                    result.put("history", msgList);
                    // The body becomes {"history":[...]}, holding the sorted message maps.
                    ele.addText(JSON.toJSONString(result).toString());
                    long endTime = System.currentTimeMillis();
                    Log.info("UniteMsgIQHandler ,fromuserId:{},data:{},result:{},cost:{} ms", packet.getFrom().toString(), data, JSON.toJSONString(result).toString(), (endTime -startTime));

                    return reply;
                } else {
                    //没查询到记录，返回空的查询结果
                    return reply;
                }
            } else {
                Log.info("uniteMsgId is null,data:{}", data);
                IQ reply = IQ.createResultIQ(packet);
                reply.setType(IQ.Type.error);
                Element elereply = reply.getElement();
                Element ele = elereply.addElement("query");
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("code", "404");
                resultMap.put("reason", "uniteMsgId is null");
                ele.addText(JSON.toJSONString(resultMap).toString());
                return reply;
            }
        }
        // IQs of type result or error fall through here and get no reply.
        return null;
    }


    /**
     * A fresh random UUID in its 36-character hyphenated text form; handleIQ checks it against the
     * table before use.
     */
    private String uniteMsgIDUtil() {
        String uuid = UUID.randomUUID().toString();
        return uuid;
    }

    /**
     * Redis is read first, under the uinteMsg: prefix, which must match the prefix in
     * saveUniteMsgData. When there is no pool or no value, the table is queried, and if several
     * rows match, the last one read wins. An SQL error is logged and leaves no value, giving an
     * empty list.
     */
    private static List<String> getUniteMsgIds(String uniteMsgId) {
        List<String> list = new ArrayList<>();
        RedisPoolMgr redisPoolMgr = RedisPoolMgr.getInstance();
        String strValue = null;
        if (redisPoolMgr != null) {
            strValue = redisPoolMgr.get("uinteMsg:" + uniteMsgId);
        }
        if (strValue == null || strValue.isEmpty()) {
            Connection con = null;
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            try {
                con = DbConnectionManager.getConnection();
                pstmt = con.prepareStatement("select * from ofunitemsginfo where uniteMsgId = ? ");
                pstmt.setString(1, uniteMsgId);
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    strValue = rs.getString("msgIds");
                }
            } catch (SQLException e) {
                Log.error("getUniteMsgIds .error :{} ,uniteMsgId : {}", e.getMessage(), uniteMsgId);
            } finally {
                DbConnectionManager.closeConnection(rs, pstmt, con);
            }
        }
        // The stored text is parsed as a JSON array, and each element becomes one message id in
        // stored order.
        try {
            JSONArray jsonList = JSONArray.parseArray(strValue);
            if (jsonList != null) {
                for (Object s : jsonList) {
                    list.add((String) s);
                }
            }
        } catch (RuntimeException e) {
            Log.error("getUniteMsgIds parse error :{} ,uniteMsgId : {}", e.getMessage(), uniteMsgId);
            list.clear();
        }
        return list;
    }

    /**
     * Returns true if any row already holds the id. An SQL error is logged and reported as false,
     * so the loop in handleIQ stops and the insert is tried anyway.
     */
    private static boolean checkUniteMsgId(String uniteMsgId) {
        boolean uniteMsg = false;
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement("select * from ofunitemsginfo where uniteMsgId = ? ");
            pstmt.setString(1, uniteMsgId);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                uniteMsg = true;
                Log.info("checkUniteMsgId uniteMsgId MsgId exist.uniteMsgId :{} ", uniteMsgId);
            }
        } catch (SQLException e) {
            Log.error("checkUniteMsgId .error :{} ,uniteMsgId : {}", e.getMessage(), uniteMsgId);
        } finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
        return uniteMsg;
    }

    /**
     * The table row is written first, and its connection is closed in finally, before the Redis
     * step. The cache entry lives 2*24*60*60 = 172800 seconds (two days); after that, reads fall
     * back to the table. Returns false only when the insert fails.
     */
    private static boolean saveUniteMsgData(String uniteMsgId, String msgIds) {
        Log.info("saveUniteMsgData . uniteMsgId :{} ,msgIds :{} ", uniteMsgId, msgIds);
        Connection con = null;
        PreparedStatement pstmt = null;
        boolean needRecordToRedis = false;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement("insert into ofunitemsginfo (uniteMsgId,msgIds) values(?,?) ");
            pstmt.setString(1, uniteMsgId);
            pstmt.setString(2, msgIds);
            pstmt.executeUpdate();
            needRecordToRedis = true;
        } catch (SQLException e) {
            Log.error("saveUinteMsgDate error: {} ,uniteMsgId : {} ,msgIds : {}", e.getMessage(), uniteMsgId ,msgIds);
            return false;
        } finally {
            DbConnectionManager.closeConnection(pstmt, con);
        }

        if (needRecordToRedis) {
            RedisPoolMgr redisPoolMgr = RedisPoolMgr.getInstance();
            if (redisPoolMgr != null) {
                Log.info("saveUniteMsgDataToRedis . uniteMsgId :{} ,msgIds :{} ", uniteMsgId, msgIds);
                //插入成功 ,记录到redis中
                redisPoolMgr.setex("uinteMsg:" + uniteMsgId, msgIds, 2 * 24 * 60 * 60);
            }
        }

        return true;
    }

    public IQHandlerInfo getInfo() {
        return info;
    }
}
