/*
 * Static helpers that send GET and POST requests through one shared RestTemplate and read response
 * bodies as strings or Jackson trees. init must run before any request, because it sets the
 * template and the optional context that later calls read. The getStr, getInt and getBoolen
 * helpers read fields from parsed trees and fall back to defaults for missing or null values.
 */
package com.zalmevel.emobile.plugin.httpclient;

import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 基于连接池RestTemplate的http请求工具，由HttpClientAutoConfiguration初始化
 */
public class HttpClientUtils {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static RestTemplate restTemplate;

	private static HttpClientContext context;

	public static void init(RestTemplate template, HttpClientContext httpClientContext) {
		restTemplate = template;
		context = httpClientContext;
	}

	public static HttpClientContext getContext() {
		return context;
	}

	/**
	 * A new instance is returned on each call, so a caller may add headers without affecting
	 * anyone else.
	 */
	public static HttpHeaders getDefaultHeaders() {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
		return headers;
	}

	public static String get(String url) {
		return restTemplate.getForObject(url, String.class);
	}

	public static JsonNode getForJson(String url) throws Exception {
		return getForJson(url, null, null);
	}

	/**
	 * GET请求，params追加为查询参数，返回json
	 */
	public static JsonNode getForJson(String url, MultiValueMap<String, String> params, HttpHeaders headers) throws Exception {
		UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url);
		if (params != null) {
			// Parameters are encoded on their own builder before being merged, and build(true)
			// below treats the whole URI as already encoded, so nothing is encoded twice. This
			// means the url must already be encoded. Example: the value a b is sent as a%20b.
			builder.queryParams(UriComponentsBuilder.newInstance().queryParams(params).build().encode().getQueryParams());
		}
		String body = restTemplate.exchange(builder.build(true).toUri(), HttpMethod.GET,
				new HttpEntity<Object>(headers == null ? new HttpHeaders() : headers), String.class).getBody();
		// A null body returns null without calling the parser.
		return body == null ? null : MAPPER.readTree(body);
	}

	public static String post(String url, Object params) {
		return post(url, params, getDefaultHeaders());
	}

	/**
	 * POST请求，非字符串参数以json发送
	 */
	public static String post(String url, Object params, HttpHeaders headers) {
		return restTemplate.postForObject(url, new HttpEntity<Object>(params, headers), String.class);
	}

	public static JsonNode postForJson(String url, Object params, HttpHeaders headers) throws Exception {
		String body = post(url, params, headers);
		return body == null ? null : MAPPER.readTree(body);
	}

	public static String getStr(JsonNode json, String field) {
		if (json == null || !json.hasNonNull(field)) {
			return null;
		}
		JsonNode node = json.get(field);
		// Scalars come back as their text and objects or arrays as JSON: for {"a":5} the result is
		// 5, and for {"a":{"b":1}} it is {"b":1}.
		return node.isValueNode() ? node.asText() : node.toString();
	}

	public static int getInt(JsonNode json, String field) {
		// A missing or null field gives 0, and asInt also gives 0 for text that is not a number,
		// so "12" gives 12 but "x" gives 0.
		return json == null || !json.hasNonNull(field) ? 0 : json.get(field).asInt();
	}

	public static boolean getBoolen(JsonNode json, String field) {
		// The result is true only when the field is present, non-null and read as true by
		// asBoolean; every other case gives false.
		return json != null && json.hasNonNull(field) && json.get(field).asBoolean();
	}
}
