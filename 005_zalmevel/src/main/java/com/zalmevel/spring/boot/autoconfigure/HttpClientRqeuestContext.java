/*
 * Thread-local holder for one proxy per thread. setProxy stores it. The getter matching the
 * proxy's type returns it and removes it, so each stored proxy serves one use. The getter for the
 * other type returns null and leaves the entry in place.
 */
package com.zalmevel.spring.boot.autoconfigure;

import java.net.Proxy;

/**
 * 代理上下文.
 *
 */
public class HttpClientRqeuestContext {
	/**
	 * 用于保存代理接入点.
	 */
	private static ThreadLocal<HttpClientProperties.Proxy> proxyThreadLocal = new ThreadLocal<>();

	/**
	 * 获取HTTP代理.
	 * <p>
	 * 如果存在代理，则从上下文中删除<br>
	 * <b>注意：代理只能用一次</b>
	 *
	 * @return 返回代理，如果不存在HTTP代理，则返回空.
	 */
	public static HttpClientProperties.Proxy getHttpProxy() {
		HttpClientProperties.Proxy proxy = proxyThreadLocal.get();
		// For example, after setProxy with a SOCKS proxy, getHttpProxy returns null and keeps the
		// entry, and a later getSocksProxy returns it and clears it.
		if (proxy != null && proxy.getType() == Proxy.Type.HTTP) {
			proxyThreadLocal.remove();
			return proxy;
		}
		return null;
	}

	/**
	 * 获取Socks代理.
	 * <p>
	 * 如果存在代理，则从上下文中删除<br>
	 * <b>注意：代理只能用一次</b>
	 *
	 * @return 返回代理，如果不存在SOCKS代理，则返回空.
	 */
	public static HttpClientProperties.Proxy getSocksProxy() {
		HttpClientProperties.Proxy proxy = proxyThreadLocal.get();
		if (proxy != null && proxy.getType() == Proxy.Type.SOCKS) {
			proxyThreadLocal.remove();
			return proxy;
		}
		return null;
	}

	/**
	 * 设置代理.
	 *
	 * @param proxy
	 *            代理.
	 */
	public static void setProxy(HttpClientProperties.Proxy proxy) {
		// A second call before the first proxy is consumed replaces it. Passing null makes both
		// getters return null.
		proxyThreadLocal.set(proxy);
	}

}
