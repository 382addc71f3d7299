/*
 * Encrypts text with SM4 in ECB mode with PKCS5 padding through the Bouncy Castle provider, taking
 * the key as hex and returning the ciphertext as hex; any failure returns Md5Utils.MD5 of the
 * plain text instead.
 */
package com.zalmevel.emobile.common.util;

import cfca.sadk.org.bouncycastle.jce.provider.BouncyCastleProvider;
import cfca.sadk.org.bouncycastle.pqc.math.linearalgebra.ByteUtils;

import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 使用BC加密库实现国密SM4算法
 */
public class Sm4Util {

    public static String encode(String epidemic_key, String plainText){

        final String ENCODING = "UTF-8";
        final String ALGORITHM_NAME = "SM4";
        final String ALGORITHM_NAME_ECB_PADDING = "SM4/ECB/PKCS5Padding";

        // Runs on every call; adding an already installed provider leaves the provider list
        // unchanged, so repeat calls add no duplicates.
        Security.addProvider(new BouncyCastleProvider());

        try {

            // null and "" are returned unchanged, without encryption.
            if(plainText == null || "".equals(plainText)){
                return plainText;
            }

            String cipherText = "";

            // SM4 takes a 16-byte key, which is 32 hex digits; a key of another length makes init
            // throw and lands in the fallback.
            byte[] keyData = ByteUtils.fromHexString(epidemic_key);
            byte[] srcData = plainText.getBytes(ENCODING);

            Cipher cipher = Cipher.getInstance(ALGORITHM_NAME_ECB_PADDING, "BC");
            Key sm4Key = new SecretKeySpec(keyData, ALGORITHM_NAME);
            cipher.init(Cipher.ENCRYPT_MODE, sm4Key);
            // Padding rounds up to whole 16-byte blocks: a 5-byte input gives 16 bytes (32 hex
            // characters), and a 16-byte input gives 32 bytes.
            byte[] cipherArray = cipher.doFinal(srcData);
            cipherText = ByteUtils.toHexString(cipherArray);

            return cipherText;

        } catch (Exception e) {
            // 加密失败时退回MD5
            return Md5Utils.MD5(plainText);
        }
    }

}
