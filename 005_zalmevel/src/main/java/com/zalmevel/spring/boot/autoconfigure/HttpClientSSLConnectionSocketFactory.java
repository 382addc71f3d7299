/*
 * SSL counterpart of HttpClientConnectionSocketFactory. It uses the same shared check for a SOCKS
 * proxy. Without one, it clears this thread's SOCKS credentials and lets the parent create the socket.
 * The parent's connectSocket adds the TLS layer on top of the socket in either case.
 */
package com.zalmevel.spring.boot.autoconfigure;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 重写HttpClient的SSL连接创建.
 * <p>
 * 创建连接前，判断是否存在sockets代理.
 *
 */
public class HttpClientSSLConnectionSocketFactory extends SSLConnectionSocketFactory {
	private static Logger logger = LoggerFactory.getLogger(HttpClientSSLConnectionSocketFactory.class);

	/**
	 * Receives the TLS context and the default hostname verifier built in
	 * poolingClientConnectionManager.
	 */
	public HttpClientSSLConnectionSocketFactory(final SSLContext sslContext, final HostnameVerifier hostnameVerifier) {
		super(sslContext, hostnameVerifier);
	}

	@Override
	public Socket createSocket(final HttpContext context) throws IOException {

		Socket socket = HttpClientConnectionSocketFactory.customCreateSocket(context);

		/* HttpClient上下文中无代理设置，则使用直连方式，并将默认代理清理. */
		if (socket == null) {
			HttpClientAuthenticator.setForThread(null);
			return super.createSocket(context);
		}

		return socket;
	}

}
