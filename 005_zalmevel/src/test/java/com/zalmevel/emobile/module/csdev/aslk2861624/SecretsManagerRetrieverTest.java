/*
 * Checks that the aslk2861624 customer package replaces the configured database account with one
 * read from a secrets service at startup. The static block runs when the class loads, before
 * Spring builds the context. It starts OutsideServers and stores a secret holding the working user
 * and password. It then writes the package's properties naming that secret and its keys, and
 * points the AWS SDK at the local server. The test then finds that user in DataSourceProperties
 * and gets a working query, which the wrong username and password in the test properties could not
 * give.
 */
package com.zalmevel.emobile.module.csdev.aslk2861624;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.module.csdev.CsdevConfig;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.test.context.TestPropertySource;

import outside.OutsideServers;

/**
 * 客户包aslk2861624：数据库账号在启动时从密钥管理服务取得后连接
 */
@TestPropertySource(properties = { "emobile.csdev.customer=aslk2861624", "spring.datasource.username=not-this-user",
		"spring.datasource.password=not-this-password" })
class SecretsManagerRetrieverTest extends AppTestBase {

	// Environment variables override the default, so the test matches the local database account.
	static final String USER = System.getenv().getOrDefault("EMOBILE_DB_USER", "emobile");

	static final OutsideServers SERVERS;

	static {
		try {
			SERVERS = OutsideServers.start(0);
			HttpURLConnection conn = (HttpURLConnection) new URL(SERVERS.url() + "/secretsmanager").openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("X-Amz-Target", "secretsmanager.CreateSecret");
			// The backslash-escaped quotes let the secret's own JSON sit as a string value inside
			// the outer CreateSecret request body.
			String secret = "{\\\"dbUser\\\":\\\"" + USER + "\\\",\\\"dbPassword\\\":\\\""
					+ System.getenv().getOrDefault("EMOBILE_DB_PASSWORD", "emobile") + "\\\"}";
			try (OutputStream os = conn.getOutputStream()) {
				os.write(("{\"Name\":\"emobile-db\",\"SecretString\":\"" + secret + "\"}").getBytes(StandardCharsets.UTF_8));
			}
			// Setup stops here unless the secret was created.
			assertEquals(200, conn.getResponseCode());
			CsdevConfig.write("aslk2861624", "emobile.aslk2861624.secreName=emobile-db\nemobile.aslk2861624.accountName.key=dbUser\n"
					+ "emobile.aslk2861624.accountPassword.key=dbPassword\n");
			System.setProperty("aws.endpointUrlSecretsManager", SERVERS.url() + "/secretsmanager");
			System.setProperty("aws.accessKeyId", "test");
			System.setProperty("aws.secretAccessKey", "test");
		} catch (Exception e) {
			// Checked exceptions are rethrown unchecked, since a static initializer cannot throw
			// them.
			throw new IllegalStateException(e);
		}
	}

	@AfterAll
	static void stop() {
		SERVERS.stop();
	}

	@Autowired
	private DataSourceProperties dataSourceProperties;

	@Test
	void appConnectsWithAccountFromSecretsManager() {
		assertEquals(USER, dataSourceProperties.getUsername());
		assertEquals(1, jdbc.queryForObject("select 1", Integer.class));
	}
}
