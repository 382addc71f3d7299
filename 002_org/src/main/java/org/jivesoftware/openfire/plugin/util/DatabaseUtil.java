/*
 * Reads a stored message by id and shapes it for clients, checks whether a message exists, and
 * deletes messages for a user. getMsgMapById is the shared read path. It takes the Redis hash
 * history:msg:<id> when that hash has a targetType field. Otherwise it scans every history shard
 * table in order until a row that is not deleted matches, decrypting the text columns and turning
 * the time into milliseconds. getMsgById builds the client opBody from that map, applying the
 * ding, fullAmount and QMX rewrites in a fixed order. Each method opens and closes its own
 * connection, and the class holds no fields besides the logger and the two static lists.
 */
package org.jivesoftware.openfire.plugin.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.cache.redis.RedisPoolMgr;
import com.zalmevel.cust.qmx.QMXUtil;
import com.zalmevel.msg.encrypt.EncryptUtil;
import com.zalmevel.server.util.ClearConverThreadUtil;
import com.zalmevel.util.subtable.historymsg.HistoryMsgShardUtil;
import com.zalmevel.util.subtable.historymsg.SocialHistoryMsgRightShardUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.group.GroupManager;
import org.jivesoftware.openfire.plugin.cache.HistoryMessageRedisCacheUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.JID;

/**
 * 历史消息的读取与删除：消息先从缓存 history:msg:&lt;msgId&gt; 读取，没有时查历史消息表（分表时逐表查找）
 */
public class DatabaseUtil {

	private static final Logger Log = LoggerFactory.getLogger(DatabaseUtil.class);

	//灰条消息
	public static final List<String> GRAY_BAR_TYPE = new ArrayList<String>();
	//全量消息
	public static final List<String> FULL_AMOUNT_TYPE = new ArrayList<String>();

	static {
		GRAY_BAR_TYPE.add("RC:DizNtf");
		GRAY_BAR_TYPE.add("RC:InfoNtf");
		GRAY_BAR_TYPE.add("FW:InfoNtf");
		GRAY_BAR_TYPE.add("RC:InfoNtfVote");
		FULL_AMOUNT_TYPE.add("RC:VcMsg");
		FULL_AMOUNT_TYPE.add("RC:LBSMsg");
	}

	/**
	 * 按消息id取客户端所需的消息：fromUserId、targetId、opBody（JSON 文本）、sendTime。
	 * checkDel 为 true 时，该用户已删除的消息返回空 map
	 */
	public Map<String, String> getMsgById(String msgId, String userId, boolean checkDel, String resource) {
		// Every early exit returns this empty map, so callers test isEmpty rather than null.
		Map<String, String> result = new HashMap<>();
		if (msgId == null || msgId.isEmpty()) {
			return result;
		}
		// Comes from the cache or the database, already decrypted; an empty map covers both an
		// unknown id and a failed read.
		Map<String, String> msg = getMsgMapById(msgId);
		if (msg.isEmpty()) {
			return result;
		}
		// The delete check runs only for a message that was found, so unknown ids never reach its
		// database query.
		if (checkDel && isUserDeleted(msg, msgId, userId)) {
			return result;
		}
		String objectName = msg.get("classname");
		String msgContent = msg.get("msgContent");
		String extra = msg.get("extra");
		JSONObject opBody = new JSONObject();
		opBody.put("objectName", objectName);
		// A text message maps to 1, image to 2, voice to 3, location to 8, and every other name,
		// including null, to 6.
		opBody.put("msgType", getMsgTypeByObjectname(objectName));
		opBody.put("targetid", msg.get("targetId"));
		opBody.put("targetType", msg.get("targetType"));
		// toUserid carries the sender id, and chatdivid repeats targetId; both values come
		// straight from the map.
		opBody.put("toUserid", msg.get("fromUserId"));
		opBody.put("chatdivid", msg.get("targetId"));
		// The message id itself is sent as the timestamp field.
		opBody.put("timestamp", msgId);
		opBody.put("content", msgContent);
		// A reader who is neither sender nor receiver of the ding gets only its text, sent as a
		// plain text message. A ding that cannot be parsed gives id -1, which also fails the check
		// and takes this path.
		if ("FW:CMDMsg".equals(objectName)) {
			DingUtil dingUtil = new DingUtil();
			int dingId = dingUtil.getDingIdByMessageContent(msgContent);
			if (!dingUtil.chechUserDing(userId, dingId)) {
				opBody.put("content", dingUtil.getDingContent(msgContent));
				opBody.put("objectName", "RC:TxtMsg");
			}
		}
		// imgUrl and extra are set after the ding branch and before the QMX branch, which may
		// blank them again.
		opBody.put("imgUrl", msg.get("imageUri"));
		opBody.put("extra", extra);
		String fullAmount = msg.get("fullAmount");
		// fullAmount keys only fill gaps, so a key already in opBody keeps its value. For example,
		// RC:VcMsg with fullAmount {"content":"x","duration":"3"} adds only duration, and content
		// stays as set above.
		if ((GRAY_BAR_TYPE.contains(objectName) || FULL_AMOUNT_TYPE.contains(objectName)) && StringUtils.isNotEmpty(fullAmount)) {
			JSONObject fullAmountObj = JSONObject.parseObject(fullAmount);
			for (String key : fullAmountObj.keySet()) {
				if (!opBody.containsKey(key)) {
					opBody.put(key, fullAmountObj.getString(key));
				}
			}
		}
		// When QMX is enabled for the user and the resource is mobile, images and attachments are
		// swapped for a fixed text, and their links are cleared both in opBody and inside extra.
		if (QMXUtil.isEnable(userId) && "mobile".equals(resource)
				&& ("RC:ImgMsg".equals(objectName) || "FW:attachmentMsg".equals(objectName))) {
			opBody.put("objectName", "RC:TxtMsg");
			opBody.put("content", "RC:ImgMsg".equals(objectName) ? QMXUtil.imgContent : QMXUtil.fileContent);
			opBody.put("imgUrl", "");
			JSONObject jsonExtra = JSONObject.parseObject(extra);
			// An extra that parses to null, such as a null extra, is left in opBody as set above.
			if (jsonExtra != null) {
				jsonExtra.put("imgUrl", "");
				jsonExtra.put("fileid", "");
				opBody.put("extra", JSON.toJSONString(jsonExtra));
			}
		}
		// sendTime goes into opBody and also into the top-level result.
		opBody.put("sendTime", msg.get("sendTime"));
		result.put("fromUserId", msg.get("fromUserId"));
		result.put("targetId", msg.get("targetId"));
		result.put("opBody", opBody.toString());
		result.put("sendTime", msg.get("sendTime"));
		return result;
	}

