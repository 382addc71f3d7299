/*
 * Checks LanxinUtils callback decryption and signing, and the parsing of token and error
 * responses. One test encrypts a payload itself with a random 32-byte key, then expects decrypt to
 * recover the text from the unpadded Base64 key, and signature to ignore argument order. The other
 * parses access-token, user-token and error JSON and takes LanxinInMemoryConfigStorage from
 * expired, to valid, to expired again.
 */
package com.zalmevel.sdk.lanxin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmevel.sdk.lanxin.bean.LanxinAccessToken;
import com.zalmevel.sdk.lanxin.bean.LanxinUserToken;
import com.zalmevel.sdk.lanxin.config.LanxinInMemoryConfigStorage;
import com.zalmevel.sdk.lanxin.error.LanxinError;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;

/**
 * 蓝信回调解密、签名与 token 响应
 */
class LanxinUtilsTest {

	@Test
	void callbackPayloadDecryptsAndSignatureIsOrderFree() throws Exception {
		// The key is random on each run. decrypt gets it as Base64 with '=' removed: 43 characters
		// for 32 bytes.
		byte[] key = new byte[32];
		new SecureRandom().nextBytes(key);
		String aesKey = Base64.getEncoder().encodeToString(key).replace("=", "");
		String text = "{\"events\":[{\"eventType\":\"staff_modify\",\"staffId\":\"524288-xyz\"}]}";

		// 回调方的加密方式：PKCS7 补齐到 32 字节，AES-CBC，IV 为密钥前 16 字节
		byte[] plain = text.getBytes(StandardCharsets.UTF_8);
		// pad is always 1 to 32. A 60-byte text gets 32 - 60 % 32 = 4 bytes of value 4; a text
		// that is already a multiple of 32 gets a whole extra block of 32.
		int pad = 32 - plain.length % 32;
		byte[] padded = Arrays.copyOf(plain, plain.length + pad);
		Arrays.fill(padded, plain.length, padded.length, (byte) pad);
		// NoPadding, because the input is already padded by hand to a multiple of 32, which AES
		// takes as whole 16-byte blocks.
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(key, 16)));
		String dataEncrypt = Base64.getEncoder().encodeToString(cipher.doFinal(padded));

		assertEquals(text, LanxinUtils.decrypt(dataEncrypt, aesKey));
		// The same four values in two different orders must give one signature: the SHA-1 hex of
		// the values sorted lexicographically and joined with no separator.
		String signature = LanxinUtils.signature("token", "1700000000", "nonce", dataEncrypt);
		assertEquals(signature, LanxinUtils.signature(dataEncrypt, "nonce", "token", "1700000000"));
		String[] sorted = {"token", "1700000000", "nonce", dataEncrypt};
		Arrays.sort(sorted);
		assertEquals(DigestUtils.sha1Hex(String.join("", sorted)), signature);
	}

	@Test
	void tokenResponsesAndStorage() {
		LanxinAccessToken token = LanxinAccessToken.fromJson("{\"errCode\":0,\"errMsg\":\"ok\",\"data\":{\"appToken\":\"app-t\",\"expiresIn\":7200}}");
		LanxinInMemoryConfigStorage storage = new LanxinInMemoryConfigStorage();
		// A fresh storage counts as expired until a token is stored, and expireAccessToken makes
		// it expired again.
		assertTrue(storage.isAccessTokenExpired());
		storage.updateAccessToken(token);
		assertEquals("app-t", storage.getAccessToken());
		assertFalse(storage.isAccessTokenExpired());
		storage.expireAccessToken();
		assertTrue(storage.isAccessTokenExpired());
		// A non-zero errCode makes fromJson return null instead of a token.
		assertNull(LanxinAccessToken.fromJson("{\"errCode\":10001,\"errMsg\":\"appSecret错误\"}"));

		LanxinUserToken user = LanxinUserToken.fromJson("{\"errCode\":0,\"data\":{\"userToken\":\"u-t\",\"expiresIn\":3600,"
				+ "\"refreshToken\":\"r-t\",\"refreshExpiresIn\":86400,\"scope\":\"basic_userinfor\",\"state\":\"s1\",\"staffId\":\"524288-xyz\"}}");
		assertEquals("r-t", user.getRefreshToken());
		assertEquals(86400, user.getRefreshExpiresIn());
		assertEquals("524288-xyz", user.getStaffId());

		// errMsg from the JSON is read into errMsgEn.
		LanxinError error = LanxinError.fromJson("{\"errCode\":10001,\"errMsg\":\"appSecret错误\"}");
		assertEquals(10001, error.getErrCode());
		assertEquals("appSecret错误", error.getErrMsgEn());
	}
}
