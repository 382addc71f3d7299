/*
 * Splits on commas and trims each part, so null gives an empty list and " a, ,b" gives [a, b];
 * duplicates are kept.
 */
package org.jivesoftware.openfire.plugin.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 逗号分隔的id串转为列表，去掉空白项
 */
public class UDIDUtil {

	public static List<String> getList(String ids) {
		List<String> list = new ArrayList<String>();
		if (ids == null) {
			return list;
		}
		for (String id : ids.split(",")) {
			if (!id.trim().isEmpty()) {
				list.add(id.trim());
			}
		}
		return list;
	}
}
