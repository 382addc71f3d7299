/*
 * Checks that for customer shpx3132619 a DingTalk temp code is exchanged through the UAS gateway
 * for a user id and a device id. Before each test it starts OutsideServers and generates an RSA
 * pair. It registers the app and public key at the gateway and writes matching settings, including
 * the private key, to the customer config. It clears the cached app token and builds the service
 * with corpId px-corp. A code issued by the gateway must yield user and device and cache the
 * user's accessToken; an unknown code must throw error -100.
 */
package com.zalmevel.emobile.module.csdev.shpx3132619;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.cp.api.config.CpConfigStorage;
import com.zalmevel.emobile.module.cp.api.error.CpErrorException;
import com.zalmevel.emobile.module.csdev.CsdevConfig;
import com.zalmevel.emobile.module.csdev.shpx3132619.api.impl.CpApiServiceImplForDdShpx;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

import outside.OutsideServers;

/**
 * 客户包shpx3132619：钉钉免登码经UAS网关（签名、AES加密）换成用户id、设备id，用户的UAS accessToken存入缓存
 */
@TestPropertySource(properties = "emobile.csdev.customer=shpx3132619")
class ShpxUasLoginTest extends AppTestBase {

	private OutsideServers servers;

	/**
	 * Built by hand in the setup method rather than injected, so it uses this test's
	 * CpConfigStorage.
	 */
	private CpApiServiceImplForDdShpx service;

	@BeforeEach
	void gateway() throws Exception {
		servers = OutsideServers.start(0);
		String uas = servers.url() + "/uas";
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		// A fresh 2048-bit pair per test; the gateway keeps the public half and the service config
		// gets the private half.
		KeyPair keys = generator.generateKeyPair();
		// appId, appSecret, fromAppId and aesKey must match the values written to the config just
		// below. The 16-character aesKey is a 128-bit AES key.
		rest.postForObject(uas + "/apps", Map.of("appId", "px-app", "appSecret", "px-secret", "fromAppId", "px-from",
				"aesKey", "0123456789abcdef", "publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())), String.class);
		CsdevConfig.write("shpx3132619", "emobile.cp.csdev.shpx3132619.uasUrl=" + uas
				+ "\nemobile.cp.csdev.shpx3132619.appId=px-app\nemobile.cp.csdev.shpx3132619.appSecret=px-secret"
				+ "\nemobile.cp.csdev.shpx3132619.fromAppId=px-from\nemobile.cp.csdev.shpx3132619.aesKey=0123456789abcdef"
				+ "\nemobile.cp.csdev.shpx3132619.privateKeyString=" + Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()) + "\n");
		// 应用token按类缓存，上一个网关发的token此处无效
		CommonCacheUtils.removeCache(CommonCacheModule.SHPX3132619, "token");
		// corpId px-corp becomes the prefix of the cached user-token key checked in the first
		// test.
		CpConfigStorage config = new CpConfigStorage();
		config.setCorpId("px-corp");
		service = new CpApiServiceImplForDdShpx(config);
	}

	@AfterEach
	void stop() {
		servers.stop();
		CommonCacheUtils.removeCache(CommonCacheModule.SHPX3132619, "token");
		// The key is corpId + "_" + userId, which gives "px-corp_px-user".
		CommonCacheUtils.removeCache(CommonCacheModule.SHPX3132619, "px-corp_px-user");
	}

	@Test
	void knownCodeGivesUserAndDeviceAndCachesUserToken() throws Exception {
		// The gateway's /uas/codes issues a tempAuthCode for this user and device, along with the
		// accessToken it will hand out.
		JsonNode signIn = new ObjectMapper().readTree(rest.postForObject(servers.url() + "/uas/codes",
				Map.of("dingTalkUserId", "px-user", "deviceId", "px-device"), String.class));
		// The result array is userId first, then deviceId.
		assertArrayEquals(new String[] {"px-user", "px-device"}, service.oauth2GetUserInfo(signIn.get("tempAuthCode").asText()));
		// The cached value must be the exact accessToken the gateway issued.
		assertEquals(signIn.get("accessToken").asText(), CommonCacheUtils.getCache(CommonCacheModule.SHPX3132619, "px-corp_px-user"));
	}

	@Test
	void unknownCodeIsRefused() {
		// A code the gateway never issued must surface as CpErrorException with error code -100.
		CpErrorException e = assertThrows(CpErrorException.class, () -> service.oauth2GetUserInfo("px-unknown"));
		assertEquals(-100, e.getError().getErrorCode());
	}
}
