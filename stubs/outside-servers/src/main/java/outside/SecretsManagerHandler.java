/*
 * Stand-in for the cloud secrets manager (AWS Secrets Manager JSON 1.1 API as the AWS SDK v2 client
 * sends it): POST with header X-Amz-Target "secretsmanager.CreateSecret" ({Name, SecretString}) keeps
 * a secret in memory, "secretsmanager.GetSecretValue" ({SecretId}) answers it ({ARN, Name,
 * SecretString, VersionId}); an unknown id gets HTTP 400 ResourceNotFoundException. The SDK is
 * pointed here with the system property aws.endpointUrlSecretsManager=http://127.0.0.1:port/secretsmanager
 * (credentials from aws.accessKeyId / aws.secretAccessKey; the signature is not checked).
 */
package outside;

import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SecretsManagerHandler implements HttpHandler {

    public static final String CONTEXT = "/secretsmanager";

    private final Map<String, String[]> secrets = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String target = String.valueOf(ex.getRequestHeaders().getFirst("X-Amz-Target"));
        JSONObject req = JSONObject.parseObject(OutsideServers.body(ex));
        if (req == null) {
            req = new JSONObject();
        }
        if (target.endsWith(".CreateSecret")) {
            String name = req.getString("Name");
            secrets.put(name, new String[] {req.getString("SecretString"), UUID.randomUUID().toString()});
            JSONObject r = new JSONObject();
            r.put("ARN", arn(name));
            r.put("Name", name);
            r.put("VersionId", secrets.get(name)[1]);
            send(ex, 200, r);
        } else if (target.endsWith(".GetSecretValue")) {
            String id = req.getString("SecretId");
            String[] secret = id == null ? null : secrets.get(id);
            if (secret == null) {
                JSONObject r = new JSONObject();
                r.put("__type", "ResourceNotFoundException");
                r.put("Message", "Secrets Manager can't find the specified secret.");
                send(ex, 400, r);
                return;
            }
            JSONObject r = new JSONObject();
            r.put("ARN", arn(id));
            r.put("Name", id);
            r.put("SecretString", secret[0]);
            r.put("VersionId", secret[1]);
            send(ex, 200, r);
        } else {
            JSONObject r = new JSONObject();
            r.put("__type", "UnknownOperationException");
            send(ex, 400, r);
        }
    }

    private static String arn(String name) {
        return "arn:aws:secretsmanager:cn-north-1:000000000000:secret:" + name;
    }

    private static void send(HttpExchange ex, int status, JSONObject body) throws IOException {
        OutsideServers.send(ex, status, "application/x-amz-json-1.1", body.toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
