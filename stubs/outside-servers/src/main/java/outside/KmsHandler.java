/*
 * Stand-in for the cloud key management service (Aliyun KMS RPC API 2016-01-20 as
 * aliyun-java-sdk-kms sends it: parameters in the query or a form body, answer JSON). Action=Encrypt
 * (KeyId, Plaintext) answers a CiphertextBlob: Base64 of a 12-byte IV and the AES-GCM ciphertext
 * under the key of that KeyId (derived from the KeyId and system property kms.secret), with the
 * KeyId in front; Action=Decrypt (CiphertextBlob) answers Plaintext and KeyId, or HTTP 400
 * InvalidCiphertext. The caller's signature is not checked. Mounted at /kms: an endpoint setting
 * of http://127.0.0.1:port/kms points the SDK here.
 */
package outside;

import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KmsHandler implements HttpHandler {

    public static final String CONTEXT = "/kms";

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = OutsideServers.query(ex);
        String form = OutsideServers.body(ex);
        for (String kv : form.isEmpty() ? new String[0] : form.split("&")) {
            int i = kv.indexOf('=');
            params.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(i < 0 ? "" : kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        JSONObject r = new JSONObject();
        r.put("RequestId", UUID.randomUUID().toString());
        String action = String.valueOf(params.get("Action"));
        try {
            if ("Encrypt".equals(action)) {
                String keyId = params.getOrDefault("KeyId", "");
                byte[] iv = new byte[12];
                new SecureRandom().nextBytes(iv);
                byte[] sealed = cipher(Cipher.ENCRYPT_MODE, keyId, iv).doFinal(params.getOrDefault("Plaintext", "").getBytes(StandardCharsets.UTF_8));
                byte[] id = keyId.getBytes(StandardCharsets.UTF_8);
                ByteBuffer blob = ByteBuffer.allocate(2 + id.length + iv.length + sealed.length);
                blob.putShort((short) id.length).put(id).put(iv).put(sealed);
                r.put("CiphertextBlob", Base64.getEncoder().encodeToString(blob.array()));
                r.put("KeyId", keyId);
            } else if ("Decrypt".equals(action)) {
                ByteBuffer blob = ByteBuffer.wrap(Base64.getDecoder().decode(params.getOrDefault("CiphertextBlob", "")));
                byte[] id = new byte[blob.getShort()];
                blob.get(id);
                byte[] iv = new byte[12];
                blob.get(iv);
                byte[] sealed = Arrays.copyOfRange(blob.array(), blob.position(), blob.limit());
                String keyId = new String(id, StandardCharsets.UTF_8);
                r.put("Plaintext", new String(cipher(Cipher.DECRYPT_MODE, keyId, iv).doFinal(sealed), StandardCharsets.UTF_8));
                r.put("KeyId", keyId);
            } else {
                r.put("Code", "InvalidAction.NotFound");
                r.put("Message", "Specified api is not found, please check your url and method.");
                OutsideServers.json(ex, 404, r.toJSONString());
                return;
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            r.put("Code", "InvalidCiphertext");
            r.put("Message", "The specified Ciphertext is invalid.");
            OutsideServers.json(ex, 400, r.toJSONString());
            return;
        }
        OutsideServers.json(ex, 200, r.toJSONString());
    }

    private static Cipher cipher(int mode, String keyId, byte[] iv) throws GeneralSecurityException {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest((System.getProperty("kms.secret", "kms-stand-in") + "/" + keyId).getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
