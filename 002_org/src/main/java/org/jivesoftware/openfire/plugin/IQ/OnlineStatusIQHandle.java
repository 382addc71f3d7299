/*
 * Answers a get query asking whether the requester's account has a session on resource "pc",
 * looking first on this node and then, in a cluster, through ClusterRedisUtil. The JSON reply
 * always carries isOnline. It carries pushStatus only when such a session is found, taken from the
 * push device registered for the requesting JID. Requests with no sender or a type other than get
 * receive no reply.
 */
package org.jivesoftware.openfire.plugin.IQ;

import com.alibaba.fastjson.JSON;
import com.zalmevel.util.cluster.ClusterPropBeanUtil;
import com.zalmevel.util.cluster.ClusterRedisUtil;

import java.util.Collection;
import java.util.HashMap;

import org.dom4j.Element;
import org.jivesoftware.openfire.IQHandlerInfo;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.auth.UnauthorizedException;
import org.jivesoftware.openfire.handler.IQHandler;
import org.jivesoftware.openfire.plugin.bean.PushDevice;
import org.jivesoftware.openfire.plugin.push.PushDbUtil;
import org.jivesoftware.openfire.session.ClientSession;
import org.jivesoftware.util.JiveGlobals;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.IQ;
import org.xmpp.packet.JID;

public class OnlineStatusIQHandle extends IQHandler {
	
    private static final Logger Log = LoggerFactory.getLogger(OnlineStatusIQHandle.class);
   
    private IQHandlerInfo info;
    /**
     * Paired with the element name "query" in the constructor, this namespace routes online-status
     * requests here.
     */
    private String ISONLINE_XMLNS = "http://zalmevel.com.cn/isOnline";

    /**
     * 构造函数 自定义IQHandle的子类必须要有无参数的构造函数
     */
    public OnlineStatusIQHandle() {
        super("OnlineStatusIQHandle");
        this.info = new IQHandlerInfo("query", ISONLINE_XMLNS);
    }

    @Override
    public IQ handleIQ(IQ packet) throws UnauthorizedException {

		if (packet.getFrom() == null) {
			Log.debug("invalid iq request, from is null, id:{}", packet.getID());
			return null;
		}
		
		HashMap<String, Object> result = new HashMap<String, Object>();
		
		//构造返回数据
		IQ reply = IQ.createResultIQ(packet);
		Element elereply = reply.getElement();
		// The query element is added before the type check, but non-get requests return null, so
		// it is never sent for them.
		Element ele = elereply.addElement("query");
		if (packet.getType().equals(IQ.Type.get)){
			// The probe address combines the requester's node, the server domain and resource
			// "pc"; the final true skips stringprep on these parts.
			JID fJID = new JID(packet.getFrom().getNode(), XMPPServer.getInstance().getServerInfo().getXMPPDomain(),
					"pc", true);
			boolean routeTargetIsInline = false;
			// sessionManager is inherited from IQHandler and lists only the sessions held on this
			// node.
			Collection<ClientSession> sessions = sessionManager.getSessions(fJID.getNode());
			for (ClientSession clientSession : sessions) {
				//本节点上存在 pc 端会话
				if (fJID.getResource().equals(clientSession.getAddress().getResource())) {
					routeTargetIsInline = true;
					PushDbUtil du = new PushDbUtil();				

					PushDevice pd = null;
					// With padlogin enabled, the push device is looked up by both the requester
					// JID and its resource.
					if(JiveGlobals.getBooleanProperty("padlogin",false)){
						pd = du.getRegisterPush(packet.getFrom(),packet.getFrom().getResource());
					}else{
						pd = du.getRegisterPush(packet.getFrom());
					}
					String pushStatus = null;
					if (pd != null) {
						pushStatus = pd.getPushStatus();
						// An empty stored status falls back to the pushStatus property, default
						// "0"; when no device is registered, pushStatus stays null.
						if (pushStatus == null || pushStatus.equals("")) {
							pushStatus = JiveGlobals.getProperty("pushStatus", "0");
						}
					}
					result.put("pushStatus", pushStatus);
				}
			}
			//集群下在其他节点查找 pc 端会话
			ClusterPropBeanUtil clusterPropBeanUtil = ClusterPropBeanUtil.getInstance();
			// Other nodes are consulted only when no local pc session was found; any non-empty
			// node name from Redis counts as online.
			if (!routeTargetIsInline && clusterPropBeanUtil.isUseCluster()) {
				ClusterRedisUtil clusterRedisUtil = ClusterRedisUtil.getInstance();
				String pcClusterNode = clusterRedisUtil.getUserResourceNode(fJID);
				if (pcClusterNode != null && !pcClusterNode.isEmpty()) {
					routeTargetIsInline = true;
					PushDbUtil du = new PushDbUtil();

					PushDevice pd = null;
					if (JiveGlobals.getBooleanProperty("padlogin", false)) {
						pd = du.getRegisterPush(packet.getFrom(), packet.getFrom().getResource());
					} else {
						pd = du.getRegisterPush(packet.getFrom());
					}
					String pushStatus = null;
					if (pd != null) {
						pushStatus = pd.getPushStatus();
						if (pushStatus == null || pushStatus.equals("")) {
							pushStatus = JiveGlobals.getProperty("pushStatus", "0");
						}
					}
					result.put("pushStatus", pushStatus);
				}
			}

			result.put("isOnline", routeTargetIsInline);
			
			
			Log.debug("OnlineStatusIQHandle,fromJID:{}, :{} ", packet.getFrom().toString(),JSON.toJSONString(result).toString());
			ele.addText(JSON.toJSONString(result).toString());
			return reply;
			
		}else{
			Log.error("handleIQ,packet type is not get ,packet:{}", packet.toString());
			return null;
		}
		
    }

    @Override
    public IQHandlerInfo getInfo() {
        return this.info;
    }
}
