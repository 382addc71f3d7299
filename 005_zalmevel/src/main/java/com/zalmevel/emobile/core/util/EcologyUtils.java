/*
 * Talks to an external document system over HTTP. It builds query strings or JSON bodies, sends
 * them with HttpURLConnection, and turns JSON replies into R results, where code 0 means success.
 * Every call resolves its base address through getEcUrl, which falls back to a configured default
 * system and throws if no address is set. Preview, cloud-disk save and invoice recognition first
 * upload local files through uploadFileFromInterface, which records the local-to-remote link, and
 * then use the returned docid. Downloads come back as a SysBaseFileEntity whose bytes are held in
 * memory.
 */
package com.zalmevel.emobile.core.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.RegexUtil;
import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.module.integrate.entity.IntegrateOutsysInfoEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.service.SysFileEcRelateService;
import com.zalmevel.emobile.plugin.httpclient.HttpClientUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.web.multipart.MultipartFile;

/**
 * 外部文档系统（ec）的文件接口：上传、下载、预览、编辑、共享、删除、存云盘、发票识别。
 * 地址取自集成的外部系统（IntegrateOutsysInfoEntity），接口在其地址下的 /api/doc/*，返回JSON（code为0成功）。
 * 数字id或以/开头的路径为ec中的文件。
 */
public class EcologyUtils {

