/*
 * Stand-in for the outside HTTP services the parts call and no registry serves: one small
 * server on a localhost port (JDK com.sun.net.httpserver), one handler class per service.
 * Each handler says at its top which service it stands in for and keeps its state in memory.
 */
package outside;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class OutsideServers {

    private final HttpServer server;

    private OutsideServers(HttpServer server) {
        this.server = server;
    }

    /** Starts every handler on localhost:port (0 = any free port). */
    public static OutsideServers start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // one line per service: context path -> handler
        server.createContext(DbtCloudHandler.CONTEXT, safe(DbtCloudHandler.fromSystemProperty()));
        server.createContext(DingTalkHandler.CONTEXT, safe(new DingTalkHandler()));
        server.createContext(FeishuHandler.CONTEXT, safe(new FeishuHandler()));
        server.createContext(WeLinkHandler.CONTEXT, safe(new WeLinkHandler()));
        server.createContext(FaceBodyHandler.CONTEXT, safe(new FaceBodyHandler()));
        server.createContext(GeocodeHandler.CONTEXT, safe(new GeocodeHandler()));
        server.createContext(EcologyHandler.CONTEXT, safe(new EcologyHandler()));
        server.createContext(SmsGatewayHandler.CONTEXT, safe(new SmsGatewayHandler()));
        server.createContext(EteamsHandler.CONTEXT, safe(new EteamsHandler()));
        server.createContext(ChinaMobileHandler.CONTEXT, safe(new ChinaMobileHandler()));
        server.createContext(UserSyncHandler.CONTEXT, safe(new UserSyncHandler()));
        server.createContext(EsbFaceHandler.CONTEXT, safe(new EsbFaceHandler()));
        server.createContext(TjyhCryptoHandler.CONTEXT, safe(new TjyhCryptoHandler()));
        server.createContext(SecretsManagerHandler.CONTEXT, safe(new SecretsManagerHandler()));
        server.createContext(KmsHandler.CONTEXT, safe(new KmsHandler()));
        server.createContext(UasHandler.CONTEXT, safe(new UasHandler()));
        server.createContext(SpeechHandler.CONTEXT, safe(new SpeechHandler()));
        server.start();
        return new OutsideServers(server);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        OutsideServers s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("outside servers listening on " + s.url());
    }

    // ---- small helpers shared by the handlers ----

    public static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static Map<String, String> query(HttpExchange ex) {
        Map<String, String> m = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) {
            return m;
        }
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    public static void json(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Wraps a handler so an uncaught error becomes a 500 instead of a dropped connection. */
    public static HttpHandler safe(HttpHandler h) {
        return ex -> {
            try {
                h.handle(ex);
            } catch (Exception e) {
                json(ex, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
            } finally {
                ex.close();
            }
        };
    }
}
