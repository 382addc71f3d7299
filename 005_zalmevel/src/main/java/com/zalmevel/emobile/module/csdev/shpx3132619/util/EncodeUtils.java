/*
 * Signs and encrypts gateway messages. Each method returns Base64 text and holds no state.
 */
package com.zalmevel.emobile.module.csdev.shpx3132619.util;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 统一认证网关报文的签名与加密
 */
public class EncodeUtils {

	/**
	 * SHA1withRSA签名：私钥为Base64的PKCS#8，返回Base64签名
	 */
	public static String sha1RSASign(String data, String privateKeyString) throws Exception {
		// The MIME decoder skips line breaks in the key text, so a key split over several lines
		// still decodes.
		PrivateKey privateKey = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(privateKeyString)));
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(privateKey);
		signature.update(data.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	/**
	 * AES加密（ECB/PKCS5Padding，密钥为aesKey的UTF-8字节），返回Base64密文
	 */
	public static String aesEncrypt(String data, String aesKey) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The UTF-8 bytes of aesKey must be 16, 24 or 32 long, or init fails. PKCS5 padding rounds
		// up to 16-byte blocks: 5 bytes of data give 16 bytes and 24 Base64 characters, and 16
		// bytes give 32 bytes and 44 characters.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
	}
}
