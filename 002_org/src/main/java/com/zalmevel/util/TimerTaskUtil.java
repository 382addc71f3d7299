/*
 * Decides whether scheduled tasks run on this node, based on the cluster state and the
 * xmpp.timertask.node property.
 */
package com.zalmevel.util;

import com.zalmevel.util.cluster.ClusterPropBeanUtil;

import org.jivesoftware.util.JiveGlobals;

/**
 * 定时任务是否在本节点运行：单机运行；集群时只在 xmpp.timertask.node 指定的节点运行（未指定时各节点都运行）
 */
public class TimerTaskUtil {

	public static boolean needRunTimerTaskUtil() {
		ClusterPropBeanUtil clusterPropBeanUtil = ClusterPropBeanUtil.getInstance();
		if (!clusterPropBeanUtil.isUseCluster()) {
			return true;
		}
		String node = JiveGlobals.getProperty("xmpp.timertask.node");
		// An unset or empty node property lets every cluster node run the tasks.
		return node == null || node.isEmpty() || node.equals(clusterPropBeanUtil.getClusterName());
	}
}
