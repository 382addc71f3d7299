/*
 * Stand-in for the full-text search service client (weaver.fullsearch MegSearch) that the message
 * router calls. No search index runs here: the MSGSEARCH index never validates and a search finds
 * nothing, so every caller takes its SQL path.
 */
package weaver.fullsearch.interfaces.service;

import java.util.HashMap;
import java.util.Map;

public class MegSearch {

	/**
	 * 索引是否可用：此处没有索引服务，始终不可用。
	 */
	public static boolean searchValidate(String schemaType) {
		return false;
	}

	/**
	 * 没有索引可查：返回零条结果，分页参数原样带回。
	 */
	public static Map<String, Object> search(Map<String, Object> params, Map<String, Object> sort, Map<String, Object> agg) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("count", 0);
		result.put("pageNumber", params == null ? null : params.get("pageNumber"));
		result.put("pageSize", params == null ? null : params.get("pageSize"));
		return result;
	}
}
