/*
 * Plain-socket factory for HttpClient. Before each connection it takes a SOCKS proxy from the
 * thread-local context. If one is present, it returns an unconnected socket routed through that
 * proxy; otherwise it falls back to a direct socket. customCreateSocket is shared with the SSL
 * factory, so both schemes follow the same rule.
 */
package com.zalmevel.spring.boot.autoconfigure;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 重写HttpClient的连接创建.
 * <p>
 * 创建连接前，判断是否存在sockets代理.
 *
 */
public class HttpClientConnectionSocketFactory extends PlainConnectionSocketFactory {
	private static Logger logger = LoggerFactory.getLogger(HttpClientConnectionSocketFactory.class);

	@Override
	public Socket createSocket(final HttpContext context) throws IOException {

		Socket socket = customCreateSocket(context);

		/* HttpClient上下文中无代理设置，则使用直连方式，并将默认代理清理. */
		if (socket == null) {
			// Clears only this thread's SOCKS credentials; other threads keep theirs.
			HttpClientAuthenticator.setForThread(null);
			return super.createSocket(context);
		}

		return socket;
	}

	/**
	 * 抽取HttpClientConnectionSocketFactory和HttpClientSSLConnectionSocketFactory共同的方法，用于创建socket.
	 *
	 * @param context
	 * @return 返回null，则表示无socks代理.
	 */
	static Socket customCreateSocket(final HttpContext context) {
		/* 从Http上下文中获取SOCKS代理. */
		HttpClientProperties.Proxy proxy = HttpClientRqeuestContext.getSocksProxy();

		/* SOCKS代理不为空，则使用socks方式实现连接. */
		if (proxy != null) {
			String host = proxy.getHost();
			Integer port = proxy.getPort();
			// A proxy with a blank host, a null port or a negative port is ignored and the method
			// returns null. getSocksProxy has already removed that entry from the thread-local, so
			// later calls will not see it either.
			if (StringUtils.isNotBlank(host) && port != null && port > -1) {
				String username = proxy.getUsername();
				String password = proxy.getPassword();
				if (StringUtils.isNotBlank(username) && StringUtils.isNotBlank(password)) {
					// Credentials are kept for this thread, where the SOCKS implementation asks the
					// default Authenticator for them. When username or password is blank, they are
					// cleared so that earlier credentials are not sent to this proxy.
					HttpClientAuthenticator.setForThread(new HttpClientAuthenticator(username, password));
				} else {
					HttpClientAuthenticator.setForThread(null);
				}

				logger.info("SOCKS Proxy: [host: {}, port: {}]", proxy.getHost(), proxy.getPort());

				InetSocketAddress socksaddr = new InetSocketAddress(host, port);
				// The socket is returned unconnected; connectSocket then connects it to the target
				// through the proxy. InetSocketAddress resolves the host here and rejects ports
				// above 65535.
				return new Socket(new Proxy(Proxy.Type.SOCKS, socksaddr));
			}
		}

		return null;
	}

}
