/*
 * Restores a user's group memberships and roles from the rows saved for that user in ofturnover.
 * The entry method builds a lowercase username of the form userId|SYSTEM_UDID, loads every saved
 * row for the id, and replays each one against the live group. For an admin row the user becomes
 * admin and the group's existing admins are moved down to members; any other row adds the user as
 * a plain member. A manager row also appends the username to the group's groupManagers JSON
 * property.
 */
package com.zalmevel.server.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zalmevel.util.ServerInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.group.Group;
import org.jivesoftware.openfire.group.GroupManager;
import org.jivesoftware.util.PersistableMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.JID;

public class ReductionUserGroupForTurnoverUtil {

	private static final Logger Log = LoggerFactory.getLogger(ReductionUserGroupForTurnoverUtil.class);
	
	public static void reductionUserGroupForTurnoverUtil(String userId){
		// The whole string is lowercased, including the SYSTEM_UDID part, so it matches the
		// lowercase entries written to groupManagers.
		String username = (userId + "|" + ServerInfo.SYSTEM_UDID).toLowerCase();
        // A database error yields an empty list, so nothing is restored and no error reaches the
        // caller.
        List<TurnOverUser> list = getTurnOverUserList(userId);
        for(TurnOverUser user : list){
        	turnOverUser(username,user.getGroupId(),user.getIsManager(),user.getIsAdmin());
        }
	}
	
	private static void turnOverUser(String username,String groupId,String isManager,String isAdmin){
		Group group = null;
		// A group that no longer exists throws here; the exception is swallowed and the null group
		// ends this row's replay.
		try {
            group = GroupManager.getInstance().getGroup(groupId);
		} catch (Exception e) {
            //查询不到group的时候会报错
        }
        if (group == null){
            return;
        }
        if("1".equals(isAdmin)){
            // The current admins are copied before the user is added, so the loop below demotes
            // only the earlier admins and not the restored user.
            List<JID> adminList = new ArrayList<JID>();
            for (JID adminuser : group.getAdmins()){
                adminList.add(adminuser);
            }
            adminList.remove(new JID(username, XMPPServer.getInstance().getServerInfo().getXMPPDomain(), null, true));
            // The user leaves the member set before joining the admin set, so they do not hold
            // both roles.
            group.getMembers().remove(new JID(username, XMPPServer.getInstance().getServerInfo().getXMPPDomain(), null, true));
            group.getAdmins().add(new JID(username, XMPPServer.getInstance().getServerInfo().getXMPPDomain(), null, true));
            for (JID jid : adminList){
                group.getAdmins().remove(jid);
                group.getMembers().add(jid);
            }
        }else{
            group.getMembers().add(new JID(username, XMPPServer.getInstance().getServerInfo().getXMPPDomain(), null, true));
        }
        if("1".equals(isManager)){
            PersistableMap<String, String> groupProp = group.getProperties();
            JSONArray groupManagerArray = null;
            if (groupProp != null && groupProp.containsKey("groupManagers")){
                String groupManager = groupProp.get("groupManagers");
                groupManagerArray = JSON.parseArray(groupManager);
            }else{
                groupManagerArray = new JSONArray();
            }
            // The contains check compares exact strings and keeps the username from being listed
            // twice when rows repeat.
            if (groupManagerArray != null && !groupManagerArray.contains(username)){
                groupManagerArray.add(username);
            }
            // The whole array is lowercased on write, so earlier mixed-case entries are normalised
            // too.
            groupProp.put("groupManagers", groupManagerArray.toString().toLowerCase());
        }
	}
	
	private static List<TurnOverUser> getTurnOverUserList(String userId){
		List<TurnOverUser> list = new ArrayList<>();
		Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(" select groupid,isUserAdmn,isUserMngr from ofturnover where userid = ? ");
            pstmt.setString(1, userId);
            rs = pstmt.executeQuery();
            // Each row becomes one TurnOverUser; isUserAdmn feeds isAdmin and isUserMngr feeds
            // isManager, and an admin or manager flag counts only when it is exactly "1".
            while (rs.next()){
            	String groupId = rs.getString("groupid");
            	String isUserAdmn = rs.getString("isUserAdmn");
            	String isUserMngr = rs.getString("isUserMngr");
            	TurnOverUser e = new TurnOverUser();
            	e.setGroupId(groupId);
            	e.setIsAdmin(isUserAdmn);
            	e.setIsManager(isUserMngr);
            	list.add(e);
            }
        }catch (Exception e){
            Log.error("getTurnOverUserList ,userId :{} ,errorMsg :{} ,e :{} ", userId ,e.getMessage(), e);
        }finally {
            DbConnectionManager.closeConnection(rs ,pstmt, con);
        }
        return list;
	}
}
