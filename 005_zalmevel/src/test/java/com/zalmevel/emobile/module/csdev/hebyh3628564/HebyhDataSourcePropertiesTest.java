/*
 * Checks that for customer hebyh3628564 the datasource credentials are encrypted by the SDK's
 * SMSBA_FileDataStorage_Encrypt and stored Base64 in the custom properties. They must be decrypted
 * at startup, replacing the not-this-user and not-this-password test properties. The static block
 * writes both ciphertexts while the class is initialized. The test then checks the bound username
 * and runs a query.
 */
package com.zalmevel.emobile.module.csdev.hebyh3628564;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cetc.jsdk.core.dto.BasicApiSdkInterface;
import com.cetc.jsdk.core.dto.impl.BasicApiSdkImpl;
import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.module.csdev.CsdevConfig;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.test.context.TestPropertySource;

/**
 * 客户包hebyh3628564：数据库账号在application-custom.properties中为密码机密文，启动时解密后连接
 */
@TestPropertySource(properties = { "emobile.csdev.customer=hebyh3628564", "spring.datasource.username=not-this-user",
		"spring.datasource.password=not-this-password" })
class HebyhDataSourcePropertiesTest extends AppTestBase {

	static final String USER = System.getenv().getOrDefault("EMOBILE_DB_USER", "emobile");

	// Read from EMOBILE_DB_PASSWORD with "emobile" as fallback; it is only used to build the
	// encrypted property.
	static final String PASSWORD = System.getenv().getOrDefault("EMOBILE_DB_PASSWORD", "emobile");

	static {
		try {
			BasicApiSdkInterface sdk = BasicApiSdkImpl.getInstance();
			// Each credential opens service "mmj_1" through its own SMSBA_OpenService call. The
			// encrypted bytes are Base64-encoded because a properties file holds text.
			CsdevConfig.writeCustom("spring.datasource.username=" + Base64.getEncoder().encodeToString(
					sdk.SMSBA_FileDataStorage_Encrypt(sdk.SMSBA_OpenService("mmj_1"), USER.getBytes(StandardCharsets.UTF_8)))
					+ "\nspring.datasource.password=" + Base64.getEncoder().encodeToString(
					sdk.SMSBA_FileDataStorage_Encrypt(sdk.SMSBA_OpenService("mmj_1"), PASSWORD.getBytes(StandardCharsets.UTF_8))) + "\n");
		} catch (Exception e) {
			// Wrapped because checked exceptions cannot leave a static initializer.
			throw new IllegalStateException(e);
		}
	}

	@Autowired
	private DataSourceProperties dataSourceProperties;

	@Test
	void appConnectsWithDecryptedAccount() {
		// Passes only if the decrypted username replaced not-this-user.
		assertEquals(USER, dataSourceProperties.getUsername());
		// The query only succeeds if the decrypted password was also accepted.
		assertEquals(1, jdbc.queryForObject("select 1", Integer.class));
	}
}
