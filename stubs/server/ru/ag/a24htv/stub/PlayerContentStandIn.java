package ru.ag.a24htv.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the player library's content servers, on 127.0.0.1:8725: the remote
 * config of a channel (GET /sdk/{channel}.json, {"result":{"sdk_config":{...}}}), the timezone API
 * that places the viewer (GET /timezone), the whoami proxy check (GET /whoami), the HLS session
 * token (GET /session, {"s":token}), a region's stream list (GET /streams/{channel}/{region}.json),
 * its live HLS playlist (the last three 6 s segments of its clock), served only with a token this
 * server issued (GET /live/{channel}/{region}.m3u8?s=), whose segments carry a silent audio track
 * and no picture (LiveSegments),
 * and its EPG (GET /epg/{channel}/{region}.json), built hour by hour from its programme titles and
 * shifted by the region's hours. Each region of its table is one orbit of the config. Every request
 * is kept; the configs are built on first ask and may then be changed.
 */
public class PlayerContentStandIn {
    public static final int PORT = 8725;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    /** The regions (orbits): id, title, timezone, ISO 3166-2 code, geoname id, hours ahead of Moscow. */
    public final List<Object[]> regions = new ArrayList<>();
    /** The programme titles an EPG cycles through, one an hour. */
    public final List<String> programmes = new ArrayList<>();
    /** Where the timezone API places the viewer. */
    public String viewerTimezone = "Asia/Yekaterinburg";
    public int viewerGeonameId = 1486209;
    public String viewerRegion = "RU-SVE";
    /** When true, whoami answers that this viewer is blocked. */
    public boolean blockUser = false;
    /** channel id -> its remote config (sdk_config), built on first ask. */
    public final Map<String, JSONObject> configs = Collections.synchronizedMap(new LinkedHashMap<>());
    /** "path?query" of every request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The session tokens issued; a playlist is served only with one of them. */
    public final Set<String> sessions = Collections.synchronizedSet(new HashSet<>());
    /** Its side servers: restrictions, AdFox id, tracking. */
    public final PlayerStatsStandIn stats = new PlayerStatsStandIn(BASE);

    HttpServer server;

    public PlayerContentStandIn() {
        regions.add(new Object[]{"moscow", "Москва", "Europe/Moscow", "RU-MOW", 524901, 0});
        regions.add(new Object[]{"ural", "Урал", "Asia/Yekaterinburg", "RU-SVE", 1486209, 2});
        regions.add(new Object[]{"siberia", "Сибирь", "Asia/Novosibirsk", "RU-NVS", 1496747, 4});
        programmes.add("Доброе утро");
        programmes.add("Новости");
        programmes.add("Жить здорово");
        programmes.add("Модный приговор");
        programmes.add("Время покажет");
        programmes.add("Вечерний фильм");
    }

