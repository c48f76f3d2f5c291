package ru.ag.a24htv.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the operator's API server (the app's api_url, http://127.0.0.1:8724/v2) and its
 * metrics collector (/metrics), on this machine only, with the player library's content servers
 * beside it (PlayerContentStandIn, 127.0.0.1:8725) and their ad server (AdServerStandIn,
 * 127.0.0.1:8733). It keeps its state in memory and changes it
 * as calls come in: the network and provider settings it answers with, its documents, the
 * devices it knows and the tokens it has issued, and every metrics hit it receives. Errors are
 * answered as the app reads them: {"error":{"message":...}} with an HTTP status.
 */
public class ApiStandIn {
    public static final int PORT = 8724;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    /** The metrics collector listens on a plain socket: the app's metrics URLs carry raw {} and [], which the JDK's HTTP server refuses. */
    public static final int METRICS_PORT = 8726;

    private HttpServer server;
    private java.net.ServerSocket metricsSocket;

    // network and provider, as GET /users/self/network answers them
    public String country = "RU";
    public int providerId = 1;
    public String landing = "Смотрите 24 канала бесплатно. Поддержка: +7 800 000-00-24, support@24htv.test";
    public String supportPhone = "+7 800 000-00-24";
    public String supportEmail = "support@24htv.test";
    /** When false, /users/self/network fails with 503, as a server outage would. */
    public boolean networkUp = true;

    public final Map<String, String> documents = new LinkedHashMap<>();
    /** device id -> user id, for the devices that a user has registered */
    public final Map<String, Integer> devices = new HashMap<>();
    /** access token -> user id */
    public final Map<String, Integer> tokens = new HashMap<>();
    public final List<String> metricsHits = Collections.synchronizedList(new ArrayList<>());
    public SignInStandIn signIn;

    /**
     * The endpoints of one job each; a part answers null for a call that is not its own.
     */
    public interface Part {
        Object route(String method, String path, Map<String, String> query, String body) throws JSONException;
    }

    private final List<Part> parts = new ArrayList<>();
    public final BillingStandIn billing = new BillingStandIn(this);
    public final CatalogueStandIn catalogue = new CatalogueStandIn(this);
    public final SettingsStandIn settings = new SettingsStandIn(this);
    /** The player library's content servers, on their own port. */
    public final PlayerContentStandIn player = new PlayerContentStandIn();
    /** The player library's ad server, on its own port. */
    public final AdServerStandIn ads = new AdServerStandIn();

    /** The salt the collector shares with the app (its metrics_salt). */
    public String metricsSalt = "24htv-metrics-salt-7f3a";

    public ApiStandIn() {
        parts.add(signIn = new SignInStandIn(this));
        parts.add(settings);
        documents.put("agreement", "Оферта: условия оказания услуг стенда.");
        documents.put("terms", "Правила пользования сервисом.");
        documents.put("privacy", "Политика конфиденциальности стенда.");
        parts.add(billing);
        parts.add(catalogue);
        parts.add(new ChannelStreamStandIn(this));
        parts.add(new VideoStandIn(this));
    }

