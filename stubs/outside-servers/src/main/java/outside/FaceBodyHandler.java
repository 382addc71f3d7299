/*
 * Stand-in for the cloud face-body API's CompareFace action (RPC style, version 2019-12-30) as the
 * com.aliyun:facebody20191230 client sends it. The client posts to the server root, so this handler
 * is mounted at "/" and answers only Action=CompareFace (anything else: 404). Point the web app's
 * settings emobile.aliyunCloud.endpoint at 127.0.0.1:<port> and emobile.aliyunCloud.protocol at HTTP.
 * Access keys: system property facebody.keys = "keyId:secret[,keyId:secret...]"; each call's HMAC-SHA1
 * signature (signature version 1.0 over the sorted query and form parameters) is checked with the
 * key's secret. It decodes the two images (ImageDataA/B base64, or ImageURLA/B fetched), scales both
 * to 32x32 grey and answers Confidence = 100 * (1 - meanAbsDiff / 64), at least 0; an image it can't
 * decode gets HTTP 400 InvalidImage.Content, a bad key or signature HTTP 400/403 like the real API.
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
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class FaceBodyHandler implements HttpHandler {

    public static final String CONTEXT = "/";

    private static final int SIZE = 32;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = new TreeMap<>(OutsideServers.query(ex));
        String body = OutsideServers.body(ex);
        for (String kv : body.isEmpty() ? new String[0] : body.split("&")) {
            int i = kv.indexOf('=');
            params.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(i < 0 ? "" : kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        String requestId = UUID.randomUUID().toString();
        if (!"/".equals(ex.getRequestURI().getPath()) || !"CompareFace".equals(params.get("Action"))) {
            error(ex, 404, "InvalidAction.NotFound", "Specified api is not found.", requestId);
            return;
        }
        String secret = secretOf(params.get("AccessKeyId"));
        if (secret == null) {
            error(ex, 400, "InvalidAccessKeyId.NotFound", "Specified access key is not found.", requestId);
            return;
        }
        String signature = params.remove("Signature");
        if (signature == null || !signature.equals(sign(ex.getRequestMethod(), params, secret))) {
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

    static String sign(String method, Map<String, String> sorted, String secret) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            query.append('&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        String toSign = method + "&" + encode("/") + "&" + encode(query.length() > 0 ? query.substring(1) : "");
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((secret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
