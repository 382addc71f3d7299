/*
 * Encrypts message text with AES/GCM and decrypts it again. Each ciphertext is a fresh random
 * 12-byte IV followed by the GCM output, Base64-encoded as a single string. The key comes from the
 * msg.encrypt.key property and is created on first use as 16 random bytes (AES-128). Both
 * directions return their input unchanged on null, on empty text or on any failure.
 */
package com.zalmevel.msg.encrypt;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.jivesoftware.util.JiveGlobals;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息内容落库加密（属性 msg.encrypt.enable，默认关闭）。AES/GCM，密钥存于属性 msg.encrypt.key（首次使用时生成）。
 */
public class EncryptUtil {

	private static final Logger Log = LoggerFactory.getLogger(EncryptUtil.class);
	private static final SecureRandom RANDOM = new SecureRandom();

	public static boolean isEncryptEnable() {
		return JiveGlobals.getBooleanProperty("msg.encrypt.enable", false);
	}

	public static String encrypt(String text) {
		if (text == null || text.isEmpty()) {
			return text;
		}
		try {
			byte[] iv = new byte[12];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// 128-bit authentication tag. Because the IV is new on every call, the same text
			// encrypts to a different string each time.
			cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
			byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			// Layout: 12 IV bytes, then ciphertext with the 16-byte tag appended, all
			// Base64-encoded.
			return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + data.length).put(iv).put(data).array());
		} catch (Exception e) {
			Log.error("encrypt error:{}", e.getMessage());
			// On failure the plaintext itself is returned, so the caller stores unencrypted
			// content.
			return text;
		}
	}

	/**
	 * 无法解密（如开启加密前保存的明文）时原样返回
	 */
	public static String decrypt(String text) {
		if (text == null || text.isEmpty()) {
			return text;
		}
		try {
			byte[] all = Base64.getDecoder().decode(text);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// The first 12 decoded bytes are the IV and the rest is ciphertext plus tag. Bad
			// Base64 or a tag mismatch throws, and the input then comes back unchanged.
			cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, all, 0, 12));
			return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * synchronized so that two first callers can't each generate and save a different key.
	 */
	private static synchronized SecretKeySpec key() {
		String key = JiveGlobals.getProperty("msg.encrypt.key");
		if (key == null || key.isEmpty()) {
			byte[] k = new byte[16];
			RANDOM.nextBytes(k);
			key = Base64.getEncoder().encodeToString(k);
			JiveGlobals.setProperty("msg.encrypt.key", key);
		}
		return new SecretKeySpec(Base64.getDecoder().decode(key), "AES");
	}
}
