/*
 * Binds the emobile.httpclient.* settings for connection pooling and an optional proxy. The pool
 * starts with a default object, so keys left unset keep their defaults. The proxy stays null
 * unless a proxy key is configured, which lets callers tell "no proxy" apart from a configured
 * one.
 */
package com.zalmevel.spring.boot.autoconfigure;

import java.time.Duration;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * HttpClient连接池及代理配置（emobile.httpclient.*）
 */
@ConfigurationProperties(prefix = "emobile.httpclient")
public class HttpClientProperties {

	private Pool pool = new Pool();

	/**
	 * Null when no proxy settings are given.
	 */
	private Proxy proxy;

	public Pool getPool() {
		return pool;
	}

	public void setPool(Pool pool) {
		this.pool = pool;
	}

	public Proxy getProxy() {
		return proxy;
	}

	public void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}

	public static class Pool {

		/**
		 * Default caps are 200 connections in total and 20 per route, so 10 routes can each be at
		 * the limit at the same time.
		 */
		private int maxTotal = 200;

		private int defaultMaxPerRoute = 20;

		/**
		 * Spring converts values such as 30s or 500ms into a Duration; a bare number is read as
		 * milliseconds.
		 */
		private Duration readTimeout = Duration.ofSeconds(30);

		/**
		 * The connect timeout and the pool-wait timeout both default to 10 seconds.
		 */
		private Duration connectionTimeout = Duration.ofSeconds(10);

		private Duration connectionRequestTimeout = Duration.ofSeconds(10);

		public int getMaxTotal() {
			return maxTotal;
		}

		public void setMaxTotal(int maxTotal) {
			this.maxTotal = maxTotal;
		}

		public int getDefaultMaxPerRoute() {
			return defaultMaxPerRoute;
		}

		public void setDefaultMaxPerRoute(int defaultMaxPerRoute) {
			this.defaultMaxPerRoute = defaultMaxPerRoute;
		}

		public Duration getReadTimeout() {
			return readTimeout;
		}

		public void setReadTimeout(Duration readTimeout) {
			this.readTimeout = readTimeout;
		}

		public Duration getConnectionTimeout() {
			return connectionTimeout;
		}

		public void setConnectionTimeout(Duration connectionTimeout) {
			this.connectionTimeout = connectionTimeout;
		}

		public Duration getConnectionRequestTimeout() {
			return connectionRequestTimeout;
		}

		public void setConnectionRequestTimeout(Duration connectionRequestTimeout) {
			this.connectionRequestTimeout = connectionRequestTimeout;
		}
	}

	public static class Proxy {

		/**
		 * HTTP unless set; SOCKS and DIRECT are the other values of java.net.Proxy.Type.
		 */
		private java.net.Proxy.Type type = java.net.Proxy.Type.HTTP;

		private String host;

		/**
		 * An Integer rather than an int, so an unset port stays null instead of becoming 0.
		 */
		private Integer port;

		/**
		 * Username and password are plain strings; nothing here checks that both are given
		 * together.
		 */
		private String username;

		private String password;

		public java.net.Proxy.Type getType() {
			return type;
		}

		public void setType(java.net.Proxy.Type type) {
			this.type = type;
		}

		public String getHost() {
			return host;
		}

		public void setHost(String host) {
			this.host = host;
		}

		public Integer getPort() {
			return port;
		}

		public void setPort(Integer port) {
			this.port = port;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}
}
