/*
 * Verifies and decodes encrypted callback payloads: signature builds a SHA-1 hex digest over four
 * strings to compare with a received one, and decrypt turns Base64 AES-CBC ciphertext into UTF-8
 * text, passing padding removal to GetPKCS7UnPadding. The methods share no state.
 */
package com.zalmevel.sdk.lanxin.util;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class LanxinUtils {
	public static String signature(String token, String timestamp, String nonce, String dataEncrypt)
			throws NoSuchAlgorithmException {
		String[] arrayStrs = {token, timestamp, nonce, dataEncrypt};
		// Sorting fixes a lexicographic order, so the digest does not depend on argument order; a
		// null argument makes the sort throw NullPointerException.
		Arrays.sort(arrayStrs);
		StringBuilder sb = new StringBuilder();
		for (String s : arrayStrs) {
			sb.append(s);
		}
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(sb.toString().getBytes());
		byte[] digest = md.digest();
		sb = new StringBuilder();
		for (byte b : digest) {
			// Each of the 20 digest bytes becomes two lowercase hex digits, giving 40 characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	public static String decrypt(String dataEncrypt, String aesKey)
			throws NoSuchPaddingException, NoSuchAlgorithmException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException {

		// One "=" is appended before decoding; for example, a 43-character key becomes 44
		// characters, which decode to 32 bytes and select AES-256.
		byte[] byteKey = (new Base64()).decode(aesKey + "=");
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		// The IV is the first 16 bytes of the key itself, and NoPadding leaves the padding bytes
		// in the plaintext for the unpadding step.
		cipher.init(
				Cipher.DECRYPT_MODE,
				new SecretKeySpec(byteKey, "AES"),
				new IvParameterSpec(Arrays.copyOfRange(byteKey, 0, 16)));

		byte[] encrypted = Base64.decodeBase64(dataEncrypt);
		byte[] encrpBytes = cipher.doFinal(encrypted);
		byte[] replyMsgBytes = GetPKCS7UnPadding(encrpBytes);

		return new String(replyMsgBytes, StandardCharsets.UTF_8);
	}

	public static byte[] GetPKCS7UnPadding(final byte[] encrpBytes) {
		int elength = encrpBytes.length;
		// The last byte gives the padding length, so 4 drops four bytes; values outside 1 to 32,
		// including negative ones from bytes of 128 or more, remove nothing, and an empty array
		// throws.
		int cnt = encrpBytes[elength - 1];
		if (cnt < 1 || cnt > 32) {
			cnt = 0;
		}
		return Arrays.copyOfRange(encrpBytes, 0, elength - cnt);
	}
}
