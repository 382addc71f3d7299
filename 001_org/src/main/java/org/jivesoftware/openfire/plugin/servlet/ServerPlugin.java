/*
 * Runs as an Openfire plugin that registers itself as the XMPP component "serverapi" and as a
 * presence listener, and offers group, message and identifier operations to other code through the
 * static serverPlugin reference. initializePlugin must run first, because it sets the managers,
 * the component registration and the static reference that every other method reads. On startup it
 * makes sure a server secret exists, then reads or creates stable identifiers in the
 * mobileProperty table and copies them into ServerInfo. Group methods change Openfire groups
 * through GroupManager, always building member JIDs from the lowercased username at the server's
 * XMPP domain, and can post an action notice into the group through the component manager.
 * Presences with priority 1 cache the client's device element.
 */
package org.jivesoftware.openfire.plugin.servlet;

import com.zalmevel.util.ServerInfo;
import com.zalmevel.util.ThreadPoolFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import org.jivesoftware.admin.AuthCheckFilter;
import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.container.Plugin;
import org.jivesoftware.openfire.container.PluginManager;
import org.jivesoftware.openfire.group.Group;
import org.jivesoftware.openfire.group.GroupAlreadyExistsException;
import org.jivesoftware.openfire.group.GroupManager;
import org.jivesoftware.openfire.group.GroupNotFoundException;
import org.jivesoftware.openfire.plugin.bean.ActionMessage;
import org.jivesoftware.openfire.plugin.bean.RongGroup;
import org.jivesoftware.openfire.plugin.cache.DeviceResourcesCacheUtil;
import org.jivesoftware.openfire.plugin.util.ActionType;
import org.jivesoftware.openfire.plugin.util.InitUsersThread;
import org.jivesoftware.openfire.plugin.util.OldGroupInitThread;
import org.jivesoftware.openfire.plugin.util.SyncUsersTimerTask;
import org.jivesoftware.openfire.plugin.util.WeaverStringUtil;
import org.jivesoftware.openfire.plugin.util.transformmsgcollect.TransformE8MsgCollectThread;
import org.jivesoftware.openfire.session.ClientSession;
import org.jivesoftware.openfire.user.PresenceEventDispatcher;
import org.jivesoftware.openfire.user.PresenceEventListener;
import org.jivesoftware.openfire.user.User;
import org.jivesoftware.openfire.user.UserManager;
import org.jivesoftware.openfire.user.UserNotFoundException;
import org.jivesoftware.util.JiveGlobals;
import org.jivesoftware.util.PersistableMap;
import org.jivesoftware.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.component.Component;
import org.xmpp.component.ComponentException;
import org.xmpp.component.ComponentManager;
import org.xmpp.component.ComponentManagerFactory;
import org.xmpp.packet.JID;
import org.xmpp.packet.Message;
import org.xmpp.packet.Packet;
import org.xmpp.packet.Presence;

/**
 * One instance per plugin load. The async task in deleteGroup and the private sendMessageToGroup
 * reach this instance through the static serverPlugin field, not through this.
 */
public class ServerPlugin implements Plugin,Component,PresenceEventListener
{
    private static final Logger Log = LoggerFactory.getLogger(ServerPlugin.class);
	
	/**
	 * Used both to register the component in initializePlugin and to remove it in destroyPlugin,
	 * so both calls must see the same value.
	 */
	public String serviceName = "serverapi";
	private PluginManager pluginManager;
	private ComponentManager componentManager;
	private GroupManager groupManager;
	private UserManager userManager;
	private Timer timer;
	/**
	 * Cancelled in destroyPlugin only when non-null.
	 */
	SyncUsersTimerTask sutk = null;
	/**
	 * Assigned as the first step of initializePlugin and stays null until then, so any static
	 * caller depends on the plugin having been initialised.
	 */
	public static ServerPlugin serverPlugin;

