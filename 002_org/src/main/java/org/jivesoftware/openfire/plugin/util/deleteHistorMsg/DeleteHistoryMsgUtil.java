/*
 * Records and carries out the deletion of chat history messages. A deletion first sends a control
 * chat message to every session that may still show the message: the local sessions that
 * canFloodOfflineMessages() accepts and, when clustering is on, "pc" and "mobile" resources that
 * Redis places on another node. Only then are per-user history rows removed through DatabaseUtil.
 * The message row is then soft-deleted across the sharded history tables, and its collect entries
 * are removed. saveDeleteHistoryMsg separately writes an audit row. deleteHistoryMsgUtil hands a
 * list of users to a background thread and returns a task id.
 */
package org.jivesoftware.openfire.plugin.util.deleteHistorMsg;

import com.alibaba.fastjson.JSON;
import com.zalmevel.util.ServerInfo;
import com.zalmevel.util.WeiSouPropertiesUtil;
import com.zalmevel.util.cluster.ClusterPropBeanUtil;
import com.zalmevel.util.cluster.ClusterRedisUtil;
import com.zalmevel.util.subtable.historymsg.MsgIndexUpdateUtil;
import com.zalmevel.util.subtable.historymsg.SocialHistoryMsgRightShardUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.SessionManager;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.group.Group;
import org.jivesoftware.openfire.group.GroupManager;
import org.jivesoftware.openfire.plugin.msgcollect.MsgCollectUtil;
import org.jivesoftware.openfire.plugin.util.DatabaseUtil;
import org.jivesoftware.openfire.plugin.util.JIDUtil;
import org.jivesoftware.openfire.session.ClientSession;
import org.jivesoftware.openfire.user.User;
import org.jivesoftware.openfire.user.UserManager;
import org.jivesoftware.util.JiveGlobals;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.JID;
import org.xmpp.packet.Message;

/**
* 功能说明：  删除历史消息工具类
*/
public class DeleteHistoryMsgUtil {
    private static final Logger Log = LoggerFactory.getLogger(DeleteHistoryMsgUtil.class);

    /**
     * Audit insert with eight placeholders, bound in this column order by saveDeleteHistoryMsg.
     */
    private static final String INSERT_INTO_OF_DELETEHISTORYMSG =
            "insert into ofDeleteHistoryMsg  (operator,operatorTime,msgid,msgcontent,operatorIP,fromUserId,targetType,opeartorDevice)" +
                    "  VALUES(?,?,?,?,?,?,?,?)" ;

