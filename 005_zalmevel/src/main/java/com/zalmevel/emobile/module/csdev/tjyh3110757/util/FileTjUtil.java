/*
 * Wraps the HTTP endpoints of the file encryption service, whose base address comes from the
 * emobile.tjyh.fileServiceUrl property. Each public method builds a URL under /tjyh/ or takes a
 * given path, then goes through call, which buffers the whole response in memory. callForText
 * turns that body into trimmed UTF-8 text. A non-200 status gives null rather than an exception,
 * while connection and I/O errors propagate to the caller.
 */
package com.zalmevel.emobile.module.csdev.tjyh3110757.util;

import com.zalmevel.emobile.common.util.PropertiesUtils;
import com.zalmevel.emobile.module.csdev.tjyh3110757.config.AuthUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.activation.DataHandler;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件加密服务接口（地址emobile.tjyh.fileServiceUrl）：上传文件、判断是否加密、取加密/解密后的文件、下载
 */
public class FileTjUtil {

	private static Logger logger = LoggerFactory.getLogger(FileTjUtil.class);

	private static String getServiceUrl() {
		return StringUtils.removeEnd(StringUtils.defaultString(PropertiesUtils.getProperty(AuthUtil.PROPERTIES, "emobile.tjyh.fileServiceUrl")), "/");
	}

	private static byte[] call(String method, String url, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		// Connecting waits up to 10 seconds and each read up to 60 seconds before a timeout
		// exception is thrown.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(60000);
		// A body makes the request send raw bytes. The body must be written before the response
		// code is read, because reading the code sends the request.
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			try (OutputStream os = conn.getOutputStream()) {
				os.write(body);
			}
		}
		try {
			if (conn.getResponseCode() != 200) {
				logger.error("加密服务请求失败：" + url + "，" + conn.getResponseCode());
				return null;
			}
			try (InputStream is = conn.getInputStream()) {
				return IOUtils.toByteArray(is);
			}
		} finally {
			// Runs after both the error return and the body read.
			conn.disconnect();
		}
	}

	private static String callForText(String method, String url, byte[] body) throws Exception {
		byte[] bytes = call(method, url, body);
		return bytes == null ? null : StringUtils.trimToNull(new String(bytes, StandardCharsets.UTF_8));
	}

	private static String enc(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * 上传文件到加密服务，返回文件地址
	 */
	public static String uploadFile(String fileName, DataHandler dataHandler) throws Exception {
		byte[] content;
		try (InputStream is = dataHandler.getInputStream()) {
			content = IOUtils.toByteArray(is);
		}
		return callForText("POST", getServiceUrl() + "/tjyh/upload?name=" + enc(fileName), content);
	}

	/**
	 * 文件类型：0加密文件，1普通文件
	 */
	public static Integer getFileType(String url) throws Exception {
		String type = callForText("GET", getServiceUrl() + "/tjyh/filetype?url=" + enc(url), null);
		// A non-numeric reply makes Integer.valueOf throw NumberFormatException, and an empty or
		// failed reply gives null.
		return type == null ? null : Integer.valueOf(type);
	}

	/**
	 * 解密文件，返回解密后文件的下载路径
	 */
	public static String getDecryptFile(String url) throws Exception {
		return callForText("GET", getServiceUrl() + "/tjyh/decrypt?url=" + enc(url), null);
	}

	/**
	 * 加密文件，返回加密后文件的下载路径
	 */
	public static String getEncryptFile(String url) throws Exception {
		return callForText("GET", getServiceUrl() + "/tjyh/encrypt?url=" + enc(url), null);
	}

	public static InputStream downloadFile(String path) throws Exception {
		// A path starting with "http", which also covers "https", is used as is. Any other path is
		// appended to the base, so "/f/a.pdf" becomes base + "/f/a.pdf".
		byte[] bytes = call("GET", path.startsWith("http") ? path : getServiceUrl() + path, null);
		return bytes == null ? null : new ByteArrayInputStream(bytes);
	}
}
