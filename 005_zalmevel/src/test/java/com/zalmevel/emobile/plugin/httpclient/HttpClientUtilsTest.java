/*
 * Tests HttpClientUtils against a JDK HttpServer on a free local port, and the per-thread SOCKS
 * credentials of HttpClientConnectionSocketFactory. The echo handler answers with JSON holding the
 * request method, the query and the body length, so each assertion reads back what the client
 * sent. The proxy test stores a SOCKS proxy with credentials in HttpClientRqeuestContext on the
 * test thread. It opens sockets from that thread and from a second thread that sets no proxy, then
 * asks the default Authenticator for the proxy credentials.
 */
package com.zalmevel.emobile.plugin.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;
import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.spring.boot.autoconfigure.HttpClientConnectionSocketFactory;
import com.zalmevel.spring.boot.autoconfigure.HttpClientProperties;
import com.zalmevel.spring.boot.autoconfigure.HttpClientRqeuestContext;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.util.LinkedMultiValueMap;

/**
 * HttpClientUtils经自动配置的连接池RestTemplate发出请求；连接工厂的SOCKS代理验证按线程
 */
class HttpClientUtilsTest extends AppTestBase {

	@Test
	void getAndPostGoThroughThePooledRestTemplate() throws Exception {
		// Binding to port 0 lets the OS choose a free port; the URL is later built from
		// getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// URI.getQuery() returns the decoded query, which is why the encoded Chinese name
			// comes back readable below; count is the body length in chars.
			String json = "{\"method\":\"" + exchange.getRequestMethod() + "\",\"query\":\"" + exchange.getRequestURI().getQuery()
					+ "\",\"count\":" + body.length() + "}";
			byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			// The declared length is the UTF-8 byte count of the reply, which differs from the
			// char count once non-ASCII text is echoed.
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		// The finally block stops the server even when an assertion fails, so the port and its
		// thread are released.
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
			LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
			params.add("ticket", "t1");
			// Headers are null here; the params map becomes the query string, giving ticket=t1.
			JsonNode get = HttpClientUtils.getForJson(url, params, null);
			assertEquals("GET", HttpClientUtils.getStr(get, "method"));
			assertEquals("ticket=t1", HttpClientUtils.getStr(get, "query"));
			// a value with a space or Chinese text is encoded, not refused
			LinkedMultiValueMap<String, String> name = new LinkedMultiValueMap<String, String>();
			name.add("name", "张 三");
			// Because getQuery() decodes, the expected value is the plain 张 三 with its space,
			// whatever escaping the client used on the wire.
			assertEquals("name=张 三", HttpClientUtils.getStr(HttpClientUtils.getForJson(url, name, null), "query"));

			JsonNode post = HttpClientUtils.postForJson(url, Collections.singletonMap("a", "b"), HttpClientUtils.getDefaultHeaders());
			assertEquals("POST", HttpClientUtils.getStr(post, "method"));
			// The map is sent as a JSON body, so count must equal the length of {"a":"b"}, which
			// is 9 characters.
			assertEquals("{\"a\":\"b\"}".length(), HttpClientUtils.getInt(post, "count"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void socksCredentialsOfOneThreadSurviveADirectConnectionOnAnother() throws Exception {
		HttpClientProperties.Proxy socks = new HttpClientProperties.Proxy();
		socks.setType(Proxy.Type.SOCKS);
		socks.setHost("127.0.0.1");
		socks.setPort(1080);
		socks.setUsername("u");
		socks.setPassword("p");
		// Sets the proxy for the test thread only; the second thread below never calls setProxy.
		HttpClientRqeuestContext.setProxy(socks);
		HttpClientConnectionSocketFactory factory = new HttpClientConnectionSocketFactory();
		// The socket is closed at once; only the credentials left in place afterwards matter to
		// this test.
		factory.createSocket(null).close();
		// This thread sets no proxy, so its socket is the direct connection named in the test.
		Thread direct = new Thread(() -> {
			try {
				factory.createSocket(null).close();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		direct.start();
		// join makes sure the direct socket was created before the credentials are checked.
		direct.join();
		// After the other thread's direct connection, the default Authenticator must still return
		// user u for the proxy host and port.
		assertEquals("u", Authenticator.requestPasswordAuthentication("127.0.0.1", null, 1080, "SOCKS5", "SOCKS authentication", null).getUserName());
		factory.createSocket(null).close();
	}
}
