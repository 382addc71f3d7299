/*
 * HTTP interface of the server plugin at /plugins/server/httpservice/api (the path ServerPlugin
 * excludes from the console login). One call per request: the job is named by the parameter
 * "method", its arguments are request parameters named as the job's method names them (lists comma
 * separated), and the answer is JSON: {"errcode":0,"data":...} or {"errcode":n,"errmsg":"..."}.
 * Calls are signed with the headers udid (this server's UDID), timestamp and
 * sign = sha1hex(serverSecret + udid + timestamp), timestamp in milliseconds and at most five minutes
 * off this server's clock; getSecrect, which hands the secret and the
 * identifiers out, checks the console's admin password instead. Other plugins serve their jobs the
 * same way by overriding call. Besides the plugin's jobs it answers what the web console asks of
 * its messaging server in the plainest form over the host: push devices as ofpushdevice rows, the
 * group icon as group property groupIconUrl, settings as server properties, online devices from
 * the host's sessions and the server's runtime figures.
 */
package org.jivesoftware.openfire.plugin.servlet;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.server.util.ClearConverThreadUtil;
import com.zalmevel.server.util.ClearPushDataUtil;
import com.zalmevel.server.util.ReductionUserGroupForTurnoverUtil;
import com.zalmevel.util.ServerInfo;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.DocumentHelper;
import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.SessionManager;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.auth.AuthFactory;
import org.jivesoftware.openfire.auth.UnauthorizedException;
import org.jivesoftware.openfire.group.GroupManager;
import org.jivesoftware.openfire.plugin.util.DBUtil;
import org.jivesoftware.openfire.plugin.util.HttpProxyForPush;
import org.jivesoftware.openfire.plugin.util.KillUserOfflineUtil;
import org.jivesoftware.openfire.plugin.util.PushKitFileUpload;
import org.jivesoftware.openfire.plugin.util.PushSettingUtil;
import org.jivesoftware.openfire.plugin.util.SendFGroupMessageThread;
import org.jivesoftware.openfire.plugin.util.SendPublishMessageThread;
import org.jivesoftware.openfire.plugin.util.SendPublishMessageToMobileOrPcThread;
import org.jivesoftware.openfire.plugin.util.SendPushDingMessageThread;
import org.jivesoftware.openfire.plugin.util.TokenCacheUtil;
import org.jivesoftware.openfire.session.ClientSession;
import org.jivesoftware.util.JiveGlobals;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.JID;
import org.xmpp.packet.Message;

/**
 * Jobs that build the ...Thread classes call run() directly, so the work finishes inside the
 * request before the answer is written. A subclass overrides call and can hand names it does not
 * know to super.call.
 */
public class ServerApiServlet extends HttpServlet {

	private static final Logger Log = LoggerFactory.getLogger(ServerApiServlet.class);

	/** How far a signed call's timestamp may be from now; an older one is taken as replayed. */
	private static final long SIGN_VALID_MILLIS = 5 * 60 * 1000L;

