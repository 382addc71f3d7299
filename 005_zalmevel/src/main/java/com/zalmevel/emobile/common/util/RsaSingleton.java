/*
 * Holds one lazily created 2048-bit RSA key pair per JVM and exposes both keys as Base64 strings.
 * Keys are generated anew on every process start and separately in each JVM. Ciphertext made with
 * one run's public key therefore only decrypts within that same run.
 */
package com.zalmevel.emobile.common.util;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * 登录传输加密用的RSA密钥对（进程内生成一次）：公钥X.509、私钥PKCS#8，均为Base64
 */
public class RsaSingleton {

	private static volatile RsaSingleton instance;

	private final String publicKey;

	private final String privateKey;

	private RsaSingleton() throws NoSuchAlgorithmException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
		privateKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
	}

	public static RsaSingleton getInstance() throws NoSuchAlgorithmException {
		// Double-checked locking: volatile on instance makes the fully built object visible to
		// threads that skip the lock. If key generation throws, instance stays null and the next
		// call retries.
		if (instance == null) {
			synchronized (RsaSingleton.class) {
				if (instance == null) {
					instance = new RsaSingleton();
				}
			}
		}
		return instance;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public String getPrivateKey() {
		return privateKey;
	}
}
