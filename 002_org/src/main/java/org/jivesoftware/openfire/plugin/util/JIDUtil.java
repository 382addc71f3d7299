package org.jivesoftware.openfire.plugin.util;

/**
 * JID 节点与用户 id 的转换：节点形如 "用户id|udid"
 */
public class JIDUtil {

	/**
	 * push| 开头或以 | 开头的节点不是用户，返回 "-1"；否则取 | 之前的部分，没有 | 时返回节点本身
	 */
	public static String conNodeToID(String node) {
		if (node.startsWith("push|")) {
			return "-1";
		} else {
			int i = node.indexOf("|");
			if (i > 0) {
				return node.substring(0, i);
			} else if (i == 0) {
				return "-1";
			} else {
				return node;
			}
		}
	}
}