	/**
	 * 消息的各字段（明文）：msgId、fromUserId、targetId、targetType（客户端口径，单聊 0 群聊 1）、groupId、classname、
	 * msgContent、extra、imageUri、fullAmount、sendTime（毫秒）、delUsers，以及 extra 中的 shareType、shareId。找不到时返回空 map
	 */
	public Map<String, String> getMsgMapById(String msgId) {
		Map<String, String> result = new HashMap<>();
		RedisPoolMgr redisPoolMgr = RedisPoolMgr.getInstance();
		// With no Redis pool the cache is skipped and the tables are read directly.
		Map<String, String> cache = redisPoolMgr == null ? null : redisPoolMgr.hgetall("history:msg:" + msgId);
		// A hash without targetType counts as a miss, so a partial cache entry falls back to the
		// tables.
		if (cache != null && !cache.isEmpty() && cache.get("targetType") != null) {
			result.put("msgId", msgId);
			result.put("fromUserId", cache.get("fromUserId"));
			// Cache field names differ from the result keys, so targetid, GroupId, objectName,
			// content and imgUrl are renamed here. Cached values are used as stored, with no
			// decryption or time conversion, and only this branch fills delUsers.
			result.put("targetId", cache.get("targetid"));
			result.put("targetType", cache.get("targetType"));
			result.put("groupId", cache.get("GroupId"));
			result.put("classname", cache.get("objectName"));
			result.put("msgContent", cache.get("content"));
			result.put("extra", cache.get("extra"));
			result.put("imageUri", cache.get("imgUrl"));
			result.put("fullAmount", cache.get("fullAmount"));
			result.put("sendTime", cache.get("sendTime"));
			result.put("delUsers", cache.get("delUsers"));
		} else {
			Connection con = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			try {
				con = DbConnectionManager.getConnection();
				// Shards are tried in the order returned, and the loop stops at the first hit;
				// rows with isdel = 1 are skipped.
				for (String tableName : HistoryMsgShardUtil.getAllShardTableNames()) {
					// Closes the previous shard's result set and statement before the variables
					// are reused on the same connection.
					DbConnectionManager.closeStatement(rs, pstmt);
					pstmt = con.prepareStatement("select fromUserId,targetId,targetType,GroupId,classname,msgContent,extra,imageUri,dateTime,fullAmount from "
							+ tableName + " where msgid = ? and (isdel is null or isdel <> 1) ");
					pstmt.setString(1, msgId);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						result.put("msgId", msgId);
						result.put("fromUserId", rs.getString("fromUserId"));
						result.put("targetId", rs.getString("targetId"));
						//数据库中 1为单聊、2为群聊，客户端口径减1
						result.put("targetType", String.valueOf(rs.getInt("targetType") - 1));
						result.put("groupId", rs.getString("GroupId"));
						result.put("classname", rs.getString("classname"));
						result.put("msgContent", decrypt(rs.getString("msgContent")));
						result.put("extra", decrypt(rs.getString("extra")));
						result.put("imageUri", rs.getString("imageUri"));
						result.put("fullAmount", decrypt(rs.getString("fullAmount")));
						// A value such as "2021-01-05 10:00:00" becomes epoch milliseconds in the
						// JVM time zone; numeric text is kept as it is.
						result.put("sendTime", toSendTime(rs.getString("dateTime")));
						break;
					}
				}
			} catch (Exception e) {
				// The error is only logged, and the map keeps whatever was put into it before the
				// failure.
				Log.error("getMsgMapById,msgId:{},error:{}", msgId, e.getMessage());
			} finally {
				DbConnectionManager.closeConnection(rs, pstmt, con);
			}
		}
		// shareType and shareId are taken for both sources, from sharetype and shareid in the
		// extra JSON; an extra that is not JSON leaves them unset.
		if (!result.isEmpty()) {
			JSONObject extra = null;
			try {
				extra = JSON.parseObject(result.get("extra"));
			} catch (Exception e) {
				Log.debug("getMsgMapById extra not json,msgId:{}", msgId);
			}
			if (extra != null) {
				result.put("shareType", extra.getString("sharetype"));
				result.put("shareId", extra.getString("shareid"));
			}
		}
		return result;
	}

	/**
	 * 该会话中是否已存有此消息
	 */
	public boolean isHistoryMsgExisted(String targetId, String msgId) {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = DbConnectionManager.getConnection();
			for (String tableName : HistoryMsgShardUtil.getAllShardTableNames()) {
				DbConnectionManager.closeStatement(rs, pstmt);
				// There is no isdel filter here, so unlike getMsgMapById this query also matches
				// rows flagged as deleted.
				pstmt = con.prepareStatement("select 1 from " + tableName + " where targetId = ? and msgid = ? ");
				pstmt.setString(1, targetId);
				pstmt.setString(2, msgId);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					// The finally block still closes the open result set, statement and connection
					// on this early return.
					return true;
				}
			}
		} catch (SQLException e) {
			Log.error("isHistoryMsgExisted,targetId:{},msgId:{},error:{}", targetId, msgId, e.getMessage());
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		// A SQL error gives the same false as an absent message.
		return false;
	}

	/**
	 * 删除用户的最近会话
	 */
	public int deleteOFConversation(String userId, String targetId) {
		// A new helper with a null argument is made for each call, and its int result is passed
		// through unchanged.
		return new ClearConverThreadUtil(null).deleteOFConversation(userId, targetId);
	}

	/**
	 * 为某个用户删除一条消息：缓存中标记删除并移出会话消息列表，收件权限标记删除，最近消息权限删除
	 */
	public boolean deleteHistoryMsg(String userId, String msgId, String operator, String ip, String device, String targetType) {
		// operator, ip, device and targetType are only logged; they do not change what gets
		// deleted.
		Log.info("deleteHistoryMsg,userId:{},msgId:{},operator:{},ip:{},device:{},targetType:{}", userId, msgId, operator, ip, device, targetType);
		HistoryMessageRedisCacheUtil cacheUtil = HistoryMessageRedisCacheUtil.getInstance();
		// Without a cache helper this step is skipped and the database steps still run.
		if (cacheUtil != null) {
			cacheUtil.deleteHistoryMsg(userId, msgId);
		}
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = DbConnectionManager.getConnection();
			// The right shard is chosen from the message id, so only one table is touched, and the
			// row is flagged rather than removed.
			pstmt = con.prepareStatement("update " + SocialHistoryMsgRightShardUtil.getTableNameByMsgId(msgId) + " set isdel = 1 where userId = ? and msgId = ? ");
			pstmt.setString(1, userId);
			pstmt.setString(2, msgId);
			pstmt.executeUpdate();
			DbConnectionManager.closeStatement(pstmt);
			// The recent-right row is deleted outright. If this second step fails, the isdel flag
			// from the first step stays in place and false is returned.
			pstmt = con.prepareStatement("delete from Social_historyMsgRecentlyRight where userId = ? and msgId = ? ");
			pstmt.setString(1, userId);
			pstmt.setString(2, msgId);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			Log.error("deleteHistoryMsg,userId:{},msgId:{},error:{}", userId, msgId, e.getMessage());
			return false;
		} finally {
			DbConnectionManager.closeConnection(pstmt, con);
		}
		return true;
	}

	/**
	 * 聊天密群中对方的用户id（群中第一个不是自己的成员），没有时返回空串
	 */
	public String getSecretChatTargetId(String userId, String groupId) {
		try {
			// Nodes are turned into ids by JIDUtil.conNodeToID, for example "123|abc" gives "123";
			// the first id that differs from userId is returned.
			for (JID jid : GroupManager.getInstance().getGroup(groupId).getMembers()) {
				String memberId = JIDUtil.conNodeToID(jid.getNode());
				if (!memberId.equals(userId)) {
					return memberId;
				}
			}
		} catch (Exception e) {
			Log.error("getSecretChatTargetId,userId:{},groupId:{},error:{}", userId, groupId, e.getMessage());
		}
		return "";
	}

	/**
	 * 消息在历史消息表中的行 id（快速定位用），找不到时返回 null
	 */
	public String getDataIdByMsgId(String msgId) {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = DbConnectionManager.getConnection();
			for (String tableName : HistoryMsgShardUtil.getAllShardTableNames()) {
				DbConnectionManager.closeStatement(rs, pstmt);
				// Deleted rows are found too, and the first shard with a match decides the id.
				pstmt = con.prepareStatement("select id from " + tableName + " where msgid = ? ");
				pstmt.setString(1, msgId);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					return rs.getString("id");
				}
			}
		} catch (SQLException e) {
			Log.error("getDataIdByMsgId,msgId:{},error:{}", msgId, e.getMessage());
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		// null covers both an unknown id and a SQL error.
		return null;
	}

	/**
	 * 消息 extra 中 @ 的用户（msg_at_userid）；extra 为空时按消息id读取
	 */
	public String getMsgAtUserId(String msgId, String userId, String extra) {
		// Only a null extra triggers the lookup; an empty string is parsed as given and yields "".
		if (extra == null) {
			// For an unknown id the map is empty, so extra stays null and "" is returned below.
			extra = getMsgMapById(msgId).get("extra");
		}
		try {
			JSONObject json = JSON.parseObject(extra);
			if (json != null && json.getString("msg_at_userid") != null) {
				return json.getString("msg_at_userid");
			}
		} catch (Exception e) {
			Log.debug("getMsgAtUserId extra not json,msgId:{},userId:{}", msgId, userId);
		}
		return "";
	}

	/**
	 * Tells whether userId deleted the message. It first checks the comma-separated delUsers list,
	 * which only the cache branch fills, and then looks for an isdel = 1 row in the message's
	 * right shard. A SQL error counts as not deleted, so the message is still returned.
	 */
	private boolean isUserDeleted(Map<String, String> msg, String msgId, String userId) {
		// delUsers " 7, 9 ," gives [7, 9], so user 9 matches without any database query.
		if (UDIDUtil.getList(msg.get("delUsers")).contains(userId)) {
			return true;
		}
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement("select 1 from " + SocialHistoryMsgRightShardUtil.getTableNameByMsgId(msgId) + " where msgId = ? and userId = ? and isdel = 1 ");
			pstmt.setString(1, msgId);
			pstmt.setString(2, userId);
			rs = pstmt.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			Log.error("isUserDeleted,msgId:{},userId:{},error:{}", msgId, userId, e.getMessage());
			return false;
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
	}

	private static String decrypt(String value) {
		// Decrypts only when encryption is switched on; otherwise the stored text is returned as
		// is.
		return EncryptUtil.isEncryptEnable() ? EncryptUtil.decrypt(value) : value;
	}

	/**
	 * 发送时间转为毫秒：数字原样，否则按 yyyy-MM-dd HH:mm:ss[.SSS] 解析
	 */
	private static String toSendTime(String dateTime) throws java.text.ParseException {
		// Numeric text such as "1609840800000" is returned unchanged, and so is null.
		if (dateTime == null || StringUtils.isNumeric(dateTime)) {
			return dateTime;
		}
		// A length of 19 means no fraction, as in "2021-01-05 10:00:00"; any other length is
		// parsed with milliseconds. Text matching neither format throws ParseException, which
		// getMsgMapById's catch logs.
		SimpleDateFormat format = new SimpleDateFormat(dateTime.length() == 19 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm:ss.SSS");
		return String.valueOf(format.parse(dateTime).getTime());
	}

	/**
	 * Maps an object name to the client msgType number, defaulting to 6.
	 */
	private static int getMsgTypeByObjectname(String objectName) {
		int result = 6;
		if ("RC:TxtMsg".equals(objectName)) {
			result = 1;
		} else if ("RC:ImgMsg".equals(objectName)) {
			result = 2;
		} else if ("RC:VcMsg".equals(objectName)) {
			result = 3;
		} else if ("RC:LBSMsg".equals(objectName)) {
			result = 8;
		}
		return result;
	}
}