	@Override
	public void initializePlugin(PluginManager manager, File pluginDirectory)
	{
	    Log.info("--group--initializePlugin--starting...");
		serverPlugin = this;
		pluginManager = manager;
		// If registration below fails, the error is only logged and initialisation goes on, so
		// later sendPacket calls run against a component that may not be registered.
		componentManager = ComponentManagerFactory.getComponentManager();

		try
		{
			componentManager.addComponent(serviceName, this);
		}
		catch (Exception e)
		{
		    Log.error(e.getMessage(), e);
		}

		// sendMessage and every group method dereference these two managers, and destroyPlugin
		// sets both to null, so calls made after destroy throw NullPointerException.
		groupManager = GroupManager.getInstance();
		userManager = UserManager.getInstance();
		timer = new Timer(); // 创建一个新的计时器
		// Can throw IllegalStateException. If it does, the identifiers, the auth exclusion, the
		// presence listener and the background thread below are never set up.
		genaraSecrect(); // 产生密钥
		// On any database error both getters return "", so ServerInfo then holds empty identifiers
		// rather than null.
		ServerInfo.SYSTEM_UDID = getOriginalUDID();
		ServerInfo.SYSTEM_CID = getOriginalCID();
		AuthCheckFilter.addExclude("server/httpservice/api");//接口路径不走后台登录校验
		// Registering here is what makes availableSession receive presences. destroyPlugin removes
		// the same listener.
		PresenceEventDispatcher.addListener(this);
		// No reference to the thread is kept, so destroyPlugin has nothing to stop.
		TransformE8MsgCollectThread transt = new TransformE8MsgCollectThread();
		transt.start();
		
		Log.info("server plugin init end ");


	}
	
	/**
	 * Midnight today plus 26 hours is 02:00 tomorrow in local time. 26*60*60*1000 = 93,600,000 ms,
	 * and the jitter adds 0 to 99 seconds, so the result falls between midnight+93,600,000 ms and
	 * midnight+93,699,000 ms.
	 */
	private Date getTimerStartTime(){
		int time = new Random().nextInt(100); //错开执行时间，防止集中执行
		return new Date(getTimeofToday()+26*60*60*1000+time*1000);
	}

	/**
	 * 获取今天时间，即20xx-xx-xx 00:00:00.0 的时间数值
	 * 
	 * @return
	 */
	private static long getTimeofToday() {
		// Uses the default time zone, so the result is local midnight expressed as epoch
		// milliseconds.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date()); // 设置时间为当前时间
		cal.set(Calendar.HOUR_OF_DAY, 0); // 控制时
		cal.set(Calendar.MINUTE, 0); // 控制分
		cal.set(Calendar.SECOND, 0); // 控制秒
		cal.set(Calendar.MILLISECOND, 0); // 控制毫秒
		return cal.getTime().getTime();
	}
	
