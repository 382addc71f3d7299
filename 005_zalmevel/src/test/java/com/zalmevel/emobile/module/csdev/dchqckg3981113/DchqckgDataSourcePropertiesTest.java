/*
 * Checks that for customer dchqckg3981113 the datasource username and password are read as KMS
 * ciphertext from the custom properties and decrypted. The decrypted values must win over the
 * not-this-user and not-this-password test properties. The static block starts OutsideServers and
 * encrypts each credential through that server's /kms Encrypt action. It then writes the KMS
 * settings and both ciphertexts with CsdevConfig.writeCustom while the class is initialized, ahead
 * of the application context that reads them. The single test reads the bound DataSourceProperties
 * and runs a query. SERVERS is stopped once after all tests.
 */
package com.zalmevel.emobile.module.csdev.dchqckg3981113;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.module.csdev.CsdevConfig;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.test.context.TestPropertySource;

import outside.OutsideServers;

/**
 * 客户包dchqckg3981113：数据库账号在application-custom.properties中为KMS密文（明文为Base64），启动时解密后连接
 */
@TestPropertySource(properties = { "emobile.csdev.customer=dchqckg3981113", "spring.datasource.username=not-this-user",
		"spring.datasource.password=not-this-password" })
class DchqckgDataSourcePropertiesTest extends AppTestBase {

	// Taken from EMOBILE_DB_USER or "emobile", so the encrypted value and the asserted value
	// always come from the same string.
	static final String USER = System.getenv().getOrDefault("EMOBILE_DB_USER", "emobile");

	static final OutsideServers SERVERS;

	// Base64-encodes the UTF-8 value first, because the KMS plaintext for this customer is Base64.
	// It then calls Encrypt with key db-key and returns the CiphertextBlob text from the JSON
	// reply.
	static String kmsEncrypt(String value) throws Exception {
		String plaintext = Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
		// The Base64 text is URL-encoded because it can contain '+', '/' and '=', which would
		// change meaning inside a query string.
		try (InputStream is = new URL(SERVERS.url() + "/kms/?Action=Encrypt&KeyId=db-key&Plaintext=" + URLEncoder.encode(plaintext, "UTF-8")).openStream()) {
			return new ObjectMapper().readTree(is).get("CiphertextBlob").asText();
		}
	}

	static {
		try {
			SERVERS = OutsideServers.start(0);
			// The KMS endpoint points at the local server's /kms path, so decryption at startup
			// reaches the same server that produced the ciphertext; the Redis password is written
			// as an empty value.
			CsdevConfig.writeCustom("emobile.kms.db.enable=1\nemobile.kms.regionId=cn-hangzhou\nemobile.kms.accessKeyId=ak\n"
					+ "emobile.kms.accessKeySecret=sk\nemobile.kms.endpoint=" + SERVERS.url() + "/kms\n"
					+ "spring.datasource.username=" + kmsEncrypt(USER) + "\nspring.datasource.password="
					+ kmsEncrypt(System.getenv().getOrDefault("EMOBILE_DB_PASSWORD", "emobile")) + "\nspring.redis.password=\n");
		} catch (Exception e) {
			// A static initializer cannot throw checked exceptions, so any failure is wrapped and
			// the class fails to initialize.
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
	void appConnectsWithAccountDecryptedByKms() {
		// Passes only if the decrypted username replaced the not-this-user property.
		assertEquals(USER, dataSourceProperties.getUsername());
		// A working query shows that the decrypted password was accepted by the database too.
		assertEquals(1, jdbc.queryForObject("select 1", Integer.class));
	}
}
