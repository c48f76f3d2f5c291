package ru.ag.a24htv.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the operator's channel playback endpoints: the stream of a channel
 * (GET /channels/{id}/stream?ts=, 0 live, else the archive from that second; with type=config,
 * the player library's remote config URL in config.android_mobile), the HLS playlist it names,
 * served here with its segments (GET /streams/{name}.m3u8, /streams/{name}/{n}.ts, LiveSegments:
 * live, or VOD as long as the VideoStandIn item it names), the channel's schedule
 * (GET /channels/{id}/schedule?start&end), built hour by hour from the catalogue's programmes,
 * and the viewing statistics the player reports (PATCH /users/self/stat/{id} {"duration":n}).
 * Each stream answer opens a stat record; every stream request and stat report is kept.
 */
public class ChannelStreamStandIn implements ApiStandIn.Part {
    private static final Map<ApiStandIn, ChannelStreamStandIn> OF = Collections.synchronizedMap(new WeakHashMap<>());

    /** The programmes a schedule cycles through, one an hour: id, title, age (four of CatalogueStandIn's, so that GET /programs/{id} has each). */
    public final List<Object[]> catalogue = new ArrayList<>();
    /** Programme ids whose archive may not be shown (is_catchup_available false). */
    public final List<Integer> noCatchup = new ArrayList<>();
    /** "channel id:ts" of every stream request, in order. */
    public final List<String> streamRequests = Collections.synchronizedList(new ArrayList<>());
    /** stat id -> the last duration reported (seconds watched), for the stats opened so far. */
    public final Map<String, Integer> stats = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<String> statReports = Collections.synchronizedList(new ArrayList<>());

    private final ApiStandIn api;
    private int nextStat = 1;

    public ChannelStreamStandIn(ApiStandIn api) {
        this.api = api;
        try {
            for (JSONObject program : api.catalogue.programs) {
                int id = program.getInt("id");
                if (id == 13 || id == 14 || id == 41 || id == 42) catalogue.add(new Object[]{id, program.getString("title"), program.getInt("age")});
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        OF.put(api, this);
    }

    /** This part of a running stand-in server. */
    public static ChannelStreamStandIn of(ApiStandIn api) {
        return OF.get(api);
    }

    @Override
    public Object route(String method, String path, Map<String, String> query, String body) throws JSONException {
        String[] p = path.split("/");
        if (method.equals("GET") && p.length == 3 && p[1].equals("streams") && p[2].endsWith(".m3u8")) {
            String name = p[2].replace(".m3u8", "");
            // The playlist reads no query, so the ts carried by the hls link of a stream answer
            // changes nothing: an archive link gives the same playlist as the live link of that
            // name.
            Integer seconds = VideoStandIn.of(api).duration(name);
            return seconds == null ? LiveSegments.live(name + "/") : LiveSegments.vod(name + "/", seconds);
        }
        if (method.equals("GET") && p.length == 4 && p[1].equals("streams") && p[3].matches("\\d+\\.ts")) {
            // Only the segment number is read and the stream name in the path is ignored, so every
            // stream serves the same silent six-second segments.
            return LiveSegments.ts(Long.parseLong(p[3].replace(".ts", "")), 6);
        }
        boolean channelCall = p.length == 4 && p[1].equals("channels") && p[2].matches("\\d+");
        boolean statCall = method.equals("PATCH") && p.length == 5 && path.startsWith("/users/self/stat/");
        if (!(channelCall && method.equals("GET") && (p[3].equals("stream") || p[3].equals("schedule"))) && !statCall) return null;
        Integer user = api.userOf(query);
        if (user == null) return ApiStandIn.error(401, "unauthorized");
        if (statCall) {
            String id = p[4];
            if (!stats.containsKey(id)) return ApiStandIn.error(404, "not_found");
            int duration = new JSONObject(body).getInt("duration");
            stats.put(id, duration);
            statReports.add(id + ":" + duration);
            return new JSONObject().put("id", id).put("duration", duration);
        }
        int channel = Integer.parseInt(p[2]);
        if (p[3].equals("stream")) {
            int ts = Integer.parseInt(query.getOrDefault("ts", "0"));
            streamRequests.add(channel + ":" + ts);
            String stat = "stat-" + (nextStat++);
            stats.put(stat, 0);
            JSONObject stream = "config".equals(query.get("type"))
                    ? new JSONObject().put("config", new JSONObject().put("android_mobile", PlayerContentStandIn.BASE + "/sdk/" + channel + ".json"))
                    : new JSONObject().put("hls", ApiStandIn.BASE + "/v2/streams/" + channel + ".m3u8" + (ts > 0 ? "?ts=" + ts : ""));
            return stream
                    .put("img", ApiStandIn.BASE + "/static/screens/" + channel + "/")
                    .put("stat", new JSONObject().put("id", stat));
        }
        return schedule(channel, Integer.parseInt(query.get("start")), Integer.parseInt(query.get("end")));
    }

    /** The programmes of the hours that meet [start, end), each dated by its local day. */
    private JSONArray schedule(int channel, int start, int end) throws JSONException {
        JSONArray episodes = new JSONArray();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (long hour = start / 3600; hour * 3600 < end; hour++) {
            int timestamp = (int) (hour * 3600);
            Object[] program = catalogue.get((int) (hour % catalogue.size()));
            episodes.put(new JSONObject()
                    .put("id", channel + "-" + timestamp)
                    .put("date", day.format(new Date(timestamp * 1000L)))
                    .put("channel_id", channel)
                    .put("timestamp", timestamp)
                    .put("duration", 3600)
                    .put("is_catchup_available", !noCatchup.contains(program[0]))
                    .put("program", new JSONObject().put("id", program[0]).put("title", program[1]).put("age", program[2]).put("img", new JSONArray()))
                    .put("episode", new JSONObject().put("id", timestamp / 3600).put("title", program[1] + ", " + new SimpleDateFormat("HH:mm").format(new Date(timestamp * 1000L)))));
        }
        return episodes;
    }
}