	@Override
	public void destroyPlugin() {
		// componentManager stays null if initializePlugin never ran, and this guard skips
		// deregistration in that case.
		if (componentManager != null) {
			try {
				componentManager.removeComponent(serviceName);
			} catch (Exception e) {
			    Log.error(e.getMessage(), e);
			}
		}
		groupManager = null;
		userManager = null;
		if (sutk != null) {
			sutk.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		PresenceEventDispatcher.removeListener(this);
		AuthCheckFilter.removeExclude("server/httpservice/api");
	}

	@Override
	public String getDescription() {
		// pluginManager is set in initializePlugin, so this throws NullPointerException before
		// initialisation.
		return pluginManager.getDescription(this);
	}

	@Override
	public String getName() {
		return pluginManager.getName(this);
	}

    @Override
	public void initialize(JID jid, ComponentManager componentManager) throws ComponentException {

	}

    /**
     * Only Message packets are passed on. IQ and Presence packets addressed to the component are
     * dropped without a reply.
     */
    public void processPacket(Packet packet) {
		if (packet instanceof Message) {
			Message message = (Message) packet;
			processMessage(message);
		}
	}

    public void shutdown() {
    }

    public void start() {

    }
    
    private void processMessage(Message message) {
	}
    
    public void sendMessage(Message message)   {
		String toUsername = message.getTo().getNode();
		try
		{
			User user = userManager.getUser(toUsername);
			message.setTo(new JID(user.getUID(), XMPPServer.getInstance().getServerInfo().getXMPPDomain(), null, true));
			componentManager.sendPacket(this, message);
		} catch (ComponentException e) {
		    Log.error("sendMessage,message={},error={}",message.toString(),e.getMessage());
		} catch (UserNotFoundException e1)
		{
		    Log.error("sendMessage,user not found.username={},message={}",toUsername,message.toString());
		}
		
	}
    
    /**
     * Sends the message unchanged. A ComponentException is logged and swallowed, so callers cannot
     * tell whether the send happened.
     */
    public void sendMessageToGroup(Message message) {
        try {
            componentManager.sendPacket(this, message);
        }catch (ComponentException e) {
            Log.error("sendMessageToGroup,message={},error={}",message.toString(),e.getMessage());
        }
        
    }
    
    /**
     * An empty user list returns before any group is created, and a null list throws. If the group
     * name already exists, the whole call is logged and nothing changes. Users who are not found
     * are skipped one by one, so the group can end up with fewer members than requested.
     */
    public void recreateGroup(String groupName, String description, List<String> users,String adminuserid) {
    	try {  
            if(users.size()==0){
            	return;
            }
            
            // createGroup throws GroupAlreadyExistsException before any member is added, which is
            // why that case leaves no partial group.
            Group group = groupManager.createGroup(groupName, description);
            for (String username : users) {
                try {
                	username = username.toLowerCase();
                    User user = userManager.getUser(username);
                    if (user != null) {
                       boolean addflag = group.getMembers().add(
                            new JID(username, XMPPServer.getInstance().getServerInfo().getXMPPDomain(), null, true));
                       Log.debug("recreateGroup ,addMembers ok,username={},groupName={},addflag={}",new Object[]{username,groupName,addflag});
                    }
                } catch (UserNotFoundException e) {
                    Log.error("recreateGroup,addMembers error,username={},error={}",username,e.getMessage());
                }
            }
          
            // A non-empty adminuserid replaces all admins with that single lowercased JID.
            if(adminuserid!=null && adminuserid.length()>0){
            	group.getAdmins().clear();
            	boolean addflag =group.getAdmins().add(new JID(adminuserid.toLowerCase(), XMPPServer.getInstance().getServerInfo().getXMPPDomain(), null, true));
            	Log.debug("recreateGroup ,addAdmins ok,username={},groupName={},addflag={}",new Object[]{adminuserid.toLowerCase(),groupName,addflag});
            }else{
//            	如果管理员为空,将列表中的第一个作为管理员
//            	先将该用户从成员中删除,然后再添加进管理员
            	if (users.size() > 0) {
            		group.getMembers().remove(new JID(users.get(0).toLowerCase(), XMPPServer.getInstance().getServerInfo().getXMPPDomain(), null, true));
            		group.getAdmins().clear();
					boolean addflag = group.getAdmins().add(new JID(users.get(0).toLowerCase(), XMPPServer.getInstance().getServerInfo().getXMPPDomain(), null, true));
					Log.debug("recreateGroup ,add Default Admins ok,username={},groupName={},addflag={}",new Object[] { users.get(0).toLowerCase(), groupName, addflag });
				}
            }
        }catch (GroupAlreadyExistsException e) {
            Log.error("recreateGroup error,groupName={},description ={},users={},adminuserid={},error={}",
                    new Object[]{groupName,description,users,adminuserid,e.getMessage()});
        }
    }
    
	/**
	 * Group flags are written as properties only when their argument is exactly "true". The first
	 * user becomes admin no matter what the caller intends. An empty user list logs a warning and
	 * creates nothing.
	 */
	public void createGroup(String groupName, String description, List<String> users,String isDisableMsgRead,String isDisableAddUser,List<String> members) {
		try {
		    // A null members argument is replaced with an empty list.
		    if(members==null){
                members = new ArrayList<String>();
            }
		    if(users.size()==0){
		        Log.warn("createGroup ,no attached username, no create group:{}",groupName);
		        return;
		    }
		    Group group = groupManager.createGroup(groupName, description);
		    // The comparison is case-sensitive here, so "TRUE" sets nothing, unlike the
		    // equalsIgnoreCase checks used elsewhere in this class.
		    if("true".equals(isDisableMsgRead)){
	            PersistableMap<String, String> groupPropMap = group.getProperties();
	            groupPropMap.put("isDisableMsgRead", "true");
	        }
		    if("true".equals(isDisableAddUser)){
                PersistableMap<String, String> groupPropMap = group.getProperties();
                groupPropMap.put("isDisableAddUser", "true");
            }
			for (String username : users) {
			    try {
			        username = username.toLowerCase();
			        User user = userManager.getUser(username);
			        if(user != null){
			            boolean addflag = group.getMembers().add(new JID(username, XMPPServer.getInstance().getServerInfo().getXMPPDomain(), null, true));
			            Log.debug("createGroup ,add attached username={}, addflag={}",username,addflag);
			        }
                } catch (UserNotFoundException e) {
                    Log.error("createGroup,user not found.username={}",username);
                }
			}
			//不考虑前台是否传admin，默认群列表第一个就是管理员
			boolean addflag =group.getAdmins().add(new JID(users.get(0).toLowerCase(), XMPPServer.getInstance().getServerInfo().getXMPPDomain(), null, true));
			Log.debug("createGroup ,add admin username={}, addflag={}",users.get(0).toLowerCase(),addflag);
		} catch (GroupAlreadyExistsException e) {
		    Log.error("createGroup,group is exist:{}",groupName);
		}
	}
	/**
	 * Dissolves a group softly: it marks the group's properties, then strips all admins and
	 * members, either on the shared thread pool together with a notice (needSendMsg "true", in any
	 * case) or inline without one. A missing group returns at once. A missing user is only logged,
	 * and the method continues with user left null.
	 */
	public void deleteGroup(JID fromJID,String groupId,String needSendMsg) {
    	Group group = null;
    	User user = null;
		try {
			group = groupManager.getGroup(groupId);
			user = userManager.getUser(fromJID.getNode());
		} catch (GroupNotFoundException e) {
		    Log.error("deleteGroup.fromJID :{} .groupID:{}.group is not found .",fromJID.toString(),groupId);
		    return;
		} catch (UserNotFoundException e) {
			Log.error("deleteGroup .fromJID :{} .groupID :{} .user is not found .",fromJID.toString(),groupId);
		}
        //群不直接删除，只标记为已解散并记录解散时间
        PersistableMap<String, String> groupPropMap = group.getProperties();
        // The group itself stays in GroupManager. Only these properties mark it as dissolved.
        groupPropMap.put("deleteGroup", "true");
        // Stored as epoch milliseconds in decimal form.
        groupPropMap.put("dissolution_time", String.valueOf(System.currentTimeMillis()));
        if("true".equalsIgnoreCase(needSendMsg)){
            final Group grouptemp = group;
            final User usertemp = user;
            final String extensiontemp = "deleteGroup";
            // deleteGroup returns before this task runs. Inside the task the notice is sent first
            // and membership is cleared afterwards, so the notice goes out while the group still
            // has its members.
            ThreadPoolFactory.getFixedThreadPoolImpl().getFixedThreadPool().execute(new Runnable() {                
                @Override
                public void run() {
                    if (usertemp != null) {
                    Message infoMessage = new Message();
                    infoMessage.setID(StringUtils.randomString(8));
                    infoMessage.setType(Message.Type.chat);
                    infoMessage.setFrom(new JID(usertemp.getUID(), XMPPServer.getInstance().getServerInfo().getXMPPDomain(), null, true));
                    // Addressed to the group's name on the "group." subdomain with resource "all",
                    // and sent from the deleting user's UID.
                    infoMessage.setTo(new JID(grouptemp.getName(), "group."+XMPPServer.getInstance().getServerInfo().getXMPPDomain(), "all", true));
                    ActionMessage diz = new ActionMessage(10, usertemp.getUID(), extensiontemp);
                    infoMessage.setBody(diz.toString());
                    Log.info("deleteGroup for admin infoMessage:{}",infoMessage.toString());
                    final ServerPlugin sp = serverPlugin;
                    sp.sendMessageToGroup(infoMessage);
                    }
                    try {
                        //群即将删除,删除所有成员和管理员
                        Collection<JID> admins = grouptemp.getAdmins();
                        Collection<JID> members =  grouptemp.getMembers();
                        
                        // The JIDs are copied into lists before removal, because removing from a
                        // collection while iterating over it would throw
                        // ConcurrentModificationException or skip entries.
                        List<JID> adminsList = new ArrayList<JID>();
                        for(JID jid : admins){
                            adminsList.add(jid);
                        }
                        List<JID> membersList = new ArrayList<JID>();
                        for(JID jid : members){
                            membersList.add(jid);
                        }
                        
                        for(JID jid : adminsList){
                            grouptemp.getAdmins().remove(jid);
                        }
                        for(JID jid : membersList){
                            grouptemp.getMembers().remove(jid);
                        }
                    } catch (Exception e) {
                          Log.error("delete Group.delete groupMembers error:{},groupId:{}",e.getMessage(),grouptemp.getName());
                    }
                }
            });
        }else{
            // The same snapshot-then-remove sequence as the async branch, run on the caller's
            // thread and with no notice.
            try {
                //群即将删除,删除所有成员和管理员
                Collection<JID> admins = group.getAdmins();
                Collection<JID> members =  group.getMembers();
                
                List<JID> adminsList = new ArrayList<JID>();
                for(JID jid : admins){
                    adminsList.add(jid);
                }
                List<JID> membersList = new ArrayList<JID>();
                for(JID jid : members){
                    membersList.add(jid);
                }
                
                for(JID jid : adminsList){
                    group.getAdmins().remove(jid);
                }
                for(JID jid : membersList){
                    group.getMembers().remove(jid);
                }
            } catch (Exception e) {
                  Log.error("delete Group.delete groupMembers error:{},groupId:{}",e.getMessage(),group.getName());
            }
        }
	}

	/**
	 * Adds only users who exist and are neither members nor admins yet, and collects exactly those
	 * additions for the notice. For example, with users ["A","b"] where "a" is already a member,
	 * only "b" is added and named in the notice. A missing group is logged and nothing changes.
	 */
	public void addGroupUsers(String groupName, List<String> users, String needSendMsg, String fromUserId) {
		try {
			Group group = groupManager.getGroup(groupName);
			List<String> addUserList = new ArrayList<String>();
			for (String username : users) {
                try {
                    username = username.toLowerCase();
                    User user = userManager.getUser(username);
                    if (user != null) {
                        Collection<JID> groupMembers = group.getMembers();
                        Collection<JID> groupAdmins = group.getAdmins();
                        JID jid = new JID(username, XMPPServer.getInstance().getServerInfo().getXMPPDomain(), null, true);
                        // Only groupMembers is checked for null. groupAdmins is used directly.
                        if(groupMembers != null&&!groupMembers.contains(jid) && !groupAdmins.contains(jid)){
                        	group.getMembers().add(new JID(username, XMPPServer.getInstance().getServerInfo().getXMPPDomain(), null, true));
                            addUserList.add(username);
                        }
                    }
                } catch (UserNotFoundException e) {
                    Log.error("addGroupUsers failed. user is not found.username={}",username);
                }

            }
			
			// No notice is sent when every listed user was skipped.
			if("true".equalsIgnoreCase(needSendMsg) && addUserList.size()>0){
			    sendMessageToGroup(groupName, fromUserId, addUserList, ActionType.ActionInviteUser);
			}
		} catch (GroupNotFoundException e) {
		    Log.error("addGroupUsers,group is not found.group={}",groupName);
		}
	}

	/**
	 * Collects the listed users that are current members or admins, sends the optional notice
	 * before removing them, and then removes each of them from members and admins. If the group is left
	 * without admins, one remaining member is promoted.
	 */
	public void deleteGroupUsers(String groupName, List<String> users, String needSendMsg, String fromUserId) {
		try {
			Group group = groupManager.getGroup(groupName);
			Log.debug("deleteGroupUsers, group:{} user cnt:{}", groupName, group.getMembers().size());
			List<String> removeUserList = new ArrayList<String>();
			for (String username : users) {
				try {
				    username = username.toLowerCase();
                    User user = userManager.getUser(username);
                    if (user != null) {
                        Collection<JID> groupMembers = group.getMembers();
                        Collection<JID> groupAdmins = group.getAdmins();
                        JID jid = new JID(username, XMPPServer.getInstance().getServerInfo().getXMPPDomain(), null, true);
                        if(groupMembers != null&&(groupMembers.contains(jid) || groupAdmins.contains(jid))){
                            removeUserList.add(username);
                        }
                    }else{
                        Log.warn("deleteGroupUsers, user not found, user name:{}", username);
                    }
                }catch (UserNotFoundException e) {
                    Log.error("deleteGroupUsers,user is not found.username:{}",username);
                }
			}
            if("true".equalsIgnoreCase(needSendMsg) && removeUserList.size()>0){
                sendMessageToGroup(groupName, fromUserId, removeUserList, ActionType.ActionDeleteUser);
			}
 			// The removal loop only runs when at least one listed user was found in the group.
 			if(removeUserList.size()>0){
 			    for(String username : removeUserList){
 		            group.getMembers().remove(new JID(username, XMPPServer.getInstance().getServerInfo().getXMPPDomain(), null, true));
 		            group.getAdmins().remove(new JID(username, XMPPServer.getInstance().getServerInfo().getXMPPDomain(), null, true));
 		        }
 		        // Example: if the admin set is empty and members {x, y} remain, the first JID
 		        // returned by the members iterator is moved from members to admins. Which one that
 		        // is depends on the collection's iteration order.
 		        if(group.getAdmins().size()==0 && group.getMembers().size()>0){
 		            Iterator iterator = group.getMembers().iterator();
 		            if(iterator.hasNext()){
 		                JID memJid = (JID)iterator.next();
 		                group.getMembers().remove(memJid);
 		                group.getAdmins().add(memJid);
 		            }
 		        }
 			}
 			Log.debug("deleteGroupUsers, done group:{} user cnt:{}", groupName, group.getMembers().size());
		} catch (GroupNotFoundException e) {
		    Log.error("deleteGroupUsers .group is not found.group:{}",groupName);
		}
	}
	/**
	 * Stores the new text as the group's description. The group's name, which is also the key used
	 * for lookup here, stays the same.
	 */
	public void changeGroupName(String groupName, String description) {
		try {
			Group group = groupManager.getGroup(groupName);
			group.setDescription(description);
		} catch (GroupNotFoundException e) {
		    Log.error("changerGroupName,group is not found.group:{}",groupName);
		}
	}
	/**
	 * Never returns null: a missing group gives an immutable empty list. Otherwise every JID from
	 * getAll is mapped through getUidFromJID, and null JIDs and empty results are dropped.
	 */
	public List<String> queryGroupUserList(String groupName) {
	    List<String> userList = null;
		try {
			Group group = groupManager.getGroup(groupName);
			Collection<JID> users = group.getAll();
			userList = new ArrayList<String>(users.size());
			for (JID jid : users) {
			    if(jid==null){
			        Log.warn("queryGroupUserList, jid is null, skip user. group name:{}", groupName);
			        continue;
			    }
			    Log.debug("queryGroupUserList, add one username:{}",jid.getNode());
			    final String uid = getUidFromJID(jid);
			    // A "-1" from getUidFromJID is not filtered out, so push-style or "|…" entries
			    // show up in the list as "-1".
			    if("".equals(uid) || uid==null){
			        Log.warn("queryGroupUserList, uid is empty, skip user. group name:{}", groupName);
			        continue;
			    }
			    userList.add(uid);
			}
		} catch (GroupNotFoundException e) {
		    Log.error("queryGroupUserList,group is not found.group:{}",groupName);
		    userList = Collections.emptyList();
		}
		return userList;
	}
	
	/**
	 * Maps a JID node to the part before the first "|". For example, "123|ab" gives "123", "abc"
	 * gives "abc", and both "push|x" and "|ab" give "-1". The node must be non-null.
	 */
	private String getUidFromJID(JID jid){
	    final String jidStr = jid.getNode();
	    if(jidStr.startsWith("push|")){
	        return "-1";
	      }
	    
	    int i = jidStr.indexOf("|");
	    if(i>0){
	        return jidStr.substring(0, i);
	    }else if(i==0){
	        return "-1";
	    }else{
	        return jidStr;
	    }
	}

	/**
	 * A non-empty stored secret is used as it is. Only an absent or empty property leads to a new
	 * 8-character random string being generated. Whichever value survives is published in
	 * ServerInfo.SYSTEM_SECRET.
	 */
	public void genaraSecrect() {
		String secret = JiveGlobals.getProperty("serverSecret");
		if(secret == null || secret.equals("")){
            final String generated = StringUtils.randomString(8);
            JiveGlobals.setProperty("serverSecret", generated);
            // 写入后再回读一次，确认密钥真正保存；否则抛 IllegalStateException 中断启动，避免使用未保存的随机密钥
            final String saved = JiveGlobals.getProperty("serverSecret");
            if(saved == null || !saved.equals(generated)){
                final String errMsg = "ServerPlugin.genaraSecrect: [SECRET-NOT-SAVED] "
                        + "重新生成的 serverSecret 未能持久化（"
                        + "generated=" + generated + ", savedAfterSet=" + saved + "）。"
                        + "若继续启用该随机密钥，服务端验签密钥将与 OA 侧不一致，所有带签名接口会 100% 验签失败。"
                        + "请检查数据库可写性 / 属性缓存是否正常（重点确认启动日志中是否出现 "
                        + "\"Duplicate entry '...' for key 'ofproperty.PRIMARY'\"），"
                        + "修复后按 MySQL -> Redis -> openfire 的顺序重启。";
                throw new IllegalStateException(errMsg);
            }
            secret = saved;
        }
        ServerInfo.SYSTEM_SECRET = secret;
	}

	/**
	 * Reads the property directly rather than the copy in ServerInfo.SYSTEM_SECRET, so before
	 * genaraSecrect has run this can return null or "".
	 */
	public String getSecrect() {
		return JiveGlobals.getProperty("serverSecret");
	}

	/**
	 * Reads the "rongAppUDIDNew" row and returns its value lowercased, or "" when the stored value
	 * is null. If the row is missing, it inserts the result of getRandomLowercase(6). Any
	 * exception yields "". It shares this key with getOriginalUDID, so whichever method runs first
	 * creates the row and later calls read it.
	 */
	public String getUDID() {
	    Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement("select * from mobileProperty where name ='rongAppUDIDNew'");
            rs = pstmt.executeQuery();
            if(rs.next()){
                String propvalue = rs.getString("propvalue");
                if(propvalue != null){
                    return propvalue.toLowerCase();
                }else{
                    return "";
                }
            }else{
                // The select statement is closed before pstmt is reassigned, because the finally
                // block closes only the last statement stored in that variable.
                DbConnectionManager.closeStatement(pstmt);
                String UDID = WeaverStringUtil.getRandomLowercase(6);
                pstmt = con.prepareStatement("insert into mobileProperty (name,propValue) values (?,?)");
                pstmt.setString(1, "rongAppUDIDNew");
                pstmt.setString(2, UDID);
                pstmt.execute();
                return UDID.toLowerCase();
            }
        } catch (Exception e) {
            Log.error("getUDID,error={}",e.getMessage());
            return "";
        } finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
		
	}
	/**
	 * 生成唯一标识CID
	 * @return 
	 */
	public String getOriginalCID() {
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement("select * from mobileProperty where name ='systemcid'");
            rs = pstmt.executeQuery();
            if(rs.next()){
                String propvalue = rs.getString("propvalue");
                if(propvalue != null){
                    return propvalue.toLowerCase();
                }else{
                    return "";
                }
            }else{
                DbConnectionManager.closeStatement(pstmt);
                String UDID = java.util.UUID.randomUUID().toString();
                pstmt = con.prepareStatement("insert into mobileProperty (name,propValue) values (?,?)");
                pstmt.setString(1, "systemcid");
                pstmt.setString(2, UDID);
                pstmt.execute();
                return UDID;
            }
        } catch (Exception e) {
            Log.error("getUDID,error={}",e.getMessage());
            return "";
        } finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
	}
	
	/*
	 * 生成 appUDID 
	 */
	public String getOriginalUDID() {
	    Connection con = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    try {
	        con = DbConnectionManager.getConnection();
	        pstmt = con.prepareStatement("select * from mobileProperty where name ='rongAppUDIDNew'");
	        rs = pstmt.executeQuery();
	        if(rs.next()){
	            String propvalue = rs.getString("propvalue");
	            if(propvalue != null){
	                return propvalue.toLowerCase();
	            }else{
	                return "";
	            }
	        }else{
	            DbConnectionManager.closeStatement(pstmt);
	            String UDID = WeaverStringUtil.getRandomLowercase(6);
	            pstmt = con.prepareStatement("insert into mobileProperty (name,propValue) values (?,?)");
	            pstmt.setString(1, "rongAppUDIDNew");
	            pstmt.setString(2, UDID);
	            pstmt.execute();
	            return UDID;
	        }
	    } catch (Exception e) {
	        Log.error("getUDID,error={}",e.getMessage());
	        return "";
	    } finally {
	        DbConnectionManager.closeConnection(rs, pstmt, con);
	    }
	}
	
	//同步用户信息
	public void initUsersMethod(){
	    Log.info("server plugin initUsers start");
		boolean initUsers = JiveGlobals.getBooleanProperty("initUsers");
		if(initUsers){
			Log.info("initUsers is true not need to initUsers");
			return ;
		}
		
	    Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement("select count(*) as userCount from  HrmResource");
            rs = pstmt.executeQuery();
            while (rs.next()){
            	Integer userCount = Integer.parseInt(rs.getString("userCount"));
            	if(userCount != null && userCount >0){
            		// run() executes the work synchronously on the caller's thread, not as a
            		// separate thread.
            		InitUsersThread initUsersThread = new InitUsersThread(userCount);
            		initUsersThread.run();
            	}
            }
        } catch (SQLException e) {
            Log.error("initUsersMethod,error:{}",e.getMessage());
        } finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
	}

	/**
	 * One-time migration guarded by oldGroupIsInit. The flag is set whether or not any groups were
	 * found, so every later call skips the work.
	 */
	private void oldGroupInit() {
		boolean oldGroupIsInit = JiveGlobals.getBooleanProperty("oldGroupIsInit");
		if(!oldGroupIsInit){
			int oldGroupCount = getOldGroupCount();
			if( oldGroupCount > 0 ) {
				OldGroupInitThread oldGroupInitThread = new OldGroupInitThread(oldGroupCount);
				// Called with run(), so the migration finishes before the flag is written.
				oldGroupInitThread.run();
				
			}
			JiveGlobals.setProperty("oldGroupIsInit", "true");
		}
	}
	/**
	 * Returns the count from the first row, or 0 when no row is returned or a SQLException occurs.
	 */
	public int getOldGroupCount(){
		Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(" select count(*) as oldGroupCount from social_allgroupinfos ");
            rs = pstmt.executeQuery();
            while (rs.next()){
            	return Integer.parseInt(rs.getString("oldGroupCount"));
            }
        } catch (SQLException e) {
            Log.error("server plugin getOldGroupCount exception, err:{}", e.getMessage());
            return 0;
        } finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
		return 0;
	}
	/*
	 * 以 admin 身份向群发送操作通知消息（邀请、移除成员等）
	 */
	private void sendMessageToGroup(String groupName, String fromUid, List<String> uidList, ActionType actionType){
	    
	    
	    // Sent from admin@domain with the group name as resource, to the group's node on the
	    // "group." subdomain with no resource. For ActionRenameGroup the first list element is
	    // used as the extension as it is, so that list must be non-empty. Every other action joins
	    // the list with commas.
	    final ServerPlugin sp = serverPlugin;
        final String msgid = StringUtils.randomString(8);
        String extension = null;
        if(ActionType.ActionRenameGroup == actionType){
            extension = uidList.get(0);
        }else{
            extension = makeExtension(uidList);
        }
        
        Message infoMessage = new Message();
        infoMessage.setID(msgid);
        infoMessage.setType(Message.Type.chat);
        infoMessage.setFrom(new JID("admin", XMPPServer.getInstance().getServerInfo().getXMPPDomain(), groupName, true));
        infoMessage.setTo(new JID(groupName, "group."+XMPPServer.getInstance().getServerInfo().getXMPPDomain(), null, true));
        ActionMessage diz = new ActionMessage(actionType, fromUid, extension);
        infoMessage.setBody(diz.toString());
        sp.sendMessageToGroup(infoMessage);
	}
	/**
	 * Joins with commas and no trailing separator. For example, ["a","b","c"] becomes "a,b,c", and
	 * an empty list becomes "". 16*size is only the initial buffer capacity.
	 */
	private String makeExtension(List<String> uidList){
	    if(uidList.isEmpty()){
	        return "";
	    }
	    final int size = uidList.size();
	    final StringBuffer stringBuffer = new StringBuffer(16*size);
	    for(int i=0;i<size;i++){
	        stringBuffer.append(uidList.get(i));
	        if(i!=size-1){
	            stringBuffer.append(",");
	        }
	    }
	    return stringBuffer.toString();
	}
	
	/*
     * 同步老群
     */
    public List<RongGroup> getOldGroups(){        
        long startTime = System.currentTimeMillis()      ;
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        final String UDID = getUDID();
        List<RongGroup> groups = new ArrayList<RongGroup>();
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement("select groupid,groupname,createuserid,members " +
            		"from social_allgroupinfos");
            rs = pstmt.executeQuery();
            while (rs.next()){
                final RongGroup rg = new RongGroup();
                final String groupid = rs.getString("groupid");
                final String groupname = rs.getString("groupname");
                final String createuserid = rs.getString("createuserid");
                final String members = rs.getString("members");
                // Rows with null or empty members produce no RongGroup at all.
                if(members!=null && !members.equals("")){
                    final String[] memberlist = members.split(",");
                    rg.groupid = groupid;
                    rg.groupname = groupname;
                    final String adminuserid = createuserid+"|"+UDID;
                    rg.adminuserid = adminuserid;
                    for(String mem:memberlist){
                        final String userid = mem+"|"+UDID;
                        rg.members.add(userid);
                    }
                    groups.add(rg);
                }
            }
        }catch (Exception e) {
            // An error part-way through still returns the groups already read.
            Log.error("server plugin getOldGroups exception, already got group count:{}, err:{}",groups.size(), e.getMessage());
        }finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
        
        long endTime = System.currentTimeMillis();
        Log.info("done server plugin getOldGroups, cost time:{}ms, group count:{}", endTime-startTime, groups.size());
        return groups;
    }

	@Override
	public void availableSession(ClientSession session, Presence presence) {
	    // 使用用户每一次上线的机会缓存用户推送 device_resource（缓存 7 天）
	    if (presence.getPriority() == 1) {
	        String deviceResource = presence.getElement().elementTextTrim("device");

            if (deviceResource != null && !deviceResource.isEmpty()) {
                DeviceResourcesCacheUtil.getInstance().put(presence.getFrom().toString(), deviceResource, 604800);
            }
        }
	}

	/**
	 * Nothing is removed here on logout, so a cached device entry stays until its cache lifetime
	 * runs out.
	 */
	@Override
	public void unavailableSession(ClientSession session, Presence presence) {
	}

	@Override
	public void presenceChanged(ClientSession session, Presence presence) {

	}

	@Override
	public void subscribedToPresence(JID subscriberJID, JID authorizerJID) {

	}

	@Override
	public void unsubscribedToPresence(JID unsubscriberJID, JID recipientJID) {
		// Writes the JID to standard output rather than to Log.
		System.out.println(unsubscriberJID);
	}
}
