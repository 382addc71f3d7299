/*
 * Issues a login token for a user and creates the account when it is missing. getTokenObj first
 * tries the token held by TokenCacheUtilMgr, then the stored password, and otherwise generates a
 * new value. Whatever it settles on is cached and written back as the user's password, so the two
 * stay in step. The same call also syncs the user's email, name and turnover flag.
 */
package org.jivesoftware.openfire.plugin.util;

import com.zalmevel.util.server2server.Server2ServerUtil;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.openfire.auth.AuthFactory;
import org.jivesoftware.openfire.auth.ConnectionException;
import org.jivesoftware.openfire.auth.InternalUnauthenticatedException;
import org.jivesoftware.openfire.user.User;
import org.jivesoftware.openfire.user.UserManager;
import org.jivesoftware.openfire.user.UserNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenCacheUtil {
	private static final Logger Log = LoggerFactory.getLogger(TokenCacheUtil.class);
	private static final UserManager userManager;
	private static Map<String,String> tokensMap;
	static{
		userManager = UserManager.getInstance();
		tokensMap = new HashMap<String,String>();
    }	

	public static String getTokenObj(String username,String name,String url){
		// Usernames are lowercased so cache keys and account lookups use one form. A null or empty
		// username returns "" instead of a token.
		if(username!=null&&!username.isEmpty()){
			username = username.toLowerCase();
		}else{
			Log.warn("getToken username is null. name = {},url ={} ",name,url);
			return "";
		}
		String token = null;
		try{
			// A cache failure is only logged. token stays null, and checkPassword below treats it
			// as unusable.
			token = TokenCacheUtilMgr.getInstance().get(username);
		}catch(Exception e){
			Log.error("getToken from cache error : {} ",e.getMessage());
		}
		try {
			User user = userManager.getUser(username);
			// A cached token that fails the format check is replaced by the stored password if
			// that passes. Otherwise a value from PasswordUtil.genRandomNum(24) is saved as the
			// new password.
			if(!checkPassword(token)){
				try{
					token = AuthFactory.getPassword(username);
					if(!checkPassword(token)){
						token = PasswordUtil.genRandomNum(24);
						AuthFactory.setPassword(username, token);
					}
					TokenCacheUtilMgr.getInstance().put(username, token);
				}catch(Exception e){
					// If reading or saving the password throws, a fresh value is still generated
					// and cached, even when setPassword fails again.
					token = PasswordUtil.genRandomNum(24);
					try {
						AuthFactory.setPassword(username, token);
					} catch (ConnectionException e1) {
						Log.error("getTokenObj,ConnectionException,username={},error={}",username,e1.getMessage());
					} catch (InternalUnauthenticatedException e1) {
						Log.error("getTokenObj,InternalUnauthenticatedException,username={},error={}",username,e1.getMessage());
					}
					TokenCacheUtilMgr.getInstance().put(username, token);
				}
			}
			// The supplied values win: a non-empty url replaces the email, and name replaces the
			// stored name.
			if(url!=null&&!url.isEmpty()&&!url.equals(user.getEmail())){
				user.setEmail(url);
			}
			if(!user.getName().equals(name)){
				user.setName(name);
			}
			if(user.isIsTurnover()){
				user.setIsTurnover(false);
			}
		}catch(UnsupportedOperationException e){
			Log.error("getTokenObj,UnsupportedOperationException,username={},error={}",username,e.getMessage());
		}catch (UserNotFoundException e) {
			Log.info("user not found,now create user and return token,username={}",username);
			token = PasswordUtil.genRandomNum(24);
			try {
				User user = userManager.createUser(username, token, name, url);
				TokenCacheUtilMgr.getInstance().put(username, token);
				token = AuthFactory.getPassword(username);
				AuthFactory.setPassword(username, token);
				//创建用户的时候,查询用户是否在当前服务器，如果不再。去查询数据库是否存在有没有其他服务器地址
				if(!Server2ServerUtil.isUserCurrent(username)){
					String serverUrl = Server2ServerUtil.getServerUrl(username);
					if(serverUrl!=null&&!serverUrl.isEmpty()){
						user.setIsExternal(true);
						user.setServerUrl(serverUrl);
					}else{
						user.setIsExternal(false);
					}
				}else{
					user.setIsExternal(false);
				}
			} catch (Exception e1) {
				// Any failure while creating the user makes the method return "".
				Log.error("getToken refresh user failed:name={},username={},error:{}",new Object[] {name,username,e1.getMessage()});
				return "";
			}
		}
		try{
			// Every path that reaches this point writes the returned token as the password again.
			// A failure here is only logged, and the token is still returned.
			AuthFactory.setPassword(username, token);
		}catch(Exception e){
			Log.error("getToken ,error :{} ",e.getMessage());
		}
		return token;
	}
	public static void main(String[] args) {
		System.out.println(checkPassword("aaaaa2222aaaa333333a"));
	}
	private static boolean checkPassword(String password){
		// A candidate is usable only at exactly 24 characters, all lowercase letters or digits.
		// For example, "aaaaa2222aaaa333333a" has 20 characters and fails, so main prints false.
		if(password==null||password.length()!=24){
			return false;
		}
		String reg = "[a-z0-9]+";
		return password.matches(reg);
	}
	
}
