/*
 * Models one address-mapping row: the kind of url it belongs to, an optional outsysId, how an
 * incoming request is matched (requestType with requestParam), and the target url, host, port and
 * encryption value, along with a priority. The static getSysUrlMappingDto turns a list of rows
 * into ordered maps with underscore keys for responses.
 */
package com.zalmevel.emobile.module.urlmapping.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 地址映射（表em_sys_url_mapping）：urlType 1 集成系统、2 移动端、3 PC端；requestType 1 地址前缀、2 IP、3 客户端类型
 */
public class SysUrlMappingEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private Integer urlType;

	private String outsysId;

	/**
	 * This code, listed in the class comment, tells which kind of value requestParam holds; for
	 * example, 2 marks an IP.
	 */
	private Integer requestType;

	private String requestParam;

	private String mappingUrl;

	private String mappingHost;

	/**
	 * The port is kept as a string, like the other mapping values, so no numeric range is
	 * enforced.
	 */
	private String mappingPort;

	private String mappingEncrypt;

	/**
	 * The value is copied into responses under the key priority, and nothing in this class orders
	 * rows by it.
	 */
	private Integer priority;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getUrlType() {
		return urlType;
	}

	public void setUrlType(Integer urlType) {
		this.urlType = urlType;
	}

	public String getOutsysId() {
		return outsysId;
	}

	public void setOutsysId(String outsysId) {
		this.outsysId = outsysId;
	}

	public Integer getRequestType() {
		return requestType;
	}

	public void setRequestType(Integer requestType) {
		this.requestType = requestType;
	}

	public String getRequestParam() {
		return requestParam;
	}

	public void setRequestParam(String requestParam) {
		this.requestParam = requestParam;
	}

	public String getMappingUrl() {
		return mappingUrl;
	}

	public void setMappingUrl(String mappingUrl) {
		this.mappingUrl = mappingUrl;
	}

	public String getMappingHost() {
		return mappingHost;
	}

	public void setMappingHost(String mappingHost) {
		this.mappingHost = mappingHost;
	}

	public String getMappingPort() {
		return mappingPort;
	}

	public void setMappingPort(String mappingPort) {
		this.mappingPort = mappingPort;
	}

	public String getMappingEncrypt() {
		return mappingEncrypt;
	}

	public void setMappingEncrypt(String mappingEncrypt) {
		this.mappingEncrypt = mappingEncrypt;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	/**
	 * 转为接口返回的数据（下划线字段名）
	 */
	public static List<Map<String, Object>> getSysUrlMappingDto(List<SysUrlMappingEntity> list) {
		// A null input returns an empty list rather than null, so callers can always iterate the
		// result.
		List<Map<String, Object>> reList = new ArrayList<Map<String, Object>>();
		if (list == null) {
			return reList;
		}
		for (SysUrlMappingEntity entity : list) {
			// LinkedHashMap keeps keys in insertion order, so the serialized output lists them
			// from id to priority. Each element of list must be non-null because its getters are
			// called directly.
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("id", entity.getId());
			map.put("url_type", entity.getUrlType());
			map.put("outsys_id", entity.getOutsysId());
			map.put("request_type", entity.getRequestType());
			map.put("request_param", entity.getRequestParam());
			map.put("mapping_url", entity.getMappingUrl());
			map.put("mapping_host", entity.getMappingHost());
			map.put("mapping_port", entity.getMappingPort());
			map.put("mapping_encrypt", entity.getMappingEncrypt());
			map.put("priority", entity.getPriority());
			reList.add(map);
		}
		return reList;
	}
}