	private static Logger logger = LoggerFactory.getLogger(EcologyUtils.class);

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * 当前客户端访问ec的地址：PC（客户端类型1、4）优先用PC地址
	 */
	public static String getCurrentEcUrl(int clientType, IntegrateOutsysInfoEntity outSysInfo, HttpServletRequest request) throws Exception {
		// An empty result means no address; getEcUrl treats a blank address as not configured.
		if (outSysInfo == null) {
			return "";
		}
		String url = outSysInfo.getSysUrl();
		// Only client types 1 and 4 use the PC address, and only when it is set. Every other type,
		// including the 0 that getEcUrl passes, uses sysUrl. At most one trailing slash is
		// removed, so "host/ec/" becomes "host/ec".
		if ((clientType == 1 || clientType == 4) && StringUtils.isNotBlank(outSysInfo.getSysUrlPc())) {
			url = outSysInfo.getSysUrlPc();
		}
		url = StringUtils.defaultString(url);
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	/**
	 * 上传聊天/文件库文件到ec
	 */
	public static R uploadFile(SysBaseUserEntity baseUser, MultipartFile file, String ecid, boolean open, String from,
			String touserids, String togroupids) throws Exception {
		// The whole upload is read into memory before sending; try-with-resources closes the
		// stream.
		try (InputStream is = file.getInputStream()) {
			return doUpload(baseUser.getId(), file.getOriginalFilename(), IOUtils.toByteArray(is), ecid, open, from, touserids, togroupids, null);
		}
	}

	/**
	 * 上传本地文件（如群头像）到ec
	 */
	public static R uploadFile(SysBaseUserEntity baseUser, File file, HttpServletRequest request, String ecid, boolean open,
			String from, String touserids, String togroupids) throws Exception {
		return doUpload(baseUser.getId(), file.getName(), Files.readAllBytes(file.toPath()), ecid, open, from, touserids, togroupids, null);
	}

	/**
	 * 后台上传：tempFile为空时上传文件id为baseFileId的本地文件，成功后记录本地文件与ec文件的关联
	 */
	public static R uploadFileFromInterface(String baseUserId, String fileName, File tempFile, String ecid, boolean open,
			String from, String touserids, String togroupids, String baseFileId) throws Exception {
		// tempFile takes priority over baseFileId. baseFileId is still passed to doUpload, so the
		// file link is saved even when a tempFile is given.
		File file = tempFile;
		if (file == null && StringUtils.isNotBlank(baseFileId)) {
			SysBaseFileEntity baseFile = FileUtils.getFileInfo(baseFileId);
			if (baseFile == null || StringUtils.isBlank(baseFile.getPath()) || !new File(baseFile.getPath()).exists()) {
				// A missing record, a blank path and an absent file all return the same error as
				// having neither input.
				return ErrcodeUtil.getR(7028);
			}
			file = new File(baseFile.getPath());
		}
		if (file == null) {
			return ErrcodeUtil.getR(7028);
		}
		return doUpload(baseUserId, StringUtils.defaultIfBlank(fileName, file.getName()), Files.readAllBytes(file.toPath()), ecid,
				open, from, touserids, togroupids, baseFileId);
	}

	public static R uploadFileFromInterface(String baseUserId, String fileName, File tempFile, String ecid, boolean open,
			String from, String touserids, String togroupids) throws Exception {
		// Passing no baseFileId means no local-to-remote link is saved.
		return uploadFileFromInterface(baseUserId, fileName, tempFile, ecid, open, from, touserids, togroupids, null);
	}

	private static R doUpload(String userId, String fileName, byte[] content, String ecid, boolean open, String from,
			String touserids, String togroupids, String baseFileId) throws Exception {
		// LinkedHashMap keeps the query parameters in insertion order. Null values are sent as
		// empty strings by query.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userid", userId);
		params.put("filename", fileName);
		params.put("open", open ? "1" : "0");
		params.put("from", from);
		params.put("touserids", touserids);
		params.put("togroupids", togroupids);
		JsonNode json = readJson(request("POST", getEcUrl(ecid) + "/api/doc/upload" + query(params), content, "application/octet-stream"));
		// A reply without a numeric code counts as failure -1.
		if (json.path("code").asInt(-1) != 0) {
			return R.error(json.path("code").asInt(-1), json.path("msg").asText("上传文件到ec失败"));
		}
		// If the reply has no docid, asText gives "", and "" is returned as media_id on success.
		String docid = json.path("docid").asText();
		// The link is saved only after a successful upload, and under the uploading user's id.
		if (StringUtils.isNotBlank(baseFileId)) {
			SpringApplicationContext.getBean(SysFileEcRelateService.class).saveRelate(baseFileId, docid, userId);
		}
		return R.ok().put("media_id", docid);
	}

	/**
	 * 下载ec文件：数字id为文档id，以/开头的为ec中的路径；文件内容放在ossContent
	 */
	public static SysBaseFileEntity downloadFile(SysBaseUserEntity baseUser, String mediaId, HttpServletRequest request,
			String ecid, String groupid) throws Exception {
		String url;
		// A path starting with "/" is appended straight to the base address, so no user or group
		// parameters are sent for it.
		if (mediaId.startsWith("/")) {
			url = getEcUrl(ecid) + mediaId;
		} else {
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("docid", mediaId);
			params.put("userid", baseUser != null ? baseUser.getId() : "");
			params.put("groupid", groupid);
			url = getEcUrl(ecid) + "/api/doc/download" + query(params);
		}
		HttpURLConnection conn = request("GET", url, null, null);
		// Any status other than 200 logs, disconnects and returns null rather than throwing.
		if (conn.getResponseCode() != 200) {
			logger.error("下载ec文件失败：" + mediaId + "，" + conn.getResponseCode());
			conn.disconnect();
			return null;
		}
		byte[] content;
		try (InputStream is = conn.getInputStream()) {
			content = IOUtils.toByteArray(is);
		}
		SysBaseFileEntity baseFile = new SysBaseFileEntity();
		baseFile.setId(mediaId);
		// The name comes from Content-Disposition; without that header, mediaId is used as the
		// name.
		baseFile.setName(getFileName(conn.getHeaderField("Content-Disposition"), mediaId));
		baseFile.setContentType(conn.getContentType());
		baseFile.setSize((long) content.length);
		baseFile.setFileFrom(0);
		// Because the content is buffered in memory, ossContent can still be read after the
		// connection's stream has been closed.
		baseFile.setOssContent(new ByteArrayInputStream(content));
		return baseFile;
	}

	/**
	 * 下载ec文件，fileName不为空时作为文件名
	 */
	public static SysBaseFileEntity downloadFile(SysBaseUserEntity baseUser, String mediaId, String fileName, HttpServletRequest request,
			String ecid, String groupid) throws Exception {
		SysBaseFileEntity baseFile = downloadFile(baseUser, mediaId, request, ecid, groupid);
		// A blank fileName keeps the name found by the download.
		if (baseFile != null && StringUtils.isNotBlank(fileName)) {
			baseFile.setName(fileName);
		}
		return baseFile;
	}

	/**
	 * 调用ec接口时的校验信息：以外部系统的标识（sysUuid）作appid
	 */
	public static HttpHeaders getEcValidateHeader(IntegrateOutsysInfoEntity outSysInfo) {
		HttpHeaders headers = HttpClientUtils.getDefaultHeaders();
		// This method and getEcValidateParam give the same appid, one as a header and one as a
		// parameter. A null sysUuid becomes "".
		headers.set("appid", StringUtils.defaultString(outSysInfo.getSysUuid()));
		return headers;
	}

	public static Map<String, Object> getEcValidateParam(IntegrateOutsysInfoEntity outSysInfo) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appid", StringUtils.defaultString(outSysInfo.getSysUuid()));
		return params;
	}

