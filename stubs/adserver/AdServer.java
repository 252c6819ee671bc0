/*
 * Stand-in for the ad server: ad services are not rebuilt here. It is the JDK's own HTTP server on a
 * loopback port that the system property "adserver.port" gives (0, the default, takes a free one).
 *   POST /ad     the request that DeviceUtils.buildRequestJson makes: one ad for its slot_id, its size
 *                taken from the request, in the shape NativeAdParser reads; code 1 for an empty slot_id
 *   GET  /show   the ad's exposure tracker, counted
 *   GET  /click  the ad's click tracker, counted, answering 302 to the ad's link
 *   GET  /landing the ad's link
 * Any other path answers 404.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {
    private final HttpServer server;
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    public volatile String lastUserAgent;

    public AdServer() throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("adserver.port", 0));
        server = HttpServer.create(address, 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
    }

    /** Waits up to five seconds for at least {@code expected} hits on the path, and returns its count. */
    public int awaitHits(String path, int expected) throws InterruptedException {
        for (int i = 0; i < 250 && hits(path) < expected; i++) {
            Thread.sleep(20);
        }
        return hits(path);
    }

    public int hits(String path) {
        AtomicInteger count = hits.get(path);
        return count == null ? 0 : count.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        lastUserAgent = exchange.getRequestHeaders().getFirst("User-Agent");
        try {
            if (path.equals("/ad") && exchange.getRequestMethod().equals("POST")) {
                send(exchange, 200, answer(new JSONObject(read(exchange.getRequestBody()))).toString());
            } else if (path.equals("/show")) {
                send(exchange, 200, "ok");
            } else if (path.equals("/click")) {
                exchange.getResponseHeaders().add("Location", url("/landing"));
                send(exchange, 302, "");
            } else if (path.equals("/landing")) {
                send(exchange, 200, "<html><body>landing</body></html>");
            } else {
                send(exchange, 404, "not found");
            }
        } catch (JSONException e) {
            send(exchange, 400, e.getMessage());
        }
        // counted once answered, so that a waiting test sees the whole exchange
        hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
    }

    private JSONObject answer(JSONObject request) throws JSONException {
        String slot = request.optString("slot_id");
        if (slot.isEmpty()) {
            return new JSONObject().put("code", 1).put("msg", "no ad for an empty slot_id");
        }
        String link = url("/landing");
        JSONObject ad = new JSONObject()
                .put("ad_id", 1)
                .put("type", 1)
                .put("title", "ad for " + slot)
                .put("width", request.optInt("width"))
                .put("height", request.optInt("height"))
                .put("html", "<html><body><a href='" + link + "'>ad for " + slot + "</a></body></html>")
                .put("link", link)
                .put("click_action", 1)
                .put("sdk_params", new JSONObject().put("slot_id", slot))
                .put("exposure_tracking", new JSONArray().put(url("/show?slot=" + slot)))
                .put("click_tracking", new JSONArray().put(url("/click?slot=" + slot)));
        return new JSONObject().put("code", 0).put("msg", "Success").put("ads", new JSONArray().put(ad));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
