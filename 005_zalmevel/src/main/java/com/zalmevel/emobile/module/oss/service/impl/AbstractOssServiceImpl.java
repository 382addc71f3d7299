/*
 * Base for storage services. OssUtils creates one instance per template, calls init once with that
 * template, then sends delete, upload, download and URL calls to it. Subclasses keep their
 * per-template state in ossTemplate and mergedSetting. getSetting is a helper that turns the
 * template's JSON setting into a map. The stream download throws by default, so only subclasses
 * that override it can stream.
 */
package com.zalmevel.emobile.module.oss.service.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.module.oss.entity.OssTemplateEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 云存储服务基类：每个存储模板一个实例，init后按模板设置读写
 */
public abstract class AbstractOssServiceImpl {

	/**
	 * The base class never assigns this field; subclasses are expected to set it in init.
	 */
	protected OssTemplateEntity ossTemplate;

	/** 模板设置与扩展设置合并后的设置 */
	protected Map<String, Object> mergedSetting = new HashMap<String, Object>();

	/**
	 * 模板的存储设置（JSON对象）转为Map
	 */
	protected Map<String, String> getSetting(OssTemplateEntity ossTemplate) throws Exception {
		// A missing template or a blank setting gives null rather than an empty map, so callers
		// must check for null.
		if (ossTemplate == null || StringUtils.isBlank(ossTemplate.getSetting())) {
			return null;
		}
		// The target type is a map of String to String, so a nested JSON object or array as a
		// value makes readValue throw.
		return new ObjectMapper().readValue(ossTemplate.getSetting(), new TypeReference<Map<String, String>>() {});
	}

	public abstract void init(OssTemplateEntity ossTemplate, Map<String, Object> extension) throws Exception;

	/**
	 * 删除文件，成功返回1
	 */
	public abstract int delete(String key) throws Exception;

	/**
	 * 上传文件，返回存储服务给的文件id（无则null）
	 */
	public abstract String upload(String key, File file) throws Exception;

	/**
	 * The resumable variants declare Throwable, and OssUtils passes that on, so their callers must
	 * catch Throwable.
	 */
	public abstract String checkPointUpload(String key, File file, SysBaseFileEntity baseFile) throws Throwable;

	public abstract void download(String key, File file) throws Exception;

	public abstract void checkPointDownload(String key, File file) throws Throwable;

	/**
	 * 以流的方式读取文件；不支持的存储抛UnsupportedOperationException，调用方改为下载到文件
	 */
	public InputStream download(String key, String fileName, String contentType) throws Exception {
		throw new UnsupportedOperationException();
	}

	public abstract String generateUrl(String key, String fileName, String contentType, Date expiration) throws Exception;

	public abstract boolean supportGenerateUrl() throws Exception;
}
