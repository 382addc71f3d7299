/*
 * Cluster settings of this node: xmpp.cluster.enable (default false) and the node name
 * xmpp.cluster.name (default the XMPP domain).
 */
package com.zalmevel.util.cluster;

import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.util.JiveGlobals;

public class ClusterPropBeanUtil {

    private static final ClusterPropBeanUtil instance = new ClusterPropBeanUtil();

    public static ClusterPropBeanUtil getInstance() {
        return instance;
    }

    public boolean isUseCluster() {
        return JiveGlobals.getBooleanProperty("xmpp.cluster.enable", false);
    }

    public String getClusterName() {
        return JiveGlobals.getProperty("xmpp.cluster.name", XMPPServer.getInstance().getServerInfo().getXMPPDomain());
    }
}
