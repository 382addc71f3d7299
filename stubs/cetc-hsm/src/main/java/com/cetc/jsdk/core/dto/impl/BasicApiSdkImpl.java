/*
 * Stand-in for the HSM vendor SDK (com.cetc.jsdk) implementation. The cipher machine is replaced by
 * AES in counter mode over the JDK: each service name gets its own key and counter start, derived
 * (SHA-256) from the service name and the machine secret (system property / env HSM_SECRET). The
 * ciphertext has the plaintext's length, so a one-shot and a chunked run give the same bytes and
 * either can decrypt the other.
 */
package com.cetc.jsdk.core.dto.impl;

import com.cetc.jsdk.core.dto.BasicApiSdkInterface;
import com.cetc.jsdk.core.params.ContextWithHeadLen;
import com.cetc.jsdk.core.params.DataWithHead;
import com.cetc.jsdk.core.params.HSMContext;
import com.cetc.jsdk.core.params.HSMService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BasicApiSdkImpl implements BasicApiSdkInterface {

    private static final BasicApiSdkImpl INSTANCE = new BasicApiSdkImpl();

    public static BasicApiSdkInterface getInstance() {
        return INSTANCE;
    }

    private static String secret() {
        String s = System.getProperty("HSM_SECRET", System.getenv("HSM_SECRET"));
        return s == null ? "hsm-stand-in" : s;
    }

    @Override
    public HSMService SMSBA_OpenService(String serviceName) {
        return new HSMService(serviceName, new SecretKeySpec(digest("key:" + serviceName), 0, 16, "AES"));
    }

    private static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest((secret() + "/" + text).getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private HSMContext start(HSMService service, int mode) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            byte[] iv = Arrays.copyOf(digest("iv:" + service.getName()), 16);
            cipher.init(mode, service.getKey(), new IvParameterSpec(iv));
            return new HSMContext(cipher);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] update(HSMContext context, byte[] data) {
        byte[] out = context.getCipher().update(data);
        return out == null ? new byte[0] : out;
    }

    private static byte[] finish(HSMContext context, byte[] data) {
        try {
            return context.getCipher().doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public byte[] SMSBA_FileDataStorage_Encrypt(HSMService service, byte[] data) {
        return finish(start(service, Cipher.ENCRYPT_MODE), data);
    }

    @Override
    public byte[] SMSBA_FileDataStorage_Decrypt(HSMService service, byte[] data) {
        return finish(start(service, Cipher.DECRYPT_MODE), data);
    }

    @Override
    public ContextWithHeadLen SMSBA_FileDataStorage_EncryptInit(HSMService service) {
        return new ContextWithHeadLen(start(service, Cipher.ENCRYPT_MODE), 0);
    }

    @Override
    public byte[] SMSBA_FileDataStorage_EncryptUpdate(HSMContext context, byte[] data) {
        return update(context, data);
    }

    @Override
    public DataWithHead SMSBA_FileDataStorage_EncryptFinal(HSMContext context, byte[] data) {
        return new DataWithHead(finish(context, data));
    }

    @Override
    public HSMContext SMSBA_FileDataStorage_DecryptInit(HSMService service) {
        return start(service, Cipher.DECRYPT_MODE);
    }

    @Override
    public byte[] SMSBA_FileDataStorage_DecryptUpdate(HSMContext context, byte[] data) {
        return update(context, data);
    }

    @Override
    public byte[] SMSBA_FileDataStorage_DecryptFinal(HSMContext context, byte[] data) {
        return finish(context, data);
    }
}
