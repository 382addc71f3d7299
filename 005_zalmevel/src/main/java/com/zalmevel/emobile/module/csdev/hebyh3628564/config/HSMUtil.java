/*
 * Decrypts Base64 ciphertext through a cryptographic-device SDK. It uses a single service handle,
 * opened once when the class builds its singleton.
 */
package com.zalmevel.emobile.module.csdev.hebyh3628564.config;

import com.cetc.jsdk.core.dto.BasicApiSdkInterface;
import com.cetc.jsdk.core.dto.impl.BasicApiSdkImpl;
import com.cetc.jsdk.core.params.HSMService;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 经密码机服务（mmj_1）解密配置中的Base64密文
 */
public class HSMUtil {

	private static final HSMUtil INSTANCE = new HSMUtil();

	private final BasicApiSdkInterface basicApiSdk = BasicApiSdkImpl.getInstance();

	private final HSMService hsmService = basicApiSdk.SMSBA_OpenService("mmj_1");

	public static HSMUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Trims the input, Base64-decodes it, decrypts it through the SDK and reads the result as
	 * UTF-8. Null input throws NullPointerException, and malformed Base64 throws
	 * IllegalArgumentException.
	 */
	public String HSM_EncryptDecryptData(String data) {
		byte[] plain = basicApiSdk.SMSBA_FileDataStorage_Decrypt(hsmService, Base64.getDecoder().decode(data.trim()));
		return new String(plain, StandardCharsets.UTF_8);
	}
}