	/**
	 * Overriding service rather than doGet/doPost makes every HTTP method behave alike; no HTTP
	 * status is set here, and errcode carries the outcome.
	 */
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject result = new JSONObject();
		try {
			String method = request.getParameter("method");
			// getSecrect is the one job checked by password instead of signature, since a caller
			// needs the secret before it can sign; a wrong admin password throws
			// UnauthorizedException, which becomes errcode 401.
			if ("getSecrect".equals(method)) {
				AuthFactory.authenticate("admin", request.getParameter("password"));
			} else if (!checkSign(request)) {
				throw new UnauthorizedException("sign error");
			}
			// If call throws, no data is put, so an error answer carries only errcode and errmsg.
			result.put("data", call(method, request));
			result.put("errcode", 0);
		} catch (UnauthorizedException e) {
			result.put("errcode", 401);
			result.put("errmsg", e.getMessage());
		} catch (Exception e) {
			// Every other failure, including a bad number parameter or an unknown method, becomes
			// errcode 500; String.valueOf turns a null message into the text "null".
			Log.error("server api error:{}", e.getMessage(), e);
			result.put("errcode", 500);
			result.put("errmsg", String.valueOf(e.getMessage()));
		}
		write(response, result);
	}

	protected Object call(String method, HttpServletRequest r) throws Exception {
		ServerPlugin plugin = ServerPlugin.serverPlugin;
		// A missing method becomes the text "null", which falls to default and fails there instead
		// of raising a NullPointerException in the switch. Missing single parameters reach the
		// jobs as null, while missing lists become empty.
		switch (String.valueOf(method)) {
		case "getSecrect":
			// Both the current and the original UDID are returned, together with the CID, the
			// secret and the XMPP domain.
			JSONObject ids = new JSONObject();
			ids.put("secret", plugin.getSecrect());
			ids.put("udid", plugin.getUDID());
			ids.put("originalUdid", plugin.getOriginalUDID());
			ids.put("cid", plugin.getOriginalCID());
			ids.put("domain", XMPPServer.getInstance().getServerInfo().getXMPPDomain());
			return ids;
		case "sendMessage":
			// message(r) parses the "message" parameter as stanza XML, so malformed text throws
			// and gives errcode 500.
			plugin.sendMessage(message(r));
			return null;
		case "sendMessageToGroup":
			plugin.sendMessageToGroup(message(r));
			return null;
		case "createGroup":
			plugin.createGroup(r.getParameter("groupName"), r.getParameter("description"), list(r, "users"),
					r.getParameter("isDisableMsgRead"), r.getParameter("isDisableAddUser"), list(r, "members"));
			return null;
		case "recreateGroup":
			plugin.recreateGroup(r.getParameter("groupName"), r.getParameter("description"), list(r, "users"), r.getParameter("adminuserid"));
			return null;
		case "deleteGroup":
			plugin.deleteGroup(new JID(r.getParameter("fromJID")), r.getParameter("groupId"), r.getParameter("needSendMsg"));
			return null;
		case "addGroupUsers":
			plugin.addGroupUsers(r.getParameter("groupName"), list(r, "users"), r.getParameter("needSendMsg"), r.getParameter("fromUserId"));
			return null;
		case "deleteGroupUsers":
			plugin.deleteGroupUsers(r.getParameter("groupName"), list(r, "users"), r.getParameter("needSendMsg"), r.getParameter("fromUserId"));
			return null;
		case "changeGroupName":
			plugin.changeGroupName(r.getParameter("groupName"), r.getParameter("description"));
			return null;
		case "queryGroupUserList":
			return plugin.queryGroupUserList(r.getParameter("groupName"));
		case "getOldGroups":
			return plugin.getOldGroups();
		case "getOldGroupCount":
			return plugin.getOldGroupCount();
		case "initUsersMethod":
			plugin.initUsersMethod();
			return null;
		case "getTokenObj":
			// The same TokenCacheUtil path TokenService uses, so both return the token the cache
			// keeps.
			return TokenCacheUtil.getTokenObj(r.getParameter("username"), r.getParameter("name"), r.getParameter("url"));
		case "killUserOffline":
			KillUserOfflineUtil.killUserOffline(r.getParameter("userId"), r.getParameter("clientType"));
			return null;
		case "sendPublishMessage":
			// run() executes on the request thread, not on a pool, so the HTTP answer waits until
			// sending is done.
			new SendPublishMessageThread(list(r, "tousers"), r.getParameter("content"), r.getParameter("fromUserId"),
					r.getParameter("resource")).run();
			return null;
		case "sendPublishMessageToMobileOrPc":
			new SendPublishMessageToMobileOrPcThread(list(r, "tousers"), r.getParameter("content"), r.getParameter("fromUserId"),
					r.getParameter("resource"), r.getParameter("toResource")).run();
			return null;
		case "sendFGroupMessage":
			new SendFGroupMessageThread(r.getParameter("fromUserId"), r.getParameter("toGroupId"), r.getParameter("content"),
					r.getParameter("resource")).run();
			return null;
		case "sendPushDingMessage":
			// module and hadSend go through Integer.parseInt, so a missing or non-numeric value
			// fails with errcode 500 before anything is saved.
			SendPushDingMessageThread ding = new SendPushDingMessageThread(list(r, "toUserids"), r.getParameter("content"),
					r.getParameter("sendId"), r.getParameter("messageId"), Integer.parseInt(r.getParameter("module")),
					Integer.parseInt(r.getParameter("hadSend")), r.getParameter("sendTime"), r.getParameter("isprivate"));
			// saveDing runs before run, and the id it returns becomes the answer's data.
			String dingId = ding.saveDing();
			ding.run();
			return dingId;
		case "getHttpProxy":
			// Returns the shared settings object itself, so its getters decide what the JSON
			// shows.
			return HttpProxyForPush.getInstance();
		case "setHttpProxy":
			// Edits that shared instance in place, so later callers see the change at once.
			HttpProxyForPush proxy = HttpProxyForPush.getInstance();
			// only the settings given change
			if (r.getParameter("userProxy") != null) {
				proxy.setUserProxy(Boolean.parseBoolean(r.getParameter("userProxy")));
			}
			if (r.getParameter("proxyHost") != null) {
				proxy.setProxyHost(r.getParameter("proxyHost"));
			}
			if (r.getParameter("proxyPort") != null) {
				// A non-numeric proxyPort throws after the settings before it in this request were
				// already applied.
				proxy.setProxyPort(Integer.parseInt(r.getParameter("proxyPort")));
			}
			if (r.getParameter("propxyNeedAuth") != null) {
				proxy.setPropxyNeedAuth(Boolean.parseBoolean(r.getParameter("propxyNeedAuth")));
			}
			if (r.getParameter("proxyUsername") != null) {
				proxy.setProxyUsername(r.getParameter("proxyUsername"));
			}
			if (r.getParameter("proxyPassword") != null) {
				proxy.setProxyPassword(r.getParameter("proxyPassword"));
			}
			return null;
		case "pushSettingUtilDataInit":
			PushSettingUtil.pushSettingUtilDataInit();
			return null;
		case "uploadPushKit":
			// the file is the request body
			return PushKitFileUpload.uploadPushKit(r.getInputStream(), r.getParameter("filename"));
		case "clearConver":
			// Runs synchronously for every id in userIds.
			new ClearConverThreadUtil(list(r, "userIds")).run();
			return null;
		case "clearPushData":
			ClearPushDataUtil.clearPushData();
			return null;
		case "reductionUserGroupForTurnover":
			ReductionUserGroupForTurnoverUtil.reductionUserGroupForTurnoverUtil(r.getParameter("userId"));
			return null;
		case "pushRegister":
			// one mobile push device per user (userid = user name), as DBUtil.unregister removes it
			String username = r.getParameter("userid") + "|" + ServerInfo.SYSTEM_UDID;
			// Removing the previous mobile device first keeps one row per user; the delete and the
			// insert are separate steps, so if the insert fails the user is left with no device.
			DBUtil.unregister(username, "mobile");
			try (Connection con = DbConnectionManager.getConnection(); PreparedStatement pstmt = con.prepareStatement(
					"insert into ofpushdevice (userid, devicetype, token, language, packageName) values (?,?,?,?,?)")) {
				pstmt.setString(1, username);
				pstmt.setString(2, r.getParameter("devicetype"));
				pstmt.setString(3, r.getParameter("token"));
				pstmt.setString(4, r.getParameter("language"));
				pstmt.setString(5, r.getParameter("packageName"));
				pstmt.executeUpdate();
			}
			return null;
		case "unregister":
			DBUtil.unregister(r.getParameter("userid") + "|" + ServerInfo.SYSTEM_UDID, "mobile");
			return null;
		case "changeGroupIcon":
			// getGroup throws when the group is not found, which gives errcode 500.
			GroupManager.getInstance().getGroup(r.getParameter("groupId")).getProperties().put("groupIconUrl", r.getParameter("groupIconUrl"));
			return null;
		case "setProperties":
			// every other parameter is a server property of that name
			for (Map.Entry<String, String[]> e : r.getParameterMap().entrySet()) {
				// "method" is skipped because it names the job; for a repeated parameter only its
				// first value is stored.
				if (!"method".equals(e.getKey())) {
					JiveGlobals.setProperty(e.getKey(), e.getValue()[0]);
				}
			}
			return null;
		case "getDeviceOnline":
			JSONObject online = new JSONObject();
			// Only sessions on this node are checked, and users with no session are left out of
			// the answer.
			for (String userId : list(r, "userIds")) {
				String node = userId + "|" + ServerInfo.SYSTEM_UDID;
				Collection<ClientSession> sessions = SessionManager.getInstance().getSessions(node);
				if (!sessions.isEmpty()) {
					JSONObject devices = new JSONObject();
					// pc and mobile start as empty strings so both keys are always present; each
					// session then maps its resource to itself, e.g. resources "pc" and "ios" give
					// {"pc":"pc","mobile":"","ios":"ios"}.
					devices.put("pc", "");
					devices.put("mobile", "");
					for (ClientSession session : sessions) {
						devices.put(session.getAddress().getResource(), session.getAddress().getResource());
					}
					online.put(node, devices);
				}
			}
			return online;
		case "info":
			return info(r);
		default:
			throw new IllegalArgumentException("unknown method: " + method);
		}
	}

	/** This server's runtime figures. */
	private static JSONObject info(HttpServletRequest r) {
		Runtime rt = Runtime.getRuntime();
		// Integer division rounds down, e.g. 1572864 bytes shows as "1MB".
		long mb = 1024L * 1024L;
		JSONObject info = new JSONObject();
		info.put("javaVersion", System.getProperty("java.version"));
		info.put("systemVersion", System.getProperty("os.name") + " " + System.getProperty("os.version"));
		info.put("homeDirectory", JiveGlobals.getHomeDirectory());
		info.put("jvmUsedMemory", (rt.totalMemory() - rt.freeMemory()) / mb + "MB");
		info.put("jvmMaxMemory", rt.maxMemory() / mb + "MB");
		// Physical memory figures come only from the JDK-specific bean; on other JVMs they are
		// left out.
		if (ManagementFactory.getOperatingSystemMXBean() instanceof com.sun.management.OperatingSystemMXBean) {
			com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
			info.put("physicalTotal", os.getTotalMemorySize() / mb + "MB");
			info.put("physicalFree", os.getFreeMemorySize() / mb + "MB");
		}
		JSONObject node = new JSONObject();
		// The cluster list always holds just this node, addressed as the request reached it.
		node.put("node", r.getLocalAddr() + ":" + r.getLocalPort());
		node.put("startTime", ManagementFactory.getRuntimeMXBean().getStartTime());
		JSONArray cluster = new JSONArray();
		cluster.add(node);
		info.put("clusterInfo", cluster);
		return info;
	}

	/**
	 * True when the headers udid, timestamp and sign are given, udid is this server's UDID and sign
	 * is sha1hex(serverSecret + udid + timestamp), with timestamp at most SIGN_VALID_MILLIS from now.
	 */
	private static boolean checkSign(HttpServletRequest request) throws Exception {
		String udid = request.getHeader("udid");
		String timestamp = request.getHeader("timestamp");
		String sign = request.getHeader("sign");
		ServerPlugin plugin = ServerPlugin.serverPlugin;
		// The regex limits the timestamp to 1–18 digits, so parseLong cannot overflow and signs or
		// letters are rejected; the window applies both ways, so a timestamp six minutes ahead
		// also fails.
		if (udid == null || timestamp == null || sign == null || !udid.equals(plugin.getUDID())
				|| !timestamp.matches("\\d{1,18}") || Math.abs(System.currentTimeMillis() - Long.parseLong(timestamp)) > SIGN_VALID_MILLIS) {
			return false;
		}
		// The three values are joined as text with no separator; HexFormat writes lowercase hex,
		// and equalsIgnoreCase also accepts an uppercase sign.
		byte[] digest = MessageDigest.getInstance("SHA-1").digest((plugin.getSecrect() + udid + timestamp).getBytes(StandardCharsets.UTF_8));
		return sign.equalsIgnoreCase(HexFormat.of().formatHex(digest));
	}

	private static void write(HttpServletResponse response, JSONObject result) throws IOException {
		// The charset is named because the bytes written below are UTF-8.
		response.setContentType("application/json;charset=UTF-8");
		response.getOutputStream().write(result.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private static Message message(HttpServletRequest r) throws Exception {
		// The Message wraps the parsed root element as it is, so to and from come from the XML
		// given.
		return new Message(DocumentHelper.parseText(r.getParameter("message")).getRootElement());
	}

	/** A comma separated parameter as a list that the job may change; empty when absent. */
	protected static List<String> list(HttpServletRequest r, String name) {
		String value = r.getParameter(name);
		// Wrapped in an ArrayList so a job can add or remove items; split drops trailing empty
		// strings, e.g. "a,,b," gives [a, "", b].
		return value == null || value.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(value.split(",")));
	}
}
