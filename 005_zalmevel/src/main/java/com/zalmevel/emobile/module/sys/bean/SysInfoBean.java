/*
 * Collects runtime facts about this server for display: servlet container, version, JVM and OS
 * details, memory figures, database metadata and pool sizes, and Redis INFO values. getInstance
 * keeps one bean per ServletContext under the class name and sets the two fields that cannot
 * change while the process runs. refresh then overwrites the rest on every call and returns the
 * same bean, so callers chain getInstance(ctx).refresh(). A database or Redis failure is logged
 * and leaves a partial or empty map; it does not fail the refresh.
 */
package com.zalmevel.emobile.module.sys.bean;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.cache.CacheConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * 本服务的系统信息：保存在ServletContext中，每次refresh重新读取运行时、数据库及Redis信息
 */
public class SysInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private static Logger logger = LoggerFactory.getLogger(SysInfoBean.class);

	private static final String ATTRIBUTE_NAME = SysInfoBean.class.getName();

	/**
	 * Divisor for byte counts; the long division truncates, so a value just under 2 MB shows as
	 * 1MB.
	 */
	private static final long MB = 1024L * 1024L;

	private String applicationServer;

	private String serverVersion;

	private String javaVersion;

	private String systemVersion;

	private String homeDirectory;

	private Date startTime;

	private String jvmUsedMemory;

	private String jvmMaxMemory;

	private String physicalTotal;

	private String physicalFree;

	private Map<String, Object> dbInfo;

	private Map<String, Object> redisInfo;

	/**
	 * Static and synchronized, so two first calls at once cannot both find no attribute and store
	 * two different beans.
	 */
	public static synchronized SysInfoBean getInstance(ServletContext servletContext) {
		SysInfoBean bean = (SysInfoBean) servletContext.getAttribute(ATTRIBUTE_NAME);
		if (bean == null) {
			bean = new SysInfoBean();
			bean.applicationServer = servletContext.getServerInfo();
			// The JVM start time is fixed for the life of the process, so it is set only when the
			// bean is created.
			bean.startTime = new Date(ManagementFactory.getRuntimeMXBean().getStartTime());
			servletContext.setAttribute(ATTRIBUTE_NAME, bean);
		}
		return bean;
	}

	public SysInfoBean refresh() {
		serverVersion = BaseSettingUtils.getVersion();
		javaVersion = System.getProperty("java.version") + " " + System.getProperty("java.vendor");
		systemVersion = System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch");
		homeDirectory = System.getProperty("user.dir");
		Runtime runtime = Runtime.getRuntime();
		// Used heap is the allocated heap minus its free part: with totalMemory 536870912 and
		// freeMemory 209715200 bytes, 327155712 / 1048576 gives "312MB".
		jvmUsedMemory = (runtime.totalMemory() - runtime.freeMemory()) / MB + "MB";
		jvmMaxMemory = runtime.maxMemory() / MB + "MB";
		java.lang.management.OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		// Physical memory comes only from the com.sun extension of the MX bean; on a JVM without
		// it both fields keep their earlier value, which is null on a fresh bean.
		if (os instanceof com.sun.management.OperatingSystemMXBean) {
			physicalTotal = ((com.sun.management.OperatingSystemMXBean) os).getTotalMemorySize() / MB + "MB";
			physicalFree = ((com.sun.management.OperatingSystemMXBean) os).getFreeMemorySize() / MB + "MB";
		}
		// Both readers run on every refresh, so each refresh takes a pooled database connection
		// and makes one Redis call.
		dbInfo = readDbInfo();
		redisInfo = readRedisInfo();
		return this;
	}

	private Map<String, Object> readDbInfo() {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		DataSource dataSource = SpringApplicationContext.getBean(DataSource.class);
		// try-with-resources closes the connection, which returns it to the pool, even when
		// reading the metadata throws.
		try (Connection conn = dataSource.getConnection()) {
			DatabaseMetaData meta = conn.getMetaData();
			info.put("version", meta.getDatabaseProductName() + " " + meta.getDatabaseProductVersion());
			info.put("dbUrl", meta.getURL());
		} catch (Exception e) {
			logger.error("读取数据库信息失败：" + e.getMessage(), e);
		}
		// Pool sizes are read from the DataSource object and not from a connection, so they are
		// filled in even when getting a connection failed above.
		if (dataSource instanceof HikariDataSource) {
			info.put("maxCon", ((HikariDataSource) dataSource).getMaximumPoolSize());
			info.put("minCon", ((HikariDataSource) dataSource).getMinimumIdle());
		}
		return info;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> readRedisInfo() {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		try {
			// Looked up by bean name from CacheConfig; the generic cast cannot be checked at
			// runtime, hence the suppression.
			RedisTemplate<String, Object> template = (RedisTemplate<String, Object>) SpringApplicationContext
					.getBean(CacheConfig.EMOBILE_REDIS_TEMPLATE);
			// Runs the Redis INFO command on a connection that the template obtains and releases;
			// props holds the reply as key-value pairs.
			Properties props = template.execute((RedisCallback<Properties>) RedisConnection::info);
			// A null reply leaves the map empty; a key absent from INFO is stored as a null value,
			// which LinkedHashMap allows.
			if (props != null) {
				info.put("version", props.getProperty("redis_version"));
				info.put("used_memory", props.getProperty("used_memory_human"));
				info.put("maxmemory_human", props.getProperty("maxmemory_human"));
				info.put("total_system_memory_human", props.getProperty("total_system_memory_human"));
			}
		} catch (Exception e) {
			logger.error("读取Redis信息失败：" + e.getMessage(), e);
		}
		return info;
	}

	public String getApplicationServer() {
		return applicationServer;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	public String getJavaVersion() {
		return javaVersion;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public String getHomeDirectory() {
		return homeDirectory;
	}

	public Date getStartTime() {
		return startTime;
	}

	public String getJvmUsedMemory() {
		return jvmUsedMemory;
	}

	public String getJvmMaxMemory() {
		return jvmMaxMemory;
	}

	public String getPhysicalTotal() {
		return physicalTotal;
	}

	public String getPhysicalFree() {
		return physicalFree;
	}

	public Map<String, Object> getDbInfo() {
		return dbInfo;
	}

	public Map<String, Object> getRedisInfo() {
		return redisInfo;
	}
}