    /**
     * Writes one audit row and returns true, or false when the insert throws SQLException; the
     * error is logged and not rethrown. Null arguments are passed straight to setString.
     */
    public static boolean saveDeleteHistoryMsg(String operator, String msgid, String msgcontent, String operatorIP, String fromUserId, String targetType,String opeartorDevice){
        boolean result = true;
        // Built on each call because SimpleDateFormat is not thread-safe, and this static method
        // can run on many threads. The pattern keeps milliseconds and is stored as a string, not
        // as a SQL timestamp.
        SimpleDateFormat SDF_ALL_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String operatorTime = SDF_ALL_TIME_FORMAT.format(new Date());
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(INSERT_INTO_OF_DELETEHISTORYMSG);
            pstmt.setString(1,operator);
            pstmt.setString(2,operatorTime);
            pstmt.setString(3,msgid);
            pstmt.setString(4,msgcontent);
            pstmt.setString(5,operatorIP);
            pstmt.setString(6,fromUserId);
            pstmt.setString(7,targetType);
            pstmt.setString(8,opeartorDevice);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            Log.error("deleteHistoryMsg,error:{}",e.getMessage());
            result = false;
            return result;
        }finally {
            // Runs on both the success and the SQLException path, so the connection goes back to
            // DbConnectionManager even after the early return in the catch.
            DbConnectionManager.closeConnection(pstmt,con);
        }
        return result;
    }

    /**
     * Returns straight away with a fresh random UUID; the work runs on a new
     * DeleteHistoryMsgThread. The same id is logged next to the user list, so the request can be
     * matched with that thread's work.
     */
    public String deleteHistoryMsgUtil(List<String> userIdList) {
        String taskId = UUID.randomUUID().toString();
        Log.info("deleteHistoryMsgUtil,taskId:{},userIdList:{}",taskId,userIdList);
       DeleteHistoryMsgThread deleteHistoryMsgThread = new DeleteHistoryMsgThread(taskId,userIdList);
       deleteHistoryMsgThread.start();
       return taskId;
    }

    /**
     * Returns false if any step inside a branch throws or deleteMsgById fails; otherwise it returns true. targetType "1"
     * is a one-to-one chat between fromUserId and targetId, and "2" is a group whose id is
     * targetId. Any other value skips both branches, yet deleteMsgById and deleteMsgCollect still
     * run and the result is true.
     */
    public boolean deleteHistoryMsg(String msgId, String fromUserId, String targetId, String targetType, String requestIp) {
        boolean result = true;
        UserManager userManager = UserManager.getInstance();
        SessionManager sessionManager = SessionManager.getInstance();
        DatabaseUtil db = new DatabaseUtil();
        //单聊
        if("1".equals(targetType)){
            // Usernames are the plain id, a "|" and ServerInfo.SYSTEM_UDID. For example, id "123"
            // becomes "123|" followed by that value. A user who cannot be found makes getUser
            // throw, which the catch below turns into false.
            String fromUserName = fromUserId + "|" + ServerInfo.SYSTEM_UDID;
            String toUserName = targetId + "|" + ServerInfo.SYSTEM_UDID;
            try {
                User fromUser = userManager.getUser(fromUserName);
                User toUser = userManager.getUser(toUserName);
                Collection<ClientSession> fromUserSessions = sessionManager.getSessions(fromUser.getUsername());
                boolean senderPcOnline = false;
                boolean senderMobileOnline = false;
                // Every sender session that passes canFloodOfflineMessages() gets the notice, with
                // targetid set to the receiver's username. The notice is addressed from the
                // session's own bare JID to its full JID. The pc/mobile flags record which
                // resources were reached locally, so the cluster step can skip them.
                for (ClientSession clientSession: fromUserSessions) {
                    if(clientSession != null && clientSession.canFloodOfflineMessages()){
                        Message senMessage = getMessage(msgId, toUser.getUsername());
                        JID jid = clientSession.getAddress();
                        senMessage.setFrom(jid.asBareJID());
                        senMessage.setTo(jid);
                        Log.info("deleteHistoryMsg,sendMessage:{}",senMessage.toString());
                        if("pc".equals(clientSession.getAddress().getResource())){
                            senderPcOnline = true;
                        }
                        if("mobile".equals(clientSession.getAddress().getResource())){
                            senderMobileOnline = true;
                        }
                        clientSession.process(senMessage);
                    }
                }
                //通知接收方的在线会话删除该消息
                boolean receivePcOnline = false;
                boolean receiveMobileOnline = false;
                Collection<ClientSession> toUserSessions = sessionManager.getSessions(toUser.getUsername());
                for (ClientSession clientSession: toUserSessions) {
                    if(clientSession != null && clientSession.canFloodOfflineMessages()){
                        // The roles are mirrored here: the receiver's sessions are told the
                        // conversation partner is the sender.
                        Message senMessage = getMessage(msgId, fromUser.getUsername());
                        JID jid = clientSession.getAddress();
                        senMessage.setFrom(jid.asBareJID());
                        senMessage.setTo(jid);
                        if("pc".equals(clientSession.getAddress().getResource())){
                            receivePcOnline = true;
                        }
                        if("mobile".equals(clientSession.getAddress().getResource())){
                            receiveMobileOnline = true;
                        }
                        Log.info("deleteHistoryMsg,sendMessage:{}",senMessage.toString());
                        clientSession.process(senMessage);
                    }
                }

                ClusterPropBeanUtil clusterPropBeanUtil = ClusterPropBeanUtil.getInstance();
                // Only under clustering: each of the four user/resource pairs not reached locally
                // is looked up in Redis. If a node name is found, the notice is stored for that
                // node with saveToRedis. A null or empty node means the resource is not known to
                // be online anywhere, and nothing is sent.
                if(clusterPropBeanUtil.isUseCluster()){
                    ClusterRedisUtil clusterRedisUtil = ClusterRedisUtil.getInstance();
                    if(!senderPcOnline){
                        // The final true builds the JID without running stringprep on its parts;
                        // the domain is this server's XMPP domain.
                        JID pcJID = new JID(fromUser.getUsername(),
                                XMPPServer.getInstance().getServerInfo().getXMPPDomain(), "pc",true);
                        String pcClusterNode = clusterRedisUtil.getUserResourceNode(pcJID);
                        if(pcClusterNode != null && !pcClusterNode.isEmpty()){
                            Message senMessage = getMessage(msgId, toUser.getUsername());
                            senMessage.setFrom(pcJID.asBareJID());
                            senMessage.setTo(pcJID);
                            clusterRedisUtil.saveToRedis(pcClusterNode,senMessage);
                        }
                    }

                    if(!senderMobileOnline){
                        JID mobileJID = new JID(fromUser.getUsername(),
                                XMPPServer.getInstance().getServerInfo().getXMPPDomain(), "mobile",true);
                        String mobileClusterNode = clusterRedisUtil.getUserResourceNode(mobileJID);
                        if(mobileClusterNode != null && !mobileClusterNode.isEmpty()){
                            Message senMessage = getMessage(msgId, toUser.getUsername());
                            senMessage.setFrom(mobileJID.asBareJID());
                            senMessage.setTo(mobileJID);
                            clusterRedisUtil.saveToRedis(mobileClusterNode,senMessage);
                        }
                    }

                    if(!receivePcOnline){
                        JID pcJID = new JID(toUser.getUsername(),
                                XMPPServer.getInstance().getServerInfo().getXMPPDomain(), "pc",true);
                        String pcClusterNode = clusterRedisUtil.getUserResourceNode(pcJID);
                        if(pcClusterNode != null && !pcClusterNode.isEmpty()){
                            // Cluster notices for the receiver carry the sender's username as
                            // targetid, just like the local receiver notices above.
                            Message senMessage = getMessage(msgId, fromUser.getUsername());
                            senMessage.setFrom(pcJID.asBareJID());
                            senMessage.setTo(pcJID);
                            clusterRedisUtil.saveToRedis(pcClusterNode,senMessage);
                        }
                    }

                    if(!receiveMobileOnline){
                        JID mobileJID = new JID(toUser.getUsername(),
                                XMPPServer.getInstance().getServerInfo().getXMPPDomain(), "mobile",true);
                        String mobileClusterNode = clusterRedisUtil.getUserResourceNode(mobileJID);
                        if(mobileClusterNode != null && !mobileClusterNode.isEmpty()){
                            Message senMessage = getMessage(msgId, fromUser.getUsername());
                            senMessage.setFrom(mobileJID.asBareJID());
                            senMessage.setTo(mobileJID);
                            clusterRedisUtil.saveToRedis(mobileClusterNode,senMessage);
                        }
                    }
                }
            }catch (Exception e){
                Log.error("deleteHistoryMsg,error:{},msgId:{},fromUserId:{},targetId:{},targetType:{}",
                            e.getMessage() , msgId , fromUserId , targetId ,targetType);
                return false;
            }
            // Both sides of the conversation lose their copy of the message. "sysadmin" is
            // recorded as both the operator and the device, and requestIp is passed through.
            db.deleteHistoryMsg(fromUserId,msgId ,"sysadmin",requestIp,"sysadmin",targetType);
            db.deleteHistoryMsg(targetId,msgId ,"sysadmin",requestIp,"sysadmin",targetType);

        }else if("2".equals(targetType)){
            try {
                GroupManager groupManager = GroupManager.getInstance();
                Group group = groupManager.getGroup(targetId);
                // Every JID that group.getAll() returns is handled in turn. If one member throws,
                // the loop stops and false is returned. Members handled earlier have already been
                // notified and had their rows deleted.
                Collection<JID> groupUsers = group.getAll();
                for (JID jid : groupUsers) {
                    boolean pcOnline = false;
                    boolean mobileOnline = false;
                    // Sessions are looked up by the JID's node, the same key the one-to-one branch
                    // gets from getUsername().
                    Collection<ClientSession> toUserSessions = sessionManager.getSessions(jid.getNode());
                    for (ClientSession clientSession: toUserSessions) {
                        // In a group notice targetid is the group id, not a user, so the client
                        // can find the conversation.
                        Message senMessage = getMessage(msgId, targetId);
                        if(clientSession != null && clientSession.canFloodOfflineMessages()){
                            JID toJID = clientSession.getAddress();
                            senMessage.setFrom(toJID.asBareJID());
                            senMessage.setTo(toJID);
                            if("pc".equals(clientSession.getAddress().getResource())){
                                pcOnline = true;
                            }
                            if("mobile".equals(clientSession.getAddress().getResource())){
                                mobileOnline = true;
                            }
                            Log.info("deleteHistoryMsg,sendMessage:{}",senMessage.toString());
                            clientSession.process(senMessage);
                        }
                    }
                    ClusterPropBeanUtil clusterPropBeanUtil = ClusterPropBeanUtil.getInstance();
                    // Same cluster fallback as the one-to-one branch, done once per member: the pc
                    // and mobile resources not found locally are looked up in Redis.
                    if(clusterPropBeanUtil.isUseCluster()){
                        ClusterRedisUtil clusterRedisUtil = ClusterRedisUtil.getInstance();
                        if(!pcOnline){
                            JID pcJID = new JID(jid.getNode(),
                                    XMPPServer.getInstance().getServerInfo().getXMPPDomain(), "pc",true);
                            String pcClusterNode = clusterRedisUtil.getUserResourceNode(pcJID);
                            if(pcClusterNode != null && !pcClusterNode.isEmpty()){
                                Message senMessage = getMessage(msgId, targetId);
                                senMessage.setFrom(pcJID.asBareJID());
                                senMessage.setTo(pcJID);
                                clusterRedisUtil.saveToRedis(pcClusterNode,senMessage);
                            }
                        }
                        if(!mobileOnline){
                            JID mobileJID = new JID(jid.getNode(),
                                    XMPPServer.getInstance().getServerInfo().getXMPPDomain(), "mobile",true);
                            String mobileClusterNode = clusterRedisUtil.getUserResourceNode(mobileJID);
                            if(mobileClusterNode != null && !mobileClusterNode.isEmpty()){
                                Message senMessage = getMessage(msgId, targetId);
                                senMessage.setFrom(mobileJID.asBareJID());
                                senMessage.setTo(mobileJID);
                                clusterRedisUtil.saveToRedis(mobileClusterNode,senMessage);
                            }
                        }
                    }
                    // Runs for every member, online or not. The node is turned back into a user id
                    // with JIDUtil.conNodeToID before the per-user delete.
                    db.deleteHistoryMsg(JIDUtil.conNodeToID(jid.getNode()),msgId ,"sysadmin",requestIp,"sysadmin",targetType);
                }
            }catch (Exception e){
                Log.error("deleteHistoryMsg,error:{},msgId:{},fromUserId:{},targetId:{},targetType:{}", e.getMessage() , msgId , fromUserId , targetId ,targetType);
                return false;
            }
        }
        // Runs only after a branch completed without exception, or when targetType matched neither
        // branch.
        try {
            deleteMsgById(msgId);
        } catch (IllegalStateException e) {
            return false;
        }

        MsgCollectUtil.deleteMsgCollect(msgId);

        return result;
    }

    /**
     * Removes one message from the shared tables over one connection. The main shard table, chosen
     * from msgId, only gets isdel = 1 and a new updatetime, so the row stays. The matching right
     * table and both recent tables lose their rows. A SQLException is logged and rethrown as an
     * IllegalStateException, and the statements after the failing one do not run.
     */
    private void deleteMsgById(String msgId) {

        Connection con = null;
        PreparedStatement pstmt = null;

        try {
            String tableName = MsgIndexUpdateUtil.getTableNameByMsgId(msgId);


            // The table name comes from MsgIndexUpdateUtil and is spliced into the SQL, because
            // identifiers cannot be bind parameters; only the values are bound.
            String sql = " update " + tableName + " set isdel = 1,updatetime = ? where msgId = ? ";
            SimpleDateFormat SDF_ALL_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String updateTime = SDF_ALL_TIME_FORMAT.format(new Date());
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(sql);
            pstmt.setString(1 , updateTime);
            pstmt.setString(2 , msgId);

            pstmt.execute();
            // Each statement is closed before pstmt is reassigned, so the connection never holds
            // more than one open statement. The last statement is closed by closeConnection in
            // finally.
            DbConnectionManager.closeStatement(pstmt);

            // The right table name is derived from the shard name itself, so both always refer to
            // the same shard.
            String rightTableName = SocialHistoryMsgRightShardUtil.deriveRightTableName(tableName);

            pstmt = con.prepareStatement(" delete from " + rightTableName + " where msgId = ? ");
            pstmt.setString(1 , msgId);

            pstmt.execute();
            DbConnectionManager.closeStatement(pstmt);



            pstmt = con.prepareStatement(" delete from historymsgrecently where msgId = ? ");
            pstmt.setString(1 , msgId);

            pstmt.execute();
            DbConnectionManager.closeStatement(pstmt);


            pstmt = con.prepareStatement(" delete from social_HistoryMsgrecentlyright where msgId = ? ");
            pstmt.setString(1 , msgId);
            pstmt.execute();

            WeiSouPropertiesUtil w = WeiSouPropertiesUtil.getInstance();
            // The search index is updated only when WeiSou is enabled and the subtable.historyMsg
            // property is true (default false). It is told with code "9", a null second argument
            // and the msgId.
            if (w.isWeiSouEnable()  && JiveGlobals.getBooleanProperty("subtable.historyMsg", false)) {
                MsgIndexUpdateUtil msg = new MsgIndexUpdateUtil();
                msg.updateMsgIndex("9" , null , msgId);
            }
        } catch (SQLException e) {
            Log.error("deleteMsgById,msgId:{},error:{}", msgId ,e.getMessage());
            throw new IllegalStateException(e);
        }
        finally {
            DbConnectionManager.closeConnection(pstmt,con);
        }
    }

    /**
     * Builds a chat message that carries no user text. Its body is JSON: objectName "FW:Conop", an
     * empty content, and an extra map. That map holds optype "delmsg", opvalue set to the deleted
     * msgId, and targetid set to the conversation partner or group. Each call makes a new random
     * packet id, so every recipient gets a separate packet. HashMap does not fix the order of keys
     * in the JSON.
     */
    private Message getMessage(String msgId, String toUser) {
        Message msg = new Message();
        msg.setType(Message.Type.chat);
        msg.setID(UUID.randomUUID().toString());
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("objectName", "FW:Conop");
        bodyMap.put("content", "");
        Map<String, String> extraMap = new HashMap<>();
        extraMap.put("optype", "delmsg");
        extraMap.put("opvalue", msgId);
        extraMap.put("targetid", toUser);
        bodyMap.put("extra", extraMap);
        msg.setBody(JSON.toJSONString(bodyMap).toString());
        return msg;
    }


}
