/*
 * Builds the outbound HTTP stack as Spring beans. It creates a pooled connection manager with
 * SOCKS-aware socket factories, a prototype HttpClient, a request factory and a RestTemplate. Pool
 * sizes and timeouts come from HttpClientProperties. Per-call proxies come from the thread-local
 * in HttpClientRqeuestContext: an HTTP proxy is taken when an HttpClient is built, and a SOCKS
 * proxy when a socket is opened. The inner configuration starts a cleaner thread over the pool and
 * hands the RestTemplate to HttpClientUtils. At shutdown it stops the cleaner and shuts the pool
 * down.
 */
package com.zalmevel.spring.boot.autoconfigure;

import com.zalmevel.emobile.plugin.httpclient.HttpClientContext;
import com.zalmevel.emobile.plugin.httpclient.HttpClientUtils;

import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * HttpClient自动配置
 *
 */
@Configuration
@EnableConfigurationProperties(HttpClientProperties.class)
public class HttpClientAutoConfiguration {
	@Autowired
	private HttpClientProperties properties;

	/**
	 * 管理连接池
	 *
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws KeyManagementException
	 */
	@Bean
	public PoolingHttpClientConnectionManager poolingClientConnectionManager() throws NoSuchAlgorithmException, KeyManagementException {
		// With all three arguments null, JSSE uses the default key managers, the default trust
		// managers and the default SecureRandom.
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, null, null);
		// Both factories check the thread-local for a SOCKS proxy before opening a socket.
		// Registering them under http and https sends both schemes through that check.
		ConnectionSocketFactory factory = new HttpClientConnectionSocketFactory();
		SSLConnectionSocketFactory sslsf = new HttpClientSSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.getDefaultHostnameVerifier());

		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create().register("http", factory)
				.register("https", sslsf).build();
		PoolingHttpClientConnectionManager poolHttpConnManager = new PoolingHttpClientConnectionManager(registry);
		// maxTotal caps connections across all routes, and defaultMaxPerRoute caps each host. For
		// example, with 200 total and 20 per route, ten hosts can each use their full share at
		// once.
		poolHttpConnManager.setMaxTotal(properties.getPool().getMaxTotal());
		poolHttpConnManager.setDefaultMaxPerRoute(properties.getPool().getDefaultMaxPerRoute());
		// The read timeout also becomes the default socket timeout. The Duration is cast from long
		// milliseconds to int.
		poolHttpConnManager
				.setDefaultSocketConfig(SocketConfig.copy(SocketConfig.DEFAULT).setSoTimeout((int) properties.getPool().getReadTimeout().toMillis()).build());
		return poolHttpConnManager;
	}

	/**
	 * 代理验证
	 *
	 * @param connManager
	 * @return
	 */
	@Bean
	@Scope(scopeName = "prototype", proxyMode = ScopedProxyMode.INTERFACES)
	public HttpClient httpClient(PoolingHttpClientConnectionManager connManager) {
		// This bean is prototype-scoped behind an interface proxy, so every call on the injected
		// HttpClient fetches a newly built client. Each build reads the calling thread's HTTP
		// proxy at that moment. Marking the manager shared keeps closing one of these clients from
		// shutting down the common pool.
		HttpClientBuilder builder = HttpClients.custom();
		builder.setConnectionManager(connManager);
		// 共享连接池
		builder.setConnectionManagerShared(true);
		// 默认为获取连接的最大等待时间、连接超时和读取超时时间
		builder.setDefaultRequestConfig(RequestConfig.custom().setConnectionRequestTimeout((int) properties.getPool().getConnectionRequestTimeout().toMillis())
				.setConnectTimeout((int) properties.getPool().getConnectionTimeout().toMillis()).setSocketTimeout((int) properties.getPool().getReadTimeout().toMillis())
				.build());

		// getHttpProxy removes the entry from the thread-local, so it affects only this one client
		// build. A SOCKS entry is left in place for the socket factory.
		HttpClientProperties.Proxy proxy = HttpClientRqeuestContext.getHttpProxy();

		if (proxy != null) {
			String host = proxy.getHost();
			Integer port = proxy.getPort();
			// The proxy is applied only with a non-blank host and a non-null, non-negative port.
			// Credentials are added only when both username and password are non-blank, and they
			// are scoped to that host and port.
			if (StringUtils.isNotBlank(host) && port != null && port > -1) {
				String username = proxy.getUsername();
				String password = proxy.getPassword();
				if (StringUtils.isNotBlank(username) && StringUtils.isNotBlank(password)) {
					CredentialsProvider provider = new BasicCredentialsProvider();
					provider.setCredentials(new AuthScope(host, port), new UsernamePasswordCredentials(username, password));
					builder.setDefaultCredentialsProvider(provider);
				}
				builder.setProxy(new HttpHost(proxy.getHost(), proxy.getPort()));
			}
		}

		return builder.build();
	}

	/**
	 * 配置 HttpComponentsClientHttpRequestFactory
	 *
	 * @param httpClient
	 * @return
	 */
	@Bean
	public ClientHttpRequestFactory httpComponentsClientHttpRequestFactory(HttpClient httpClient) {
		// These timeouts repeat the client's default request config, so both layers agree
		// whichever one is consulted.
		HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
		// 设置获取连接的最大等待时间
		factory.setConnectionRequestTimeout((int) properties.getPool().getConnectionRequestTimeout().toMillis());
		// 设置连接超时
		factory.setConnectTimeout((int) properties.getPool().getConnectionTimeout().toMillis());
		// 设置读取超时
		factory.setReadTimeout((int) properties.getPool().getReadTimeout().toMillis());
		// The injected client is the scoped proxy. Each request this factory executes therefore
		// runs on a freshly built HttpClient over the shared pool.
		factory.setHttpClient(httpClient);
		return factory;
	}

	@Bean
	public RestTemplate restTemplate(ClientHttpRequestFactory factory) {
		RestTemplate rt = new RestTemplate(factory);
		// 将 StringHttpMessageConverter 的默认编码集设置为 utf-8
		List<HttpMessageConverter<?>> httpMessageConverters = rt.getMessageConverters();
		// Only the string converter is changed. Without this, text bodies without a declared
		// charset use that converter's default charset, which may not be UTF-8.
		httpMessageConverters.stream().forEach(httpMessageConverter -> {
			if (httpMessageConverter instanceof StringHttpMessageConverter) {
				StringHttpMessageConverter messageConverter = (StringHttpMessageConverter) httpMessageConverter;
				messageConverter.setDefaultCharset(Charset.forName("UTF-8"));
			}
		});
		return rt;

	}

	@Configuration
	static class HttpClientInnerConfig {
		@Autowired
		private HttpClientConnectionManager httpConnManager;
		@Autowired
		private RestTemplate restTemplate;
		@Autowired(required = false)
		private HttpClientContext context;

		private HttpClientConnectionCleaner cleaner;

		/**
		 * 初始化清理线程.
		 */
		@PostConstruct
		public void init() {
			// The cleaner runs on its own named thread, which takes its daemon status from the
			// creating thread. It stops only through destory().
			cleaner = new HttpClientConnectionCleaner(httpConnManager);
			Thread thread = new Thread(cleaner);
			thread.setName("httpclient-connection-cleaner");
			thread.start();
			HttpClientUtils.init(restTemplate, context);
		}

		/**
		 * 关闭清理线程，并关闭httpclient.
		 */
		@PreDestroy
		public void destory() {
			// The flag is set before the pool shuts down. The cleaner leaves its loop once its
			// current wait ends, up to five seconds later.
			cleaner.stop();
			httpConnManager.shutdown();
		}
	}
}
