/*
 * Forces a user off the server, closing or signalling their sessions per resource. It then sets a
 * random password and drops the username from TokenCacheUtilMgr. killUserOffline builds the
 * username as userId, "|" and ServerInfo.SYSTEM_UDID, then calls killUser for each resource.
 * killUser delivers a close message to a session on this node or, in a cluster, queues it in Redis
 * for the node holding the session. It also unregisters mobile and pad resources through DBUtil.
 */
package org.jivesoftware.openfire.plugin.util;

import com.zalmevel.util.ServerInfo;
import com.zalmevel.util.cluster.ClusterPropBeanUtil;
import com.zalmevel.util.cluster.ClusterRedisUtil;

import org.jivesoftware.openfire.SessionManager;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.session.ClientSession;
import org.jivesoftware.openfire.user.User;
import org.jivesoftware.openfire.user.UserManager;
import org.jivesoftware.util.JiveGlobals;
import org.jivesoftware.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.JID;
import org.xmpp.packet.Message;

/**
 * 踢下线工具
 */
public class KillUserOfflineUtil {
    private static final Logger Log = LoggerFactory.getLogger(KillUserOfflineUtil.class);



    public static void killUserOffline(String userId, String clientType) {
        Log.info("killUserOffline,userId:{},clientType:{}",userId,clientType);
        UserManager userManager=UserManager.getInstance();
        //注意,userid需要加上udid
        String username = userId + "|" + ServerInfo.SYSTEM_UDID;
        try {
            // getUser runs before anything else, so if it throws for this username nothing is
            // closed or changed and the catch only logs.
            User user=userManager.getUser(username);
            // A null or empty clientType means every resource: mobile and pc always, and pad only
            // when the padlogin property is true.
            if (clientType == null || clientType.isEmpty()) {
                killUser(username, "mobile");
                killUser(username, "pc");
                if (JiveGlobals.getBooleanProperty("padlogin", false)) {
                    killUser(username, "pad");
                }
            } else {
                killUser(username, clientType);
            }
            //踢下线,主要注意
            //1、注册数量,减掉这个用户
            //2、如果直接连接，断开连接。如果在集群中，需要推消息到redis队列
            //3、修改这个用户的密码，使得不能再使用
            String token = PasswordUtil.genRandomNum(24);
            user.setPassword(token);
            TokenCacheUtilMgr.getInstance().remove(username);
            TokenCacheUtilMgr.getInstance().removeTimes(username);
        } catch (Exception e) {
            Log.error("killUserOffline,userId:{},clientType:{},error:{}",userId,clientType,e.getMessage());
        }

    }

    private static void killUser(String username, String resource) {
        Log.info("killUser,username:{},resource:{}",username,resource);
        SessionManager sessionManager=SessionManager.getInstance();
        Message msg = new Message();
        msg.setFrom(XMPPServer.getInstance().getServerInfo().getXMPPDomain());
        msg.setID(StringUtils.randomString(8));
        msg.setType(org.xmpp.packet.Message.Type.chat);
        // The same message is used on both the local and the cluster path.
        CloseMessage cm=new CloseMessage("");
        msg.setBody(cm.toString());
        JID jid=new JID(username,XMPPServer.getInstance().getServerInfo().getXMPPDomain(), resource,true);
        ClientSession clientSession = sessionManager.getSession(jid);
        // Local delivery happens only when a session exists on this node and
        // canFloodOfflineMessages holds; otherwise the cluster branch is tried.
        if (clientSession!=null && clientSession.canFloodOfflineMessages()) {
            msg.setTo(clientSession.getAddress());
            // The raw stanza is written before close() so it goes out on the still-open
            // connection.
            clientSession.deliverRawText(msg.toString());
            clientSession.close();
        } else {
            ClusterPropBeanUtil clusterPropBeanUtil = ClusterPropBeanUtil.getInstance();
            if (clusterPropBeanUtil.isUseCluster()) {
                ClusterRedisUtil clusterRedisUtil = ClusterRedisUtil.getInstance();
                String clusterNode = clusterRedisUtil.getUserResourceNode(jid);
                // The message is queued only when Redis records a node for this JID and that node
                // is not this one, so a session found nowhere gets no message.
                if (clusterNode != null && !clusterNode.isEmpty() && !clusterNode.equals(clusterPropBeanUtil.getClusterName())) {
                    msg.setTo(jid);
                    clusterRedisUtil.saveToRedis(clusterNode, msg);
                }
            }
        }
        // Unregistration happens whether or not a session was found, and only for mobile and pad;
        // pc is never unregistered here.
        if ("mobile".equals(resource) || "pad".equals(resource)) {
            DBUtil.unregister(username,resource);
        }
    }
}