    /** Waits up to five minutes for the ports, which other builds on this machine may hold. */
    public static ApiStandIn start() throws IOException {
        ApiStandIn api = new ApiStandIn();
        // Another build's stand-in may hold the ports for a while: wait for all of them to be free.
        for (long deadline = System.currentTimeMillis() + 300000; api.server == null; ) {
            try {
                api.metricsSocket = new java.net.ServerSocket(METRICS_PORT, 50, java.net.InetAddress.getByName("127.0.0.1"));
                try {
                    api.server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                    api.player.bind();
                    api.ads.bind();
                } catch (BindException e) {
                    if (api.server != null) api.server.stop(0);
                    if (api.player.server != null) api.player.stop();
                    api.player.server = null;
                    api.server = null;
                    api.metricsSocket.close();
                    throw e;
                }
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) throw e;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException i) {
                    throw new IOException(i);
                }
            }
        }
        api.server.createContext("/", api::handle);
        api.server.start();
        api.player.server.start();
        api.ads.server.start();
        Thread metrics = new Thread(api::serveMetrics, "metrics stand-in");
        metrics.setDaemon(true);
        metrics.start();
        return api;
    }

    public void stop() {
        server.stop(0);
        player.stop();
        ads.stop();
        try {
            metricsSocket.close();
        } catch (IOException ignored) {
        }
    }

    private void serveMetrics() {
        while (!metricsSocket.isClosed()) {
            try (java.net.Socket socket = metricsSocket.accept()) {
                java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                // the target is all between the method and the version: a value the app sends raw may hold a space
                String line = in.readLine();
                String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
                for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                }
                int q = target.indexOf('?');
                Object answer = route("GET", q < 0 ? target : target.substring(0, q), query(q < 0 ? null : target.substring(q + 1)), "");
                int status = answer instanceof Error ? ((Error) answer).status : 200;
                byte[] bytes = (answer instanceof Error ? ((Error) answer).message : answer.toString()).getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 " + status + " X\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(bytes);
            } catch (IOException | JSONException | RuntimeException e) {
                if (metricsSocket.isClosed()) return;
            }
        }
    }

    /** A user's device, as the sign-in would have registered it; returns the user's id. */
    public int registerDevice(String deviceId, int userId) {
        devices.put(deviceId, userId);
        return userId;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        System.out.println("[api stand-in] " + method + " " + path);
        try {
            Object answer = route(method, path, query, body);
            if (answer instanceof Error) {
                send(exchange, ((Error) answer).status, new JSONObject().put("error", new JSONObject().put("message", ((Error) answer).message)).toString(), "application/json");
            } else if (answer instanceof byte[]) {
                send(exchange, 200, (byte[]) answer, path.endsWith(".ts") ? "video/mp2t" : "image/png");
            } else if (answer instanceof String) {
                send(exchange, 200, (String) answer, "text/plain; charset=utf-8");
            } else {
                send(exchange, 200, answer.toString(), "application/json");
            }
        } catch (JSONException e) {
            send(exchange, 400, "{\"error\":{\"message\":\"bad_request\"}}", "application/json");
        }
    }

    private Object route(String method, String path, Map<String, String> query, String body) throws JSONException {
        if (path.startsWith("/metrics/")) {
            if (!metricsSigned(path.substring("/metrics/".length()), query)) return error(403, "bad_signature");
            metricsHits.add(path.substring("/metrics/".length()) + "?" + new JSONObject(query));
            return "ok";
        }
        if (method.equals("GET") && path.startsWith("/static/")) return placeholder(path.substring("/static/".length()));
        if (!path.startsWith("/v2/")) return new Error(404, "not_found");
        path = path.substring(3);
        if (method.equals("GET") && path.equals("/users/self/network")) {
            if (!networkUp) return new Error(503, "service_unavailable");
            return network();
        }
        if (method.equals("GET") && path.startsWith("/docs/")) {
            String text = documents.get(path.substring("/docs/".length()));
            return text == null ? new Error(404, "not_found") : text;
        }
        if (method.equals("GET") && path.equals("/platform/configuration")) {
            return new JSONObject()
                    .put("catchup_blackout_safe_area", 30)
                    .put("catchup_blackout_mattress_url", BASE + "/v2/streams/blackout.m3u8")
                    .put("playback_stat_report_interval", 60);
        }
        if (method.equals("POST") && path.equals("/auth/device")) {
            String deviceId = new JSONObject(body).optString("device_id");
            Integer user = devices.get(deviceId);
            if (user == null) return new Error(401, "device_not_found");
            return issueToken(user);
        }
        for (Part part : parts) {
            Object answer = part.route(method, path, query, body);
            if (answer != null) return answer;
        }
        return error(404, "not_found");
    }

    /**
     * The images the catalogue names (/static/{kind}{id}.png): a plain 160x90 PNG of one colour per
     * kind, channel logos blue, promo banners orange, programme covers green, video covers purple.
     */
    private static Object placeholder(String name) {
        int rgb;
        if (name.matches("ch\\d+\\.png")) rgb = 0x2E6BD1;
        else if (name.matches("promo(_wide)?\\.png")) rgb = 0xE07B1A;
        else if (name.matches("p\\d+\\.png")) rgb = 0x2E9E5B;
        else if (name.matches("v\\d+\\.png")) rgb = 0x7B3FB5;
        else return new Error(404, "not_found");
        int width = 160, height = 90;
        byte[] rows = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            rows[i++] = 0;
            for (int x = 0; x < width; x++) {
                rows[i++] = (byte) (rgb >> 16);
                rows[i++] = (byte) (rgb >> 8);
                rows[i++] = (byte) rgb;
            }
        }
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput(rows);
        deflater.finish();
        java.io.ByteArrayOutputStream packed = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) packed.write(buffer, 0, deflater.deflate(buffer));
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", header.array());
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /** A PNG chunk: length, type, data and the CRC-32 of type and data. */
    private static void chunk(java.io.ByteArrayOutputStream png, String type, byte[] data) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.writeBytes(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        png.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
        png.writeBytes(data);
        png.writeBytes(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The hit's sig against MD5 of the salt and its fields, in the order the collector sums them. */
    private boolean metricsSigned(String kind, Map<String, String> q) {
        String[] fields = kind.equals("playback")
                ? new String[] {"as", "a", "gi", "cn", "did", "ep", "ps", "pt", "g", "prv", "sid", "c", "st", "u", "us", "vd", "ver", "vid"}
                : new String[] {"ab", "as", "a", "gi", "did", "t", "p", "pp", "pf", "pt", "prv", "sid", "c", "ss", "u", "us", "v", "vd", "ver"};
        StringBuilder text = new StringBuilder(metricsSalt);
        for (String field : fields) text.append(q.getOrDefault(field, ""));
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString().equals(q.get("sig"));
        } catch (java.security.NoSuchAlgorithmException e) {
            return false;
        }
    }

    /** The user that an access_token of the query belongs to, or null. */
    public Integer userOf(Map<String, String> query) {
        return tokens.get(query.get("access_token"));
    }

    /** An answer {"error":{"message":message}} with this HTTP status. */
    public static Object error(int status, String message) {
        return new Error(status, message);
    }

    private JSONObject network() throws JSONException {
        JSONObject provider = new JSONObject()
                .put("id", providerId)
                .put("proxy", "")
                .put("support", new JSONObject().put("phone", supportPhone).put("email", supportEmail))
                .put("landing", new JSONObject()
                        .put("login", new JSONObject().put("description", landing))
                        .put("support", new JSONObject().put("phone", supportPhone).put("email", supportEmail).put("url", "")));
        return new JSONObject()
                .put("remote", "127.0.0.1")
                .put("country", country)
                .put("static_url", BASE + "/static/")
                .put("provider", provider)
                .put("agreement", BASE + "/v2/docs/agreement")
                .put("terms", BASE + "/v2/docs/terms")
                .put("privacy", BASE + "/v2/docs/privacy");
    }

    public JSONObject issueToken(int user) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return new JSONObject().put("access_token", token);
    }

    private static final class Error {
        final int status;
        final String message;

        Error(int status, String message) {
            this.status = status;
            this.message = message;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange exchange, int status, String text, String type) throws IOException {
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