	/**
	 * 预览地址：ecId为空时先把本地文件上传到ec
	 */
	public static R getPreviewFile(SysBaseFileEntity fileInfo, String ecId, Integer clientType, SysBaseUserEntity baseUser,
			HttpServletRequest request, String editOnline, String outsysid) throws Exception {
		// 数字id的文件本身就是外部系统的文档
		if (StringUtils.isBlank(ecId) && fileInfo != null && RegexUtil.isNumeric(fileInfo.getId())) {
			ecId = fileInfo.getId();
		}
		// For example, id "123" is numeric and is used as the ecId without an upload, while id
		// "a1b" is uploaded first. The upload sends open false, from "file" and no recipients, and
		// passes the file's own id, so it is found through FileUtils and linked.
		if (StringUtils.isBlank(ecId)) {
			R r = uploadFileFromInterface(baseUser.getId(), fileInfo.getName(), null, outsysid, false, "file", "", "", fileInfo.getId());
			if (r.getErrorCode() != 0) {
				return r;
			}
			ecId = String.valueOf(r.get("media_id"));
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("docid", ecId);
		params.put("userid", baseUser.getId());
		// A null clientType is sent as an empty parameter.
		params.put("clienttype", clientType == null ? "" : String.valueOf(clientType));
		params.put("edit", editOnline);
		return toR(readJson(request("GET", getEcUrl(outsysid) + "/api/doc/preview" + query(params), null, null)), "url");
	}

	public static R getEditFile(String ecFileId, Integer clientType, SysBaseUserEntity baseUser, HttpServletRequest request) throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("docid", ecFileId);
		params.put("userid", baseUser.getId());
		params.put("clienttype", clientType == null ? "" : String.valueOf(clientType));
		// getEcUrl(null) always uses the configured default system, never a chosen one.
		return toR(readJson(request("GET", getEcUrl(null) + "/api/doc/edit" + query(params), null, null)), "url");
	}

	public static R shareFile(SysBaseUserEntity baseUser, List<String> docids, String groupid, String touserids, String togroupids,
			String ecid) throws Exception {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("userid", baseUser.getId());
		body.put("docids", docids);
		body.put("groupid", groupid);
		body.put("touserids", touserids);
		body.put("togroupids", togroupids);
		// docids is written as a JSON array. toR is called without field names, so a success
		// carries no data from the reply.
		return toR(readJson(request("POST", getEcUrl(ecid) + "/api/doc/share", MAPPER.writeValueAsBytes(body), "application/json")));
	}

