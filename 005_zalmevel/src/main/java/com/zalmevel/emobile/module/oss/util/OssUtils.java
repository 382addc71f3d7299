/*
 * Static entry point to storage: each public method looks up the service for a template id and
 * delegates to it. A service is built on first use and then cached for the life of the class,
 * keyed by template id. A template row changed after that is therefore not seen by the cached
 * service. generateDefaultExpiration supplies an expiry for generateUrl.
 */
package com.zalmevel.emobile.module.oss.util;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.module.oss.dao.OssTemplateDao;
import com.zalmevel.emobile.module.oss.entity.OssTemplateEntity;
import com.zalmevel.emobile.module.oss.service.impl.AbstractOssServiceImpl;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 云存储操作入口：按存储模板id取得（并缓存）该模板的存储服务实例
 */
public class OssUtils {

	/** 默认下载地址有效期：10分钟 */
	private static final long DEFAULT_EXPIRATION = 10 * 60 * 1000L;

	/**
	 * Shared by all threads; reads use the ConcurrentHashMap without a lock, and only creation is
	 * synchronized.
	 */
	private static final Map<String, AbstractOssServiceImpl> services = new ConcurrentHashMap<String, AbstractOssServiceImpl>();

	/**
	 * 模板对应的存储服务：模板的serviceName为存储服务的bean名称，每个模板新建一个实例并init
	 */
	private static AbstractOssServiceImpl getService(String templateId) throws Exception {
		// Fast path: a cached service is returned without taking the lock.
		AbstractOssServiceImpl service = services.get(templateId);
		if (service != null) {
			return service;
		}
		// Double-checked: a thread that waited on the lock finds the service the first thread
		// stored and does not build a second one.
		synchronized (services) {
			service = services.get(templateId);
			if (service == null) {
				// A missing template raises EMException and caches nothing, so the next call
				// queries the template again.
				OssTemplateEntity template = SpringApplicationContext.getBean(OssTemplateDao.class).queryObject(templateId);
				if (template == null) {
					throw new EMException("云存储模板不存在：" + templateId);
				}
				// The named bean is fetched only for its class. createBean then makes a fresh
				// autowired instance, so templates sharing a serviceName each get their own
				// instance and state.
				Class<?> serviceClass = SpringApplicationContext.getBean(template.getServiceName()).getClass();
				service = (AbstractOssServiceImpl) SpringApplicationContext.getApplicationContext()
						.getAutowireCapableBeanFactory().createBean(serviceClass);
				// init runs before put, so other threads never get an uninitialised service, and
				// if init throws nothing is cached; no extension map is passed here.
				service.init(template, null);
				services.put(templateId, service);
			}
		}
		return service;
	}

	public static String checkPointUpload(String templateId, String key, File file, SysBaseFileEntity baseFile) throws Throwable {
		return getService(templateId).checkPointUpload(key, file, baseFile);
	}

	public static void checkPointDownload(String templateId, String key, File file) throws Throwable {
		getService(templateId).checkPointDownload(key, file);
	}

	public static int delete(String templateId, String key) throws Exception {
		return getService(templateId).delete(key);
	}

	public static InputStream download(String templateId, String key, String fileName, String contentType) throws Exception {
		return getService(templateId).download(key, fileName, contentType);
	}

	public static Date generateDefaultExpiration() {
		// A call at time t milliseconds returns t + 600000, which is ten minutes later.
		return new Date(System.currentTimeMillis() + DEFAULT_EXPIRATION);
	}

	public static String generateUrl(String templateId, String key, String fileName, String contentType, Date expiration) throws Exception {
		return getService(templateId).generateUrl(key, fileName, contentType, expiration);
	}

	public static boolean supportGenerateUrl(String templateId) throws Exception {
		return getService(templateId).supportGenerateUrl();
	}
}
