/*
 * Parses ding command messages, whose content is JSON with a para field that holds the ding
 * object. getDing is the shared parse step and returns null on any failure, so callers fall back
 * to -1 or to the original content. chechUserDing loads the ding through DingDataBaseUtil and
 * matches the user against its sender and receivers.
 */
package org.jivesoftware.openfire.plugin.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.openfire.plugin.bean.DingBean;
import org.jivesoftware.openfire.plugin.bean.DingReciver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 盯办消息（FW:CMDMsg）内容解析：消息内容为 JSON，para.ding 为盯办对象
 */
public class DingUtil {

	private static final Logger Log = LoggerFactory.getLogger(DingUtil.class);

	/**
	 * 获取消息中 para.ding 的 id，没有时返回 -1
	 */
	public int getDingIdByMessageContent(String msgContent) {
		JSONObject ding = getDing(msgContent);
		if (ding != null && ding.containsKey("id")) {
			try {
				// The id is read as text so that both "12" and 12 parse; a non-numeric id falls
				// through to -1.
				return Integer.parseInt(ding.getString("id"));
			} catch (NumberFormatException e) {
				Log.debug("ding id not a number:{}", ding.getString("id"));
			}
		}
		return -1;
	}

	/**
	 * 用户是否为该盯办的发送人或接收人
	 */
	public boolean chechUserDing(String userId, int dingId) {
		// The -1 from a failed parse stops here, before any database lookup.
		if (dingId < 0 || userId == null) {
			return false;
		}
		DingBean dingBean = new DingDataBaseUtil().getDingBeanByDingId(dingId);
		if (dingBean == null) {
			return false;
		}
		if (userId.equals(dingBean.getSendid())) {
			return true;
		}
		if (dingBean.getDingRecivers() != null) {
			// A null receiver list is skipped, so only the sender can match.
			for (DingReciver reciver : dingBean.getDingRecivers()) {
				if (userId.equals(reciver.getUserid())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 盯办的文字内容，解析不到时返回原消息内容
	 */
	public String getDingContent(String msgContent) {
		JSONObject ding = getDing(msgContent);
		if (ding != null && ding.containsKey("content")) {
			return ding.getString("content");
		}
		// Content-less or unparseable messages come back unchanged, so the caller shows the raw
		// text.
		return msgContent;
	}

	private JSONObject getDing(String msgContent) {
		try {
			JSONObject content = JSON.parseObject(msgContent);
			if (content == null || !content.containsKey("para")) {
				return null;
			}
			// para is read back as a string and parsed again, so it may be stored either as a
			// nested object or as JSON text; the same holds for ding.
			JSONObject para = JSON.parseObject(content.getString("para"));
			if (para == null || !para.containsKey("ding")) {
				return null;
			}
			return JSON.parseObject(para.getString("ding"));
		} catch (Exception e) {
			Log.debug("not a ding message:{}", msgContent);
			return null;
		}
	}
}
