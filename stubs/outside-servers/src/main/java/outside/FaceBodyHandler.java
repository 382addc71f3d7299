/*
 * Stand-in for the cloud face-body API's CompareFace action (version 2019-12-30) as the
 * com.aliyun:facebody20191230 client sends it: POST to the server root, action in the x-acs-action
 * header, parameters as a form body, signed with ACS3-HMAC-SHA256. So this handler is mounted at "/"
 * and answers only CompareFace (anything else: 404). Point the web app's settings
 * emobile.aliyunCloud.endpoint at 127.0.0.1:<port> and emobile.aliyunCloud.protocol at HTTP.
 * Access keys: system property facebody.keys = "keyId:secret[,keyId:secret...]"; each call's
 * signature (canonical request over method, path, query, the signed headers and the body's SHA-256)
 * is checked with the key's secret. It decodes the two images (ImageDataA/B base64, or ImageURLA/B
 * fetched), scales both to 32x32 grey and answers Confidence = 100 * (1 - meanAbsDiff / 64), at least
 * 0; an image it can't decode gets HTTP 400 InvalidImage.Content, an unknown key HTTP 400, a bad
 * signature HTTP 400 SignatureDoesNotMatch, with the API's error body.
 */
package outside;

import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Each request goes through four checks in order: the query and the form body are merged into one
 * sorted parameter map, anything other than CompareFace at the root is refused, the key's secret
 * is looked up, and the ACS3 signature is recomputed over the raw query and the body hash. Only
 * after all of that are the two images decoded and compared. The handler keeps no state between
 * calls, and access keys come only from the facebody.keys property.
 */
public class FaceBodyHandler implements HttpHandler {

    public static final String CONTEXT = "/";

    private static final int SIZE = 32;

    private static final Pattern AUTHORIZATION = Pattern.compile(
            "ACS3-HMAC-SHA256 Credential=([^,]+),SignedHeaders=([^,]+),Signature=([0-9a-f]+)");

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> query = new TreeMap<>(OutsideServers.query(ex));
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> params = new TreeMap<>(query);
        String form = new String(body, StandardCharsets.UTF_8);
        for (String kv : form.isEmpty() ? new String[0] : form.split("&")) {
            int i = kv.indexOf('=');
            params.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(i < 0 ? "" : kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        String requestId = UUID.randomUUID().toString();
        if (!"/".equals(ex.getRequestURI().getPath()) || !"CompareFace".equals(ex.getRequestHeaders().getFirst("x-acs-action"))) {
            error(ex, 404, "InvalidAction.NotFound", "Specified api is not found.", requestId);
            return;
        }
        Matcher auth = AUTHORIZATION.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        String secret = auth.matches() ? secretOf(auth.group(1)) : null;
        if (secret == null) {
            error(ex, 400, "InvalidAccessKeyId.NotFound", "Specified access key is not found.", requestId);
            return;
        }
        // Only the signature itself is checked. The x-acs-date and x-acs-signature-nonce headers
        // enter the hash when listed as signed, but nothing checks their age or reuse, whereas the
        // cloud gateway rejects stale or repeated requests.
        if (!auth.group(3).equals(sign(ex, query, auth.group(2), hex(digest("SHA-256", body)), secret))) {
            error(ex, 400, "SignatureDoesNotMatch", "Specified signature is not matched with our calculation.", requestId);
            return;
        }
        double[] a = grey(image(params.get("ImageDataA"), params.get("ImageURLA")));
        double[] b = grey(image(params.get("ImageDataB"), params.get("ImageURLB")));
        if (a == null || b == null) {
            error(ex, 400, "InvalidImage.Content", "The image content is invalid.", requestId);
            return;
        }
        double diff = 0;
        for (int i = 0; i < a.length; i++) {
            diff += Math.abs(a[i] - b[i]);
        }
        diff /= a.length;
        float confidence = (float) Math.max(0, 100 * (1 - diff / 64));
        JSONObject data = new JSONObject();
        data.put("Confidence", Math.round(confidence * 100) / 100f);
        // The thresholds are the same fixed array on every reply; nothing here derives them from
        // the comparison.
        data.put("Thresholds", new float[] {61f, 69f, 75f});
        data.put("MessageTips", "");
        JSONObject out = new JSONObject();
        out.put("RequestId", requestId);
        out.put("Data", data);
        OutsideServers.json(ex, 200, out.toJSONString());
    }

    private static String secretOf(String keyId) {
        for (String pair : System.getProperty("facebody.keys", "").split(",")) {
            int i = pair.indexOf(':');
            if (i > 0 && pair.substring(0, i).equals(keyId)) {
                return pair.substring(i + 1);
            }
        }
        return null;
    }

    /** ACS3-HMAC-SHA256: hex HMAC of "ACS3-HMAC-SHA256\n" + hex SHA-256 of the canonical request. */
    private static String sign(HttpExchange ex, Map<String, String> sortedQuery, String signedHeaders, String payloadHash, String secret) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : sortedQuery.entrySet()) {
            query.append(query.length() > 0 ? "&" : "").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        StringBuilder headers = new StringBuilder();
        for (String name : signedHeaders.split(";")) {
            headers.append(name).append(':').append(String.valueOf(ex.getRequestHeaders().getFirst(name)).trim()).append('\n');
        }
        String canonical = ex.getRequestMethod() + "\n" + ex.getRequestURI().getRawPath() + "\n" + query + "\n" + headers + "\n"
                + signedHeaders + "\n" + payloadHash;
        String toSign = "ACS3-HMAC-SHA256\n" + hex(digest("SHA-256", canonical.getBytes(StandardCharsets.UTF_8)));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] data) {
        return HexFormat.of().formatHex(data);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static BufferedImage image(String data, String url) {
        try {
            if (data != null && !data.isEmpty()) {
                if (data.startsWith("http://") || data.startsWith("https://")) {
                    url = data;
                } else {
                    int comma = data.indexOf(',');
                    return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(
                            data.startsWith("data:") && comma > 0 ? data.substring(comma + 1) : data)));
                }
            }
            if (url != null && !url.isEmpty()) {
                try (InputStream in = URI.create(url).toURL().openStream()) {
                    return ImageIO.read(in);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        return null;
    }

    private static double[] grey(BufferedImage img) {
        if (img == null) {
            return null;
        }
        BufferedImage small = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = small.createGraphics();
        g.drawImage(img, 0, 0, SIZE, SIZE, null);
        g.dispose();
        double[] px = new double[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                px[y * SIZE + x] = small.getRaster().getSample(x, y, 0);
            }
        }
        return px;
    }

    private static void error(HttpExchange ex, int status, String code, String message, String requestId) throws IOException {
        JSONObject out = new JSONObject();
        out.put("RequestId", requestId);
        out.put("Code", code);
        out.put("Message", message);
        OutsideServers.json(ex, status, out.toJSONString());
    }
}
