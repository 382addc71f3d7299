package com.zalmevel.spring.boot.autoconfigure;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * SOCKS代理的用户名密码验证
 */
public class HttpClientAuthenticator extends Authenticator {

	private final String user;

	private final String password;

	public HttpClientAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password.toCharArray());
	}
}