	public static R doDeleteFile(String docid, String userid, HttpServletRequest request) throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("docid", docid);
		params.put("userid", userid);
		// Passing an empty body rather than null turns on output, so the POST is sent with no
		// content and no Content-Type.
		return toR(readJson(request("POST", getEcUrl(null) + "/api/doc/delete" + query(params), new byte[0], null)));
	}

	/**
	 * 本地文件存到ec云盘：先上传再存云盘
	 */
	public static R saveFileToCloudDisk(SysBaseUserEntity baseUser, String tenantId, SysBaseFileEntity fileInfo, String ecId,
			String outsysId) throws Exception {
		if (StringUtils.isBlank(ecId)) {
			R r = uploadFileFromInterface(baseUser.getId(), fileInfo.getName(), null, outsysId, false, "file", "", "", fileInfo.getId());
			if (r.getErrorCode() != 0) {
				return r;
			}
			ecId = String.valueOf(r.get("media_id"));
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("docid", ecId);
		params.put("userid", baseUser.getId());
		params.put("tenantid", tenantId);
		// tenantId goes out as a query parameter; a null tenantId becomes an empty value.
		return toR(readJson(request("POST", getEcUrl(outsysId) + "/api/doc/clouddisk" + query(params), new byte[0], null)));
	}

	/**
	 * 发票识别：本地文件先上传到ec，再与ec文件id、url一并识别
	 */
	public static R checkbillFile(List<SysBaseFileEntity> emFileList, List<String> oaFileIdList, String url, SysBaseUserEntity baseUser,
			Integer clientType, HttpServletRequest request) throws Exception {
		// Copying keeps the caller's list unchanged. The resulting ids are the ec ids first, then
		// the uploaded ones in list order.
		List<String> docids = new ArrayList<String>(oaFileIdList);
		for (SysBaseFileEntity file : emFileList) {
			R r = uploadFileFromInterface(baseUser.getId(), file.getName(), null, null, false, "file", "", "", file.getId());
			// The first failed upload stops the loop and returns its error. Files uploaded before
			// it stay in ec.
			if (r.getErrorCode() != 0) {
				return r;
			}
			docids.add(String.valueOf(r.get("media_id")));
		}
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("userid", baseUser.getId());
		body.put("docids", docids);
		body.put("url", url);
		body.put("clienttype", clientType);
		// On success, only the reply's "bills" field is copied into the result.
		return toR(readJson(request("POST", getEcUrl(null) + "/api/doc/checkbill", MAPPER.writeValueAsBytes(body), "application/json")), "bills");
	}

	/**
	 * ecid对应的外部系统地址，ecid为空时用另存ec文档的系统（emobile.createECDocEcid）
	 */
	private static String getEcUrl(String ecid) throws Exception {
		// A blank ecid falls back to the configured default. If that is also blank,
		// IntegrateCacheUtil's lookup without an id is used.
		if (StringUtils.isBlank(ecid)) {
			ecid = BaseSettingUtils.getCreateECDocEcid();
		}
		IntegrateOutsysInfoEntity outSysInfo = StringUtils.isBlank(ecid) ? IntegrateCacheUtil.getIntegrateOutsysInfoCache(true)
				: IntegrateCacheUtil.getIntegrateOutsysInfoCache(ecid, true);
		// Passing client type 0 means this always picks sysUrl, never the PC address.
		String url = getCurrentEcUrl(0, outSysInfo, null);
		if (StringUtils.isBlank(url)) {
			throw new IllegalStateException("未配置外部文档系统地址：" + ecid);
		}
		return url;
	}

	/**
	 * Keys are appended as they are; values are UTF-8 URL-encoded. Example: docid "5" and userid
	 * null give "?docid=5&userid=". An empty map gives "".
	 */
	private static String query(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(sb.length() == 0 ? "?" : "&").append(e.getKey()).append("=")
					.append(URLEncoder.encode(StringUtils.defaultString(e.getValue()), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * Timeouts are 10 s to connect and 60 s to read. Nothing is read here; the caller must read
	 * the reply and disconnect. A null body sends no content.
	 */
	private static HttpURLConnection request(String method, String url, byte[] body, String contentType) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(60000);
		if (body != null) {
			conn.setDoOutput(true);
			if (contentType != null) {
				conn.setRequestProperty("Content-Type", contentType);
			}
			try (OutputStream os = conn.getOutputStream()) {
				os.write(body);
			}
		}
		return conn;
	}

	private static JsonNode readJson(HttpURLConnection conn) throws Exception {
		try {
			// For status 400 and above, the error stream is read so the server's JSON code and msg
			// reach toR. When there is no stream, the HTTP status is used as the code, so a 502
			// with an empty body becomes code 502.
			InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (is == null) {
				return MAPPER.createObjectNode().put("code", conn.getResponseCode());
			}
			try {
				return MAPPER.readTree(is);
			} finally {
				is.close();
			}
		} finally {
			// The connection is always disconnected after the reply is read, even when parsing
			// fails.
			conn.disconnect();
		}
	}

	private static R toR(JsonNode json, String... fields) {
		// A missing or non-numeric code becomes -1 and is treated as an error.
		int code = json.path("code").asInt(-1);
		if (code != 0) {
			return R.error(code, json.path("msg").asText("ec接口调用失败"));
		}
		R r = R.ok();
		for (String field : fields) {
			if (json.has(field)) {
				// Only fields present in the reply are copied, converted into plain Java maps,
				// lists and values.
				r.put(field, MAPPER.convertValue(json.get(field), Object.class));
			}
		}
		return r;
	}

	private static String getFileName(String disposition, String defaultName) throws Exception {
		if (StringUtils.isNotBlank(disposition)) {
			// The UTF-8 form is checked first; 17 is the length of "filename*=UTF-8''". Everything
			// after it is taken, so "attachment; filename*=UTF-8''a%20b.pdf" gives "a b.pdf".
			int i = disposition.indexOf("filename*=UTF-8''");
			if (i > -1) {
				return URLDecoder.decode(disposition.substring(i + 17), "UTF-8");
			}
			i = disposition.indexOf("filename=");
			if (i > -1) {
				// 9 is the length of "filename=". Quotes are removed before decoding, and
				// URLDecoder also turns "+" into a space.
				return URLDecoder.decode(disposition.substring(i + 9).replace("\"", ""), "UTF-8");
			}
		}
		return defaultName;
	}
}
