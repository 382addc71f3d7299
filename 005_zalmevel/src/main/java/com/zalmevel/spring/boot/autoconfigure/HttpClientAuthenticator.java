/*
 * Supplies SOCKS proxy credentials per thread. setForThread stores an instance in a ThreadLocal
 * and installs PER_THREAD as the JVM-wide default Authenticator. On each request, PER_THREAD looks
 * up the calling thread's instance and answers with its credentials.
 */
package com.zalmevel.spring.boot.autoconfigure;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * SOCKS代理的用户名密码验证
 */
public class HttpClientAuthenticator extends Authenticator {

	/**
	 * 各线程自己的验证：默认Authenticator是JVM全局的，SOCKS握手在建连的线程上取用户名密码
	 */
	private static final ThreadLocal<HttpClientAuthenticator> THREAD_AUTHENTICATOR = new ThreadLocal<>();

	private static final Authenticator PER_THREAD = new Authenticator() {
		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			HttpClientAuthenticator authenticator = THREAD_AUTHENTICATOR.get();
			// A thread that never called setForThread, or set null, gets no credentials.
			return authenticator == null ? null : authenticator.getPasswordAuthentication();
		}
	};

	private final String user;

	private final String password;

	public HttpClientAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/**
	 * 本线程此后的SOCKS连接使用的验证，null为不验证；不影响其他线程
	 */
	public static void setForThread(HttpClientAuthenticator authenticator) {
		THREAD_AUTHENTICATOR.set(authenticator);
		// Every call reinstalls the same constant as the default. This also replaces any other
		// default Authenticator set elsewhere in the JVM.
		Authenticator.setDefault(PER_THREAD);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password.toCharArray());
	}
}
