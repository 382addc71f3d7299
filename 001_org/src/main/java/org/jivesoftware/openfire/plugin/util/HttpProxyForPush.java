/*
 * Holds the HTTP proxy settings used for push in a single lazily created instance backed by
 * conf/httpProxy.properties under the server home directory. The constructor reads the file once
 * through loadHttpProxyProperties to fill the fields. Each setter then updates its field and
 * rewrites only that key in the file through setPropertyToFile, so memory and disk stay in step
 * without a reload. Getters return only the in-memory values, so hand edits to the file after the
 * first getInstance call are not seen until setInstance replaces the instance.
 */
package org.jivesoftware.openfire.plugin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.jivesoftware.util.JiveGlobals;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 简单实现的http代理支持
 * 该类维护可更新的properties文件
 */
public class HttpProxyForPush {
	private static final Logger Log = LoggerFactory.getLogger(HttpProxyForPush.class);
	/**
	 * Created on the first getInstance call. setInstance can replace it or set it to null, and the
	 * next getInstance then reads the file again.
	 */
	private static HttpProxyForPush instance=null;
	/**
	 * 是否使用代理
	 */
	private boolean userProxy=false;
	/**
	 * Proxy host
	 */
	private String proxyHost;
	/**
	 * Proxy port
	 */
	private int proxyPort=0;
	/**
	 * 是否需要认证证书
	 */
	private boolean propxyNeedAuth=false;
	/**
	 *代理证书用户名
	 */
	private String proxyUsername;
	/**
	 * 代理证书密码
	 */
	private String proxyPassword;
	/**
	 * 构造方法
	 */
	private HttpProxyForPush(){
		// When the file is absent or unreadable, every field keeps its default of false, 0 or
		// null.
		loadHttpProxyProperties();
	}
	/**
	 * 读取http代理信息
	 */
	private void loadHttpProxyProperties() {
		
		// This is the same path that setPropertyToFile builds, and the two must stay identical or
		// reads and writes would hit different files.
		String filePath=JiveGlobals.getHomeDirectory() + File.separator + "conf" + File.separator
                 +"httpProxy.properties";
		File file=new File(filePath);
		if(!file.exists()){
			Log.warn("loadHttpProxyProperties .file :{} is not exist .",filePath);
			return;
		}
		InputStream is=null;
		Properties properties=new Properties();
		try {
			is=new FileInputStream(file);
			properties.load(is);
			// Boolean.valueOf yields true only for a case-insensitive "true"; a missing key gives
			// null and so false.
			userProxy=Boolean.valueOf(properties.getProperty("userProxy"));
			proxyHost=properties.getProperty("proxyHost");
			String post=properties.getProperty("proxyPort");
			// A missing or non-numeric proxyPort is logged and leaves proxyPort at its default,
			// while the fields after this line are still loaded.
			try {
				proxyPort=Integer.parseInt(post);
			} catch (NumberFormatException e) {
				Log.error("loadHttpProxyProperties .proxyPort:{} is invalid", post);
			}
			propxyNeedAuth= Boolean.valueOf(properties.getProperty("propxyNeedAuth"));
			proxyUsername=properties.getProperty("proxyUsername");
			proxyPassword=properties.getProperty("proxyPassword");
			// The password is logged as a fixed mask rather than its value.
			Log.info("userProxy:{},userHost:{},prot:{},needAuth:{},username:{},password:{}",
					userProxy,proxyHost,proxyPort,propxyNeedAuth,proxyUsername,"******");
		} catch (Exception e) {
			Log.error("loadHttpProxyProperties .error:{}", e.getMessage());
		}finally {
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
	}
	/**
	 * 将单个属性写入代理配置文件，文件不存在时先创建
	 * @param name 属性名
	 * @param value 属性值
	 */
	private void setPropertyToFile(String name, String value) {
		String filePath=JiveGlobals.getHomeDirectory() + File.separator + "conf" + File.separator
	                 +"httpProxy.properties";
		File file=new File(filePath);
		// A missing file is created empty so the load below succeeds. If creation fails, the
		// method returns and nothing is written.
		if(!file.exists()){
			Log.warn("setPropertyToFile .file :{} is not exist . not createNowFile",filePath);
			try {
				file.createNewFile();
			} catch (IOException e) { 
				Log.error("createNewFileERROR:filePath:{},error:{}",filePath,e.getMessage());
				return;
			}
		}
		FileOutputStream oFile=null;
		InputStream is=null;
		Properties properties=new Properties();
		try {
			is=new FileInputStream(filePath);
			properties.load(is);
			// The input is closed before the output stream opens and truncates the same path. The
			// whole merged set of keys is then written back, so other keys survive: a file holding
			// proxyHost and proxyPort still holds proxyHost after setProxyPort(8080), now with
			// proxyPort=8080.
			is.close();
			// Properties rejects a null value by throwing, and the catch only logs it, while the
			// caller has already assigned the field.
			properties.setProperty(name, value);
			oFile=new FileOutputStream(filePath);
			properties.store(oFile, null);
		} catch (Exception e) {
			Log.error("setPropertyToFile .error:{}", e.getMessage());
		}finally {
			if(oFile!=null){
				try {
					oFile.close();
				} catch (IOException e) {}
			}
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
	}
	/**
	 * 获取属性文件并读取信息
	 * @return
	 */
	public static HttpProxyForPush getInstance(){
		if(instance==null){
			instance=new HttpProxyForPush();
		}
		return instance;
	}
	public boolean isUserProxy() {
		return userProxy;
	}
	public void setUserProxy(boolean userProxy) {
		this.userProxy = userProxy;
		// Each setter changes memory first and then persists. A failed write is only logged, so
		// the field and the file can then differ.
		setPropertyToFile("userProxy", String.valueOf(userProxy));
	}
	public String getProxyHost() {
		return proxyHost;
	}
	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
		setPropertyToFile("proxyHost", proxyHost);
	}
	public int getProxyPort() {
		return proxyPort;
	}
	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
		setPropertyToFile("proxyPort", String.valueOf(proxyPort));
	}
	public boolean isPropxyNeedAuth() {
		return propxyNeedAuth;
	}
	public void setPropxyNeedAuth(boolean propxyNeedAuth) {
		this.propxyNeedAuth = propxyNeedAuth;
		setPropertyToFile("propxyNeedAuth", String.valueOf(propxyNeedAuth));
	}
	public String getProxyUsername() {
		return proxyUsername;
	}
	public void setProxyUsername(String proxyUsername) {
		this.proxyUsername = proxyUsername;
		setPropertyToFile("proxyUsername", proxyUsername);
	}
	public String getProxyPassword() {
		return proxyPassword;
	}
	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
		setPropertyToFile("proxyPassword", proxyPassword);
	}
	public static void setInstance(HttpProxyForPush instance) {
		HttpProxyForPush.instance = instance;
	}
}