    void bind() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        stats.bind(server);
    }

    /** The remote config of a channel: the first region is the default, every region an orbit. */
    public JSONObject config(String channel) {
        return configs.computeIfAbsent(channel, c -> {
            try {
                JSONArray orbits = new JSONArray();
                for (Object[] region : regions) {
                    orbits.put(new JSONObject()
                            .put("title", region[1])
                            .put("timezones", new JSONArray().put(region[2]))
                            .put("region_iso_code", new JSONArray().put(region[3]))
                            .put("geoname_ids", new JSONArray().put(region[4]))
                            .put("streams_api_url", BASE + "/streams/" + c + "/" + region[0] + ".json")
                            .put("epg_api_url", BASE + "/epg/" + c + "/" + region[0] + ".json")
                            .put("epg_id", region[4])
                            .put("ad_injections_url", AdServerStandIn.BASE + "/schedule/" + c + ".json"));
                }
                JSONObject config = new JSONObject()
                        .put("player_title", "24htv")
                        .put("timezone", regions.get(0)[2])
                        .put("timezone_api_url", BASE + "/timezone")
                        .put("streams_api_url", BASE + "/streams/" + c + "/" + regions.get(0)[0] + ".json")
                        .put("epg_api_url", BASE + "/epg/" + c + "/" + regions.get(0)[0] + ".json")
                        .put("hls_session_url", BASE + "/session")
                        .put("whoami_urls", new JSONArray().put(BASE + "/whoami"))
                        .put("src_order", new JSONArray().put("hls"))
                        .put("master_epg_id", Integer.parseInt(c))
                        .put("ads_api_url", AdServerStandIn.BASE + "/ads/" + c + ".json")
                        .put("enable_ad_injections", true)
                        .put("ad_injections_url", AdServerStandIn.BASE + "/schedule/" + c + ".json")
                        .put("pauseroll_delay_sec", 5)
                        .put("tvis_url", AdServerStandIn.BASE + "/tvis/" + c + ".xml")
                        .put("orbits", orbits);
                stats.addTo(config, c);
                return config;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        // The request method is never checked, so any method on a known path gets the same answer
        // as GET, and this log line always says GET.
        System.out.println("[player stand-in] GET " + path);
        String[] p = path.split("/");
        Object answer;
        try {
            answer = route(p, query == null ? "" : query, exchange.getRemoteAddress().getAddress().getHostAddress());
        } catch (JSONException e) {
            answer = null;
        }
        send(exchange, path, answer);
    }

    /** Sends an answer of this port: 404 for none, a segment's bytes, a playlist's text or JSON. */
    static void send(HttpExchange exchange, String path, Object answer) throws IOException {
        byte[] bytes = answer == null ? new byte[0] : answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".ts") ? "video/mp2t" : answer instanceof String ? "application/vnd.apple.mpegurl" : "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String[] p, String query, String ip) throws JSONException {
        if (p.length == 3 && p[1].equals("sdk") && p[2].matches("\\d+\\.json")) {
            return new JSONObject().put("result", new JSONObject().put("sdk_config", config(p[2].replace(".json", ""))));
        }
        if (p.length == 2 && p[1].equals("timezone")) {
            return new JSONObject().put("result", new JSONObject().put("timezone", viewerTimezone)
                    .put("geoname_id", viewerGeonameId).put("region_iso3166_2_code", viewerRegion));
        }
        if (p.length == 2 && p[1].equals("whoami")) {
            return new JSONObject().put("result", new JSONObject().put("block_user", blockUser).put("ip", ip));
        }
        if (p.length == 2 && p[1].equals("session")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.add(token);
            return new JSONObject().put("s", token);
        }
        if (p.length != 4 || !p[2].matches("\\d+")) return null;
        // Segments need no session token and ignore the channel and region in their path; only the
        // playlist checks the token.
        if (p[1].equals("live") && p[3].endsWith(".ts")) return LiveSegments.ts(Long.parseLong(p[3].replace(".ts", "")), 6);
        Object[] region = region(p[3].replaceAll("\\..*$", ""));
        if (region == null) return null;
        if (p[1].equals("streams") && p[3].endsWith(".json")) {
            return new JSONObject()
                    .put("hls", new JSONArray().put(BASE + "/live/" + p[2] + "/" + region[0] + ".m3u8"))
                    .put("timezone", region[2]).put("geo", region[3]).put("country", "RU");
        }
        if (p[1].equals("live") && p[3].endsWith(".m3u8")) {
            // Any token this server issued works for every channel and region, and tokens are
            // never removed from sessions.
            if (!sessions.contains(query.replaceAll("^(.*&)?s=([^&]*).*$", "$2"))) return null;
            return LiveSegments.live("");
        }
        if (p[1].equals("epg") && p[3].endsWith(".json")) {
            long now = System.currentTimeMillis() / 1000;
            JSONArray list = new JSONArray();
            for (long hour = now / 3600 - 6; hour <= now / 3600 + 6; hour++) {
                String title = programmes.get((int) ((hour + (int) region[5]) % programmes.size()));
                list.put(new JSONObject().put("id", hour).put("title", title)
                        .put("begin_ts", hour * 3600).put("end_ts", hour * 3600 + 3600).put("advertisement_allowed", true)
                        .put("titles", new JSONArray().put(new JSONObject().put("lang_iso639_1", "ru").put("title", title))));
            }
            JSONObject epg = new JSONObject().put("id", Integer.parseInt(p[2])).put("title", region[1]).put("current_ts", now)
                    .put("timezone_sec", ((int) region[5] + 3) * 3600).put("programmes", list);
            stats.addTo(epg, p[2], (String) region[0]);
            return epg;
        }
        return null;
    }

    private Object[] region(String id) {
        for (Object[] region : regions) if (region[0].equals(id)) return region;
        return null;
    }
}
