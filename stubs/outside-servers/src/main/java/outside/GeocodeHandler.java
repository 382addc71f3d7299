/*
 * Stand-in for the map service's reverse-geocode API (GET/POST /v3/geocode/regeo?key=&location=lng,lat)
 * as the web app's GetLocation calls it. Point the setting emobile.gAODEMapUrl at this server.
 * Keys: system property geocode.keys (comma separated); when unset any non-blank key is accepted.
 * It answers from a small data file (geocode.tsv on the class path, or the file named by system
 * property geocode.file: longitude, latitude, address per line) with the address of the nearest
 * point within 1000 m, in the API's envelope; no point near: formatted_address is [] as the API does.
 */
package outside;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class GeocodeHandler implements HttpHandler {

    public static final String CONTEXT = "/v3/geocode";

    private static final double MAX_DISTANCE = 1000;

    private static final AtomicInteger REQUESTS = new AtomicInteger();

    private final List<String[]> points = new ArrayList<>();

    /** Number of requests answered so far (all instances). */
    public static int requests() {
        return REQUESTS.get();
    }

    public GeocodeHandler() throws IOException {
        String file = System.getProperty("geocode.file");
        String text;
        if (file != null) {
            text = Files.readString(Path.of(file), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = GeocodeHandler.class.getResourceAsStream("/geocode.tsv")) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        for (String line : text.split("\n")) {
            String[] cols = line.split("\t");
            if (!line.startsWith("#") && cols.length == 3) {
                points.add(cols);
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        REQUESTS.incrementAndGet();
        Map<String, String> q = OutsideServers.query(ex);
        JSONObject out = new JSONObject();
        if (!ex.getRequestURI().getPath().equals(CONTEXT + "/regeo")) {
            OutsideServers.json(ex, 404, "{\"status\":\"0\",\"info\":\"UNKNOWN_API\"}");
            return;
        }
        String key = q.getOrDefault("key", "");
        String keys = System.getProperty("geocode.keys");
        if (key.isBlank() || (keys != null && !Arrays.asList(keys.split(",")).contains(key))) {
            out.put("status", "0");
            out.put("info", "INVALID_USER_KEY");
            out.put("infocode", "10001");
            OutsideServers.json(ex, 200, out.toJSONString());
            return;
        }
        String[] location = q.getOrDefault("location", "").split(",");
        double lng;
        double lat;
        try {
            lng = Double.parseDouble(location[0]);
            lat = Double.parseDouble(location[1]);
        } catch (RuntimeException e) {
            out.put("status", "0");
            out.put("info", "INVALID_PARAMS");
            out.put("infocode", "20000");
            OutsideServers.json(ex, 200, out.toJSONString());
            return;
        }
        String[] nearest = null;
        double best = MAX_DISTANCE;
        for (String[] p : points) {
            double d = distance(lng, lat, Double.parseDouble(p[0]), Double.parseDouble(p[1]));
            if (d <= best) {
                best = d;
                nearest = p;
            }
        }
        JSONObject regeocode = new JSONObject();
        regeocode.put("formatted_address", nearest == null ? new JSONArray() : nearest[2]);
        out.put("status", "1");
        out.put("info", "OK");
        out.put("infocode", "10000");
        out.put("regeocode", regeocode);
        OutsideServers.json(ex, 200, out.toJSONString());
    }

    /** Great-circle distance in metres. */
    private static double distance(double lng1, double lat1, double lng2, double lat2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }
}
