/*
 * Stand-in for the outside system's vendor jar class weaver.rsa.security.RSA (not served by any
 * registry): encrypts text with an RSA public key (Base64 X.509), over the JDK's RSA, and returns
 * the cipher text in Base64.
 */
package weaver.rsa.security;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class RSA {

	/**
	 * Only plain, charset and publicKey are used by the callers; the other arguments are null/false there.
	 */
	public String encrypt(String keyPath, String plain, String keyName, String charset, String publicKey,
			boolean flag) {
		if (plain == null || publicKey == null) {
			return null;
		}
		try {
			byte[] der = Base64.getMimeDecoder().decode(publicKey.replaceAll("-----[A-Z ]+-----", ""));
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] out = cipher.doFinal(plain.getBytes(Charset.forName(charset == null ? "UTF-8" : charset)));
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			throw new IllegalStateException("RSA encrypt failed: " + e.getMessage(), e);
		}
	}
}
