/*
 * The constructor registers the instance in a weak static map keyed by its ApiStandIn, and
 * SettingsStandIn's search finds the videos there through of. The code builds episode ids as
 * id*100 + season*10 + n - 10, so series 32 gives 3201, 3202, 3211 and 3212, and film 31 gives
 * 3101. History items are named "h-" plus the episode id. Each item is created at zero the first
 * time a card or stream asks for it.
 */
package ru.ag.a24htv.stub;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for video on demand: films by genre filter, paged (GET /videos?filters&limit&offset),
 * a video card with its episodes (a film's one without a season) and each one's history item (GET /videos/{id}), the stream of a film or an
 * episode (GET /videos/{id}/stream, /videos/{id}/episodes/{e}/stream: an HLS VOD playlist as long as
 * the item, served by ChannelStreamStandIn, and the viewing history item it belongs to) and that history
 * (GET, PATCH /users/self/history/{id} {"seconds":n}). Every video comes from source 500.
 */
public class VideoStandIn implements ApiStandIn.Part {
    private static final Map<ApiStandIn, VideoStandIn> OF = Collections.synchronizedMap(new WeakHashMap<>());

    /** video id -> video, with its episodes */
    public final Map<Integer, JSONObject> videos = new LinkedHashMap<>();
    /** history id -> seconds watched, kept for the one user of a test */
    public final Map<String, Integer> history = Collections.synchronizedMap(new HashMap<>());
    private final ApiStandIn api;

    public VideoStandIn(ApiStandIn api) {
        this.api = api;
        OF.put(api, this);
        try {
            video(31, "Комедия стенда", 0);
            video(32, "Сериал стенда", 2);
            video(33, "Матч века", 0);
            history.put("h-3201", 754);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** This part of a running stand-in server. */
    public static VideoStandIn of(ApiStandIn api) {
        return OF.get(api);
    }

    /** A video of the genre 2011; seasons > 0 gives two episodes a season, ids id*100 + season*10 + n, a film its one episode id*100 + 1 with no season. */
    private void video(int id, String title, int seasons) throws JSONException {
        JSONArray episodes = new JSONArray();
        if (seasons == 0) episodes.put(new JSONObject().put("id", id * 100 + 1).put("title", title).put("duration", 5400));
        for (int s = 1; s <= seasons; s++)
            for (int n = 1; n <= 2; n++)
                episodes.put(new JSONObject().put("id", id * 100 + s * 10 + n - 10).put("season", s).put("series", n)
                        .put("title", title + ", " + s + "-" + n).put("duration", 2700));
        videos.put(id, new JSONObject().put("id", id).put("title", title).put("year", "2022").put("age", 12)
                .put("description", title + ": видео стенда.").put("filters", new JSONArray().put(2011))
                .put("cover", ApiStandIn.BASE + "/static/v" + id + ".png")
                .put("source", new JSONObject().put("id", 500).put("title", "Видеотека")).put("episodes", episodes));
    }

    /** The duration of the item a stream names (v{id}, a film's or a series' first episode, or v{id}-{episode}); null for a name that is none. */
    Integer duration(String stream) throws JSONException {
        java.util.regex.Matcher name = java.util.regex.Pattern.compile("v(\\d+)(?:-(\\d+))?").matcher(stream);
        if (!name.matches() || !videos.containsKey(Integer.parseInt(name.group(1)))) return null;
        JSONArray episodes = videos.get(Integer.parseInt(name.group(1))).getJSONArray("episodes");
        for (int i = 0; i < episodes.length(); i++) {
            if (name.group(2) == null || name.group(2).equals(episodes.getJSONObject(i).optString("id"))) return episodes.getJSONObject(i).getInt("duration");
        }
        return null;
    }

    @Override
    public Object route(String method, String path, Map<String, String> query, String body) throws JSONException {
        String[] p = path.split("/");
        boolean videoCall = method.equals("GET") && p.length >= 2 && p[1].equals("videos") && (p.length == 2 || p[2].matches("\\d+"));
        boolean historyCall = p.length == 5 && path.startsWith("/users/self/history/");
        if (!videoCall && !historyCall) return null;
        if (api.userOf(query) == null) return ApiStandIn.error(401, "unauthorized");
        if (historyCall) {
            String id = p[4];
            if (!history.containsKey(id)) return ApiStandIn.error(404, "not_found");
            if (method.equals("PATCH")) history.put(id, new JSONObject(body).getInt("seconds"));
            return new JSONObject().put("id", id).put("seconds", history.get(id));
        }
        if (p.length == 2) {
            JSONArray list = new JSONArray();
            int filter = Integer.parseInt(query.getOrDefault("filters", "0"));
            for (JSONObject v : videos.values()) if (v.getJSONArray("filters").getInt(0) == filter) list.put(v);
            int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
            int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
            JSONArray page = new JSONArray();
            for (int i = offset; i < Math.min(list.length(), offset + limit); i++) page.put(list.get(i));
            return page;
        }
        JSONObject video = videos.get(Integer.parseInt(p[2]));
        if (video == null) return ApiStandIn.error(404, "video_not_found");
        if (p.length == 3) {
            // the card: each episode with its history item
            JSONObject card = new JSONObject(video.toString());
            JSONArray episodes = card.getJSONArray("episodes");
            for (int i = 0; i < episodes.length(); i++) {
                String item = "h-" + episodes.getJSONObject(i).getInt("id");
                history.putIfAbsent(item, 0);
                episodes.getJSONObject(i).put("history", new JSONObject().put("id", item).put("seconds", history.get(item)));
            }
            return card;
        }
        boolean episode = p.length == 6 && p[3].equals("episodes") && p[5].equals("stream");
        if (!episode && !(p.length == 4 && p[3].equals("stream"))) return ApiStandIn.error(404, "not_found");
        String item = episode ? p[4] : p[2];
        history.putIfAbsent("h-" + item, 0);
        return new JSONObject().put("hls", ApiStandIn.BASE + "/v2/streams/v" + p[2] + (episode ? "-" + item : "") + ".m3u8")
                .put("history", new JSONObject().put("id", "h-" + item).put("seconds", history.get("h-" + item)));
    }
}
