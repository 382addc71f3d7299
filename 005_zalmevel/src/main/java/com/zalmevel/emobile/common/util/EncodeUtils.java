/*
 * Makes random salts and salted SHA-256 password hashes, and decrypts RSA ciphertext with a PKCS#8
 * private key. A hash made with genSalt's salt can be checked later only if that same salt is
 * stored with it.
 */
package com.zalmevel.emobile.common.util;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.apache.shiro.crypto.hash.Sha256Hash;

/**
 * 加解密工具：密码加盐散列、RSA解密
 */
public class EncodeUtils {

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 随机盐（16字节，十六进制）
	 */
	public static String genSalt() {
		byte[] salt = new byte[16];
		RANDOM.nextBytes(salt);
		StringBuilder sb = new StringBuilder();
		for (byte b : salt) {
			// Negative bytes also format as two hex digits, so the salt is always 32 characters
			// long.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * 密码加盐散列（SHA-256，十六进制）
	 */
	public static String encode(String password, String salt) {
		// Shiro's Sha256Hash with a salt and the default single iteration; the same password and
		// salt always give the same hex string.
		return new Sha256Hash(password, salt).toHex();
	}

	/**
	 * 用Base64的PKCS#8私钥解密Base64密文（RSA/ECB/PKCS1Padding）
	 */
	public static String rsaDecrypt(String data, String privateKey) throws Exception {
		// The key uses the strict Base64 decoder, so any line breaks in the key text fail
		// decoding.
		byte[] der = Base64.getDecoder().decode(privateKey);
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// The ciphertext uses the MIME decoder, which skips line breaks; the plaintext is read as
		// UTF-8.
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
	}
}
