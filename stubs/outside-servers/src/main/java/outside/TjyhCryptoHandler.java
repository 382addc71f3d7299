/*
 * Stand-in for a customer's document encryption service (file upload, "is it encrypted", encrypt,
 * decrypt, download), as the web app's tjyh customer package calls it. Files are kept in memory.
 * POST /tjyh/upload?name= (body: file) answers the file's address (http://host/tjyh/file/<id>);
 * GET /tjyh/filetype?url= answers 0 for an encrypted file, 1 for a plain one; GET /tjyh/decrypt?url= and
 * GET /tjyh/encrypt?url= store the decrypted / encrypted copy and answer its path (/tjyh/file/<id>);
 * GET /tjyh/file/<id> answers the content. Encrypted files are the 8-byte mark "TJENC001", a
 * 16-byte random IV and the AES-CTR ciphertext under the service key (system property tjyh.key).
 */
package outside;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TjyhCryptoHandler implements HttpHandler {

    public static final String CONTEXT = "/tjyh/";

    private static final byte[] MARK = "TJENC001".getBytes(StandardCharsets.US_ASCII);

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = OutsideServers.query(ex);
        if (path.equals("/tjyh/upload")) {
            String id = put(ex.getRequestBody().readAllBytes());
            String host = ex.getRequestHeaders().getFirst("Host");
            text(ex, 200, "http://" + host + "/tjyh/file/" + id);
        } else if (path.startsWith("/tjyh/file/")) {
            byte[] data = files.get(path.substring("/tjyh/file/".length()));
            if (data == null) {
                text(ex, 404, "");
            } else {
                OutsideServers.send(ex, 200, "application/octet-stream", data);
            }
        } else {
            byte[] data = byUrl(q.get("url"));
            if (data == null) {
                text(ex, 404, "");
            } else if (path.equals("/tjyh/filetype")) {
                text(ex, 200, isEncrypted(data) ? "0" : "1");
            } else if (path.equals("/tjyh/decrypt")) {
                text(ex, 200, "/tjyh/file/" + put(isEncrypted(data) ? crypt(data, false) : data));
            } else if (path.equals("/tjyh/encrypt")) {
                text(ex, 200, "/tjyh/file/" + put(isEncrypted(data) ? data : crypt(data, true)));
            } else {
                text(ex, 404, "");
            }
        }
    }

    private String put(byte[] data) {
        String id = UUID.randomUUID().toString().replace("-", "");
        files.put(id, data);
        return id;
    }

    private byte[] byUrl(String url) {
        if (url == null || !url.contains("/tjyh/file/")) {
            return null;
        }
        return files.get(url.substring(url.lastIndexOf('/') + 1));
    }

    private static boolean isEncrypted(byte[] data) {
        return data.length >= MARK.length + 16 && Arrays.equals(Arrays.copyOf(data, MARK.length), MARK);
    }

    private static byte[] crypt(byte[] data, boolean encrypt) throws IOException {
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(System.getProperty("tjyh.key", "tjyh-stand-in").getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            if (encrypt) {
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                byte[] body = cipher.doFinal(data);
                byte[] out = new byte[MARK.length + 16 + body.length];
                System.arraycopy(MARK, 0, out, 0, MARK.length);
                System.arraycopy(iv, 0, out, MARK.length, 16);
                System.arraycopy(body, 0, out, MARK.length + 16, body.length);
                return out;
            }
            byte[] iv = Arrays.copyOfRange(data, MARK.length, MARK.length + 16);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data, MARK.length + 16, data.length - MARK.length - 16);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void text(HttpExchange ex, int status, String text) throws IOException {
        OutsideServers.send(ex, status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
