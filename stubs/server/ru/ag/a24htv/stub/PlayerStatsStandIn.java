/*
 * Requests on all four bound contexts reach handle, which splits the raw query on "&" and
 * URL-decodes each value into an ordered map, dropping pairs that have no name before "=". route
 * then chooses the answer from the path's slash-split segments. A path that no branch matches, or
 * a JSONException, gives null, and every answer goes to PlayerContentStandIn.send. addTo needs a
 * config that already holds an "orbits" array, because it rewrites each orbit's streams_api_url
 * into its restrictions URL.
 */
package ru.ag.a24htv.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the player library's side servers on PlayerContentStandIn's port 8725:
 * a channel's geo restriction schedule (GET /restrictions/{channel}/{region}.json,
 * {"current_ts","restrictions":[...]}, from its own table of windows), the replacement stream a
 * window plays instead (GET /replacement/{channel}.m3u8, a looping slate of LiveSegments' segments), the
 * AdFox id (GET /adfox/getid?t=json, {"value":id}, a new id on every ask) and the tracking pixel
 * (GET /track?event=...), which keeps every hit with its query decoded. It adds to each channel's
 * remote config the keys the player reads for these: tracking, adfox_getid_url, the restriction
 * replacement and period, each orbit's restrictions_api_url and the cast sender; and to each EPG
 * its tracking.
 */
public class PlayerStatsStandIn {
    /** The restriction windows: channel id, begin and end (unix seconds), forbidden countries, broadcasting allowed. */
    public final List<Object[]> windows = Collections.synchronizedList(new ArrayList<>());
    /** The AdFox ids issued, in order. */
    public final List<String> lpdids = Collections.synchronizedList(new ArrayList<>());
    /** Every tracking hit: its query, decoded. */
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<>());
    private final Random random = new Random();
    private final String base;

    PlayerStatsStandIn(String base) {
        this.base = base;
    }

    /** Adds a window in which the channel is forbidden in these countries (none: not broadcast at all). */
    public void restrict(String channel, long beginSec, long endSec, String... forbiddenCountries) {
        windows.add(new Object[]{channel, beginSec, endSec, forbiddenCountries, forbiddenCountries.length > 0});
    }

    void bind(HttpServer server) {
        server.createContext("/restrictions/", this::handle);
        server.createContext("/replacement/", this::handle);
        server.createContext("/adfox/", this::handle);
        server.createContext("/track", this::handle);
    }

    void addTo(JSONObject config, String channel) throws JSONException {
        String query = "event={{EVENT_NAME}}&uid={{UID}}&sid={{SID}}&epg={{EPG_ID}}&ts={{EVENT_TS}}"
                + "&fmt={{STREAM_FORMAT}}&cdn={{CDN}}&path={{STREAM_PATH}}&blackout={{WAS_BLACKOUTED}}"
                + "&init_ms={{INIT_BEFORE_STREAM_OR_AD_REQUEST_MSEC}}&buffering_ms={{STREAM_OR_AD_INITIAL_BUFFERING_MSEC}}";
        config.put("tracking", new JSONObject()
                        .put("events", new JSONObject()
                                .put("init_end", new JSONArray().put(base + "/track?from=config&" + query))
                                .put("heartbeat", new JSONArray().put(base + "/track?from=config&" + query)))
                        .put("heartbeat_period_sec", 10))
                .put("adfox_getid_url", base + "/adfox/getid?t=xml&r={{rand}}")
                .put("restrictions_replacement_url", base + "/replacement/" + channel + ".m3u8")
                .put("restrictions_period_sec", 30)
                .put("caf_sender", new JSONObject()
                        .put("receiver_id", "A24C0" + channel)
                        .put("receiver_namespace", "urn:x-cast:ru.ag.a24htv")
                        .put("commands", new JSONObject().put("start", new JSONObject()
                                .put("action", "start")
                                .put("receiver_config_url", base + "/sdk/" + channel + ".json")
                                .put("uid", channel))));
        JSONArray orbits = config.getJSONArray("orbits");
        for (int i = 0; i < orbits.length(); i++) {
            String streams = orbits.getJSONObject(i).getString("streams_api_url");
            orbits.getJSONObject(i).put("restrictions_api_url", streams.replace("/streams/", "/restrictions/"));
        }
    }

    void addTo(JSONObject epg, String channel, String region) throws JSONException {
        epg.put("tracking", new JSONObject().put("events", new JSONObject().put("heartbeat", new JSONArray()
                .put(base + "/track?from=epg&channel=" + channel + "&region=" + region + "&event={{EVENT_NAME}}&ts={{EVENT_TS}}"))));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        System.out.println("[player stand-in] GET " + path);
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Object answer;
        try {
            answer = route(path.split("/"), params);
        } catch (JSONException e) {
            answer = null;
        }
        PlayerContentStandIn.send(exchange, path, answer);
    }

    private Object route(String[] p, Map<String, String> query) throws JSONException {
        if (p.length == 2 && p[1].equals("track") && query.containsKey("event")) {
            hits.add(query);
            return "";
        }
        if (p.length == 3 && p[1].equals("adfox") && p[2].equals("getid") && "json".equals(query.get("t"))) {
            String id = Long.toUnsignedString(random.nextLong());
            lpdids.add(id);
            return new JSONObject().put("value", id);
        }
        if (p.length == 4 && p[1].equals("restrictions") && p[3].endsWith(".json")) {
            JSONArray list = new JSONArray();
            synchronized (windows) {
                for (Object[] w : windows) {
                    if (!w[0].equals(p[2])) continue;
                    list.put(new JSONObject().put("begin_ts", w[1]).put("end_ts", w[2])
                            .put("forbidden_countries", new JSONArray((String[]) w[3])).put("broadcasting_allowed", w[4]));
                }
            }
            return new JSONObject().put("current_ts", System.currentTimeMillis() / 1000).put("restrictions", list);
        }
        if (p.length == 3 && p[1].equals("replacement") && p[2].matches("slate\\d+\\.ts")) return LiveSegments.ts(Long.parseLong(p[2].replaceAll("\\D", "")), 6);
        if (p.length == 3 && p[1].equals("replacement") && p[2].endsWith(".m3u8")) return LiveSegments.vod("slate", 18);
        return null;
    }
}
