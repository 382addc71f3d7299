/*
 * Models the results of a system configuration check as a two-level tree. Each module has a key, a
 * description, an overall result and a list of Items, and each Item carries its own result,
 * message, consumingTime text and a DataMap of working values that Jackson leaves out of JSON.
 * Constants supplies the key strings for modules and their settings. DataMap is a string-keyed map
 * with a chainable put and typed reads.
 */
package com.zalmevel.emobile.module.sys.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 系统配置检测vo类
 */
public class SysCheckModuleVo implements Serializable {

	/**
	 * Kept fixed so Java-serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -4142923692252618694L;

	// 检测项
	private String key;
	// 检测描述
	private String desc;
	// 检测结果
	private Integer result;
	// 检测结果信息
	private String resultMsg;
	// 子项集合
	private List<Item> items;

	public SysCheckModuleVo() {
	}

	/**
	 * Sets only the descriptive parts and leaves result and resultMsg null. The next constructor
	 * sets a result and leaves desc and items null.
	 */
	public SysCheckModuleVo(String key, String desc, List<Item> items) {
		this.key = key;
		this.desc = desc;
		this.items = items;
	}

	public SysCheckModuleVo(String key, Integer result, String resultMsg) {
		this.key = key;
		this.result = result;
		this.resultMsg = resultMsg;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Integer getResult() {
		return result;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	/**
	 * One sub-item with the same key and result shape as its module. Each constructor fills either
	 * the description and data or the result, and leaves the rest null.
	 */
	public static class Item implements Serializable {

		private static final long serialVersionUID = -6334451233129241859L;

		private String key;
		private String desc;
		// 存放数据不参与序列化
		@JsonIgnore
		private DataMap data;
		private Integer result;
		private String resultMsg;
		/**
		 * Held as text; this class neither parses nor formats it.
		 */
		private String consumingTime;

		public Item() {
		}

		public Item(String key, String desc) {
			this.key = key;
			this.desc = desc;
		}

		public Item(String key, String desc, DataMap data) {
			this.key = key;
			this.desc = desc;
			this.data = data;
		}

		public Item(String key, Integer result, String resultMsg) {
			this.key = key;
			this.result = result;
			this.resultMsg = resultMsg;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public DataMap getData() {
			return data;
		}

		public void setData(DataMap data) {
			this.data = data;
		}

		public Integer getResult() {
			return result;
		}

		public void setResult(Integer result) {
			this.result = result;
		}

		public String getResultMsg() {
			return resultMsg;
		}

		public void setResultMsg(String resultMsg) {
			this.resultMsg = resultMsg;
		}

		public String getConsumingTime() {
			return consumingTime;
		}

		public void setConsumingTime(String consumingTime) {
			this.consumingTime = consumingTime;
		}

	}

	/**
	 * Holds the module keys (EM7, ECOLOGY, EMESSAGE and the provider keys) and the setting keys
	 * read under them. Several setting keys share the same text, such as every *_API_URL being
	 * "apiurl", so a setting is identified only together with its module key.
	 */
	public static class Constants {

		public static final String EM7 = "em7";

		public static final String EM7_OUTER_URL = "outerUrl";

		public static final String EM7_INNER_URL = "innerUrl";

		public static final String EM7_UPLOAD_PATH = "uploadPath";

		public static final String EM7_BACKUP_PATH = "backupPath";

		private static final String ECOLOGY_KEY = "ecology-";

		/**
		 * ECOLOGY is a format and ECOLOGY_PATTERN the regex that matches its output.
		 * String.format(ECOLOGY, 2) gives "ecology-2", which matches "ecology-\d+", so numbered
		 * entries can be found by pattern.
		 */
		public static final String ECOLOGY = ECOLOGY_KEY + "%d";

		public static final String ECOLOGY_PATTERN = ECOLOGY_KEY + "\\d+";

		public static final String ECOLOGY_URL = "url";

		public static final String ECOLOGY_APPURL = "appurl";

		public static final String ECOLOGY_PCURL = "pcurl";

		public static final String ECOLOGY_VERSION = "version";

		public static final String ECOLOGY_IS_CLUSTER = "iscluster";

		public static final String ECOLOGY_KEYS = "keys";

		public static final String ECOLOGY_EM_FILTER = "emfilter";

		public static final String ECOLOGY_SERVER_TIME = "servertime";

		public static final String ECOLOGY_EM7_INNER_URL = "em7innerurl";

		public static final String ECOLOGY_EM7_OUTER_URL = "em7outerurl";

		public static final String ECOLOGY_CORP_ID = "corpid";

		public static final String ECOLOGY_RSA_ENCRYPT = "rsaencrypt";

		public static final String ECOLOGY_ACCESS_TOKEN = "accesstoken";

		public static final String ECOLOGY_EM7_SCHEME = "em7scheme";

		public static final String ECOLOGY_ID = "id";

		public static final String EMESSAGE = "emessage";

		public static final String EMESSAGE_SERVER_API = "serverapi";

		public static final String EMESSAGE_SERVER_PUSH = "serverpush";

		public static final String EMESSAGE_APP_API = "appapi";

		public static final String EMESSAGE_APP_ENCRYPT = "appencrypt";

		public static final String EMESSAGE_APP_IP = "appip";

		public static final String EMESSAGE_APP_PORT = "appport";

		public static final String EMESSAGE_PC_API = "pcapi";

		public static final String EMESSAGE_PC_ENCRYPT = "pcencrypt";

		public static final String EMESSAGE_PC_IP = "pcip";

		public static final String EMESSAGE_PC_PORT = "pcport";

		public static final String WX = "wx";

		public static final String WX_API_URL = "apiurl";

		public static final String DD = "dd";

		public static final String DD_API_URL = "apiurl";

		public static final String JDYZJ = "jdyzj";

		public static final String JDYZJ_API_URL = "apiurl";

		public static final String JDYZJ_PRIVATE = "private";

		public static final String HFX = "hfx";

		public static final String HFX_API_URL = "apiurl";

		public static final String WL = "wl";

		public static final String WL_API_URL = "apiurl";

		public static final String MP = "mp";

		public static final String MP_API_URL = "apiurl";

		public static final String FS = "fs";

		public static final String FS_API_URL = "apiurl";

		public static final String DG = "dg";

		public static final String DG_API_URL = "apiurl";

		public static final String LX = "lx";

		public static final String LX_API_URL = "apiurl";

	}

	/**
	 * A HashMap whose put chains and whose get casts.
	 */
	public static class DataMap extends HashMap<String, Object> {

		private static final long serialVersionUID = -6152432922650249230L;

		/**
		 * Returns the map itself rather than the previous value, so calls chain: new
		 * DataMap().put("a", 1).put("b", 2). Code that expects Map.put to return the old value
		 * gets the map instead.
		 */
		@Override
		public SysCheckModuleVo.DataMap put(String key, Object value) {
			super.put(key, value);
			return this;
		}

		/**
		 * Overloads get(Object) rather than overriding it, so it is chosen only when the argument
		 * is typed as String. The cast is unchecked, so a wrong type fails as ClassCastException
		 * at the caller's assignment; for example, Integer n = map.get("a") fails when "a" holds a
		 * String.
		 */
		@SuppressWarnings("unchecked")
		public <T> T get(String key) {
			return (T) super.get(key);
		}

	}

}
