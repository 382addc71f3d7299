/*
 * Orders two ids as strings, not numbers, so targetId "5" with userId "12" gives "12,5" from
 * either side; a null or empty userId returns targetId unchanged.
 */
package org.jivesoftware.openfire.plugin.util;

/**
 * 非群组会话的会话id：双方id按字典序排列，以逗号相连，如 "12,5"，双方得到同一个id
 */
public class ConverIDUtil {

	public static String genaralTargetId(String targetId, String userId) {
		if (userId == null || userId.isEmpty()) {
			return targetId;
		}
		if (userId.compareTo(targetId) >= 0) {
			return targetId + "," + userId;
		}
		return userId + "," + targetId;
	}
}
