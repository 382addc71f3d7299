/*
 * Stand-in for the UAS gateway (unified authentication) that exchanges a temporary DingTalk auth code
 * for the user's identity. Mounted at /uas: a uasUrl of http://127.0.0.1:port/uas points the caller here.
 * Apps are registered first: POST /uas/apps {appId, appSecret, fromAppId, aesKey, publicKey (Base64 X.509
 * RSA)}. A user signing in: POST /uas/codes {dingTalkUserId, deviceId} issues a one-time tempAuthCode and
 * the user's accessToken, answered as {tempAuthCode, accessToken}.
 * POST /uas/bf-portal/des/oauth/token {appId, appSecret} answers {code:0, data:{token, expires_in:7200}}
 * for a registered app, else code 40001.
 * POST /uas/bf-portal/des/60400020, header accessToken (a token issued here), body {requestId, timestamp,
 * requestBody, signature}: requestBody is AES/ECB/PKCS5 (key = aesKey UTF-8 bytes, Base64) of
 * {tempAuthCode, fromAppId}; signature is Base64 SHA1withRSA over requestId + timestamp + plaintext,
 * checked with the app's public key. A known code of that app answers
 * {code:0, data:{dingTalkUserId, deviceId, accessToken}}; otherwise a non-zero code and msg.
 */
package outside;

import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UasHandler implements HttpHandler {

    public static final String CONTEXT = "/uas";

    /** appId -> registration */
    private final Map<String, JSONObject> apps = new ConcurrentHashMap<>();
    /** app token -> appId */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** tempAuthCode -> {dingTalkUserId, deviceId, accessToken} */
    private final Map<String, JSONObject> codes = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
        JSONObject req = JSONObject.parseObject(OutsideServers.body(ex));
        if (req == null) {
            req = new JSONObject();
        }
        if (path.equals("/apps")) {
            apps.put(req.getString("appId"), req);
            OutsideServers.json(ex, 200, "{\"code\":0}");
        } else if (path.equals("/codes")) {
            JSONObject user = new JSONObject();
            user.put("dingTalkUserId", req.getString("dingTalkUserId"));
            user.put("deviceId", req.getString("deviceId"));
            user.put("accessToken", UUID.randomUUID().toString());
            String code = UUID.randomUUID().toString().replace("-", "");
            codes.put(code, user);
            JSONObject r = new JSONObject();
            r.put("tempAuthCode", code);
            r.put("accessToken", user.getString("accessToken"));
            OutsideServers.json(ex, 200, r.toJSONString());
        } else if (path.equals("/bf-portal/des/oauth/token")) {
            JSONObject app = apps.get(String.valueOf(req.getString("appId")));
            if (app == null || !app.getString("appSecret").equals(req.getString("appSecret"))) {
                reply(ex, 40001, "appId或appSecret错误", null);
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, app.getString("appId"));
            JSONObject data = new JSONObject();
            data.put("token", token);
            data.put("expires_in", 7200);
            reply(ex, 0, "success", data);
        } else if (path.equals("/bf-portal/des/60400020")) {
            String appId = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("accessToken")));
            if (appId == null) {
                reply(ex, 40014, "accessToken无效", null);
                return;
            }
            JSONObject app = apps.get(appId);
            String plain;
            boolean signed;
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(app.getString("aesKey").getBytes(StandardCharsets.UTF_8), "AES"));
                plain = new String(cipher.doFinal(Base64.getDecoder().decode(req.getString("requestBody"))), StandardCharsets.UTF_8);
                Signature verifier = Signature.getInstance("SHA1withRSA");
                verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(Base64.getMimeDecoder().decode(app.getString("publicKey")))));
                verifier.update((req.getString("requestId") + req.getString("timestamp") + plain).getBytes(StandardCharsets.UTF_8));
                signed = verifier.verify(Base64.getDecoder().decode(req.getString("signature")));
            } catch (Exception e) {
                reply(ex, 40002, "报文解密失败", null);
                return;
            }
            if (!signed) {
                reply(ex, 40003, "签名验证失败", null);
                return;
            }
            JSONObject body = JSONObject.parseObject(plain);
            if (!app.getString("fromAppId").equals(body.getString("fromAppId"))) {
                reply(ex, 40004, "fromAppId不符", null);
                return;
            }
            JSONObject user = codes.remove(String.valueOf(body.getString("tempAuthCode")));
            if (user == null) {
                reply(ex, 40005, "临时授权码无效", null);
                return;
            }
            reply(ex, 0, "success", user);
        } else {
            OutsideServers.json(ex, 404, "{}");
        }
    }

    private static void reply(HttpExchange ex, int code, String msg, JSONObject data) throws IOException {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("msg", msg);
        if (data != null) {
            r.put("data", data);
        }
        OutsideServers.json(ex, 200, r.toJSONString());
    }
}
