package ru.ag.a24htv.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the operator's content catalogue and the user's own lists on it: a small catalogue
 * of channels, programmes and videos built here in code, with the menus (programme and video
 * filters; each programme names the filters it is listed under, and airs on its channel yesterday
 * and tomorrow: GET /programs, /programs/{id}, /programs/{id}/schedule), the home rows (GET /filters?version=main_3.0: promo carousel, recommended channels,
 * archive and videos, collections) and the channel categories made from it; each user's
 * favourites (kept and removed as calls come in) and server messages (one news item per user
 * about the catalogue, gone once deleted). Whether a channel is purchased is the billing
 * stand-in's answer (BillingStandIn).
 */
public class CatalogueStandIn implements ApiStandIn.Part {
    private final ApiStandIn api;

    /** channel id -> channel (id, num, name, age) */
    public final Map<Integer, JSONObject> channels = new LinkedHashMap<>();
    /** category id -> {id, name, channel ids} */
    public final Map<Integer, JSONObject> categories = new LinkedHashMap<>();
    public final List<JSONObject> programs = new ArrayList<>();
    public final List<JSONObject> videos = new ArrayList<>();
    /** user -> favourite id -> channel id */
    public final Map<Integer, Map<String, Integer>> favorites = new HashMap<>();
    /** user -> favourite id -> programme id */
    public final Map<Integer, Map<String, Integer>> programFavorites = new HashMap<>();
    /** user -> messages not yet deleted */
    public final Map<Integer, List<JSONObject>> messages = new HashMap<>();
    private int nextFavorite = 1;

    public CatalogueStandIn(ApiStandIn api) {
        this.api = api;
        try {
            channel(1, "Первый стенд", 0, 1);
            channel(2, "Новости стенда", 0, 1);
            channel(3, "Кино стенда", 0, 2);
            channel(4, "Ночной стенд", 18, 2);
            categories.put(1, new JSONObject().put("id", 1).put("name", "Общие").put("channels", new JSONArray().put(1).put(2)));
            categories.put(2, new JSONObject().put("id", 2).put("name", "Кино").put("channels", new JSONArray().put(3).put(4)));
            long now = System.currentTimeMillis() / 1000;
            programs.add(new JSONObject().put("id", 11).put("name", "Утро на стенде").put("title", "Утро на стенде").put("channel_id", 1).put("timestamp", now - 7200).put("duration", 3600).put("cover", ApiStandIn.BASE + "/static/p11.png"));
            programs.add(new JSONObject().put("id", 12).put("name", "Итоги дня").put("title", "Итоги дня").put("channel_id", 2).put("timestamp", now - 3600).put("duration", 1800).put("cover", ApiStandIn.BASE + "/static/p12.png"));
            // "Передачи" (101) lists 11, 12 and 22 issues of a daily show; "Спорт" (102) and its "Футбол" (1021) two matches, one 18+
            for (int n = 1; n <= 22; n++) program(12 + n, "Выпуск стенда " + n, 1 + n % 2, now - 86400 - n * 3600, 0, 101);
            for (JSONObject p : programs) if (!p.has("filters")) p.put("filters", new JSONArray().put(101)).put("age", 0);
            program(41, "Матч недели", 3, now - 5400, 12, 102, 1021);
            program(42, "Ночной футбол", 4, now - 10800, 18, 102, 1021);
            // two of the video library's (VideoStandIn), so that a tap opens its card
            videos.add(new JSONObject().put("id", 31).put("name", "Комедия стенда").put("year", 2022).put("cover", ApiStandIn.BASE + "/static/v31.png"));
            videos.add(new JSONObject().put("id", 32).put("name", "Сериал стенда").put("year", 2022).put("cover", ApiStandIn.BASE + "/static/v32.png"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void program(int id, String title, int channelId, long timestamp, int age, int... filters) throws JSONException {
        JSONArray in = new JSONArray();
        for (int f : filters) in.put(f);
        programs.add(new JSONObject().put("id", id).put("name", title).put("title", title).put("channel_id", channelId)
                .put("timestamp", timestamp).put("duration", 3600).put("age", age).put("year", "2024").put("filters", in)
                .put("description", title + ": передача канала " + channels.get(channelId).getString("name") + ".")
                .put("genres", new JSONArray().put(new JSONObject().put("id", 1).put("name", "Стенд")))
                .put("cover", ApiStandIn.BASE + "/static/p" + id + ".png"));
    }

    private void channel(int id, String name, int age, int packetId) throws JSONException {
        channels.put(id, new JSONObject().put("id", id).put("num", id).put("name", name).put("age", age)
                .put("packet_id", packetId).put("icon", ApiStandIn.BASE + "/static/ch" + id + ".png")
                .put("images", new JSONArray().put(new JSONObject().put("itype", "whiteback").put("src", ApiStandIn.BASE + "/static/ch" + id + ".png"))));
    }

    @Override
    public Object route(String method, String path, Map<String, String> query, String body) throws JSONException {
        boolean mine = path.equals("/programs/filters") || path.equals("/videos/filters") || path.equals("/filters")
                || path.startsWith("/users/self/channels") || path.equals("/channels/categories")
                || path.startsWith("/users/self/programs/recommended") || path.equals("/users/self/videos/recommended")
                || path.startsWith("/users/self/favorites") || path.startsWith("/users/self/messages")
                || path.equals("/programs") || path.startsWith("/programs/");
        if (!mine) return null;
        Integer user = api.userOf(query);
        if (user == null) return ApiStandIn.error(401, "unauthorized");
        if (method.equals("GET") && path.equals("/programs/filters")) {
            return new JSONArray()
                    .put(new JSONObject().put("id", 101).put("name", "Передачи").put("template", "programs").put("filters", new JSONArray()))
                    .put(new JSONObject().put("id", 102).put("name", "Спорт").put("template", "programs").put("filters", new JSONArray()
                            .put(new JSONObject().put("id", 1021).put("name", "Футбол").put("filters", new JSONArray()))));
        }
        if (method.equals("GET") && path.equals("/videos/filters")) {
            return new JSONArray()
                    .put(new JSONObject().put("id", 201).put("name", "Фильмы").put("template", "genres").put("filters", new JSONArray()
                            .put(new JSONObject().put("id", 2011).put("name", "Комедии").put("filters", new JSONArray()))));
        }
        if (method.equals("GET") && path.equals("/filters")) return home();
        if (method.equals("GET") && path.equals("/programs")) return programsOf(query);
        if (method.equals("GET") && path.startsWith("/programs/")) return program(user, path.substring("/programs/".length()));
        if (method.equals("GET") && path.equals("/users/self/channels")) {
            JSONArray result = new JSONArray();
            for (int id : channels.keySet()) result.put(userChannel(user, id));
            return result;
        }
        if (method.equals("GET") && path.equals("/users/self/channels/recommended")) {
            JSONArray result = new JSONArray();
            for (int id : channels.keySet()) if (channels.get(id).getInt("age") < 18) result.put(userChannel(user, id));
            return result;
        }
        if (method.equals("GET") && path.equals("/channels/categories")) {
            JSONArray result = new JSONArray();
            for (JSONObject category : categories.values()) {
                JSONArray list = new JSONArray();
                JSONArray ids = category.getJSONArray("channels");
                for (int i = 0; i < ids.length(); i++) list.put(userChannel(user, ids.getInt(i)));
                result.put(new JSONObject().put("id", category.getInt("id")).put("name", category.getString("name")).put("channels", list));
            }
            return result;
        }
        if (method.equals("GET") && path.equals("/users/self/programs/recommended")) return new JSONArray(programs);
        if (method.equals("GET") && path.equals("/users/self/videos/recommended")) return new JSONArray(videos);
        if (path.startsWith("/users/self/favorites")) return favorites(user, method, path, body);
        if (method.equals("GET") && path.equals("/users/self/messages")) return new JSONArray(messagesOf(user));
        if (method.equals("DELETE") && path.startsWith("/users/self/messages/")) {
            String id = path.substring("/users/self/messages/".length());
            if (!messagesOf(user).removeIf(m -> m.optString("id").equals(id))) return ApiStandIn.error(404, "message_not_found");
            return new JSONObject();
        }
        return ApiStandIn.error(404, "not_found");
    }

    /** The home rows: a promo carousel routing to a packet and a text, then channels, archive, videos and a collection. */
    private JSONArray home() throws JSONException {
        JSONObject cover = new JSONObject().put("standart", ApiStandIn.BASE + "/static/promo.png").put("wide", ApiStandIn.BASE + "/static/promo_wide.png");
        JSONArray promos = new JSONArray()
                .put(new JSONObject().put("id", 301).put("title", "Кино без границ").put("description", "Пакет «Кино» с каналом " + channels.get(3).getString("name"))
                        .put("destination", new JSONObject().put("type", "packet").put("id", 2)).put("cover", cover))
                .put(new JSONObject().put("id", 302).put("title", "Новое в каталоге").put("description", videos.get(0).getString("name") + " уже в каталоге")
                        .put("destination", new JSONObject().put("type", "text").put("id", 0)).put("cover", cover));
        JSONArray collections = new JSONArray();
        for (JSONObject video : videos) collections.put(new JSONObject().put("id", video.getInt("id")).put("name", video.getString("name")).put("cover", video.getString("cover")));
        return new JSONArray()
                .put(new JSONObject().put("id", "1").put("type", "promo_wide").put("template", "promo_wide").put("name", "Акции").put("promo_wides", promos))
                .put(new JSONObject().put("id", "2").put("type", "channel").put("template", "channel").put("name", "Рекомендуемые каналы"))
                .put(new JSONObject().put("id", "3").put("type", "history").put("template", "archive").put("name", "Архив для вас"))
                .put(new JSONObject().put("id", "4").put("type", "history").put("template", "archive_video").put("name", "Видео для вас"))
                .put(new JSONObject().put("id", "5").put("type", "videocollection").put("template", "videocollection").put("name", "Подборки").put("videocollections", collections));
    }

    /** GET /programs: the programmes of a filter (all without one) whose title holds the search text, limit from offset. */
    private JSONArray programsOf(Map<String, String> query) throws JSONException {
        String filter = query.getOrDefault("filters", "");
        String search = query.getOrDefault("search", "").toLowerCase();
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        JSONArray result = new JSONArray();
        int seen = 0;
        for (JSONObject p : programs) {
            if (!filter.isEmpty() && !("," + p.getJSONArray("filters").join(",") + ",").contains("," + filter + ",")) continue;
            if (!p.getString("title").toLowerCase().contains(search)) continue;
            if (seen++ >= offset && result.length() < limit) result.put(p);
        }
        return result;
    }

    /** GET /programs/{id} and /programs/{id}/schedule: the programme, and its airings on its channel yesterday and tomorrow. */
    private Object program(int user, String rest) throws JSONException {
        String[] parts = rest.split("/");
        JSONObject program = null;
        for (JSONObject p : programs) if (String.valueOf(p.getInt("id")).equals(parts[0])) program = p;
        if (program == null) return ApiStandIn.error(404, "program_not_found");
        if (parts.length == 1) return program;
        if (!parts[1].equals("schedule")) return ApiStandIn.error(404, "not_found");
        JSONArray result = new JSONArray();
        for (int day = 0; day < 2; day++) {
            long ts = program.getLong("timestamp") + day * 2 * 86400L;
            result.put(new JSONObject().put("id", program.getInt("id") + "-" + day).put("timestamp", ts).put("duration", program.getInt("duration"))
                    .put("date", new java.text.SimpleDateFormat("dd.MM").format(new java.util.Date(ts * 1000)))
                    .put("time", new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(ts * 1000)))
                    .put("channel_id", program.getInt("channel_id")).put("channel", userChannel(user, program.getInt("channel_id")))
                    .put("episode", new JSONObject().put("id", program.getInt("id") * 10 + day).put("title", program.getString("title"))
                            .put("series", String.valueOf(day + 1)).put("description", program.optString("description"))));
        }
        return result;
    }

    /** A channel as this user sees it: purchased when billing has a running subscription to its packet, and its favourite. */
    public JSONObject userChannel(int user, int id) throws JSONException {
        JSONObject channel = new JSONObject(channels.get(id).toString());
        boolean purchased = api.billing.subscribed(user, channel.getInt("packet_id"));
        channel.put("is_purchased", purchased).put("is_available", true);
        if (!purchased) channel.put("access_errors", new JSONArray().put("subscription_needed"));
        for (Map.Entry<String, Integer> fav : favoritesOf(user).entrySet()) {
            if (fav.getValue() == id) channel.put("favorite", new JSONObject().put("id", fav.getKey()));
        }
        return channel;
    }

    private Object favorites(int user, String method, String path, String body) throws JSONException {
        Map<String, Integer> favs = favoritesOf(user);
        if (method.equals("GET") && path.equals("/users/self/favorites")) {
            JSONArray result = new JSONArray();
            for (Map.Entry<String, Integer> fav : favs.entrySet()) {
                result.put(new JSONObject().put("id", fav.getKey()).put("channel", userChannel(user, fav.getValue())));
            }
            for (Map.Entry<String, Integer> fav : programFavoritesOf(user).entrySet()) {
                for (JSONObject p : programs) if (p.getInt("id") == fav.getValue()) result.put(new JSONObject().put("id", fav.getKey()).put("program", p));
            }
            return result;
        }
        if (method.equals("POST") && path.equals("/users/self/favorites") && new JSONObject(body).has("program_id")) {
            int programId = new JSONObject(body).getInt("program_id");
            if (programs.stream().noneMatch(p -> p.optInt("id") == programId)) return ApiStandIn.error(400, "program_not_found");
            String id = String.valueOf(nextFavorite++);
            programFavoritesOf(user).put(id, programId);
            return new JSONObject().put("id", id);
        }
        if (method.equals("POST") && path.equals("/users/self/favorites")) {
            int channelId = new JSONObject(body).optInt("channel_id");
            if (!channels.containsKey(channelId)) return ApiStandIn.error(400, "channel_not_found");
            String id = String.valueOf(nextFavorite++);
            favs.put(id, channelId);
            return new JSONObject().put("id", id);
        }
        if (method.equals("DELETE") && path.startsWith("/users/self/favorites/")) {
            String id = path.substring("/users/self/favorites/".length());
            if (favs.remove(id) == null && programFavoritesOf(user).remove(id) == null) return ApiStandIn.error(404, "favorite_not_found");
            return new JSONObject();
        }
        return ApiStandIn.error(404, "not_found");
    }

    public Map<String, Integer> favoritesOf(int user) {
        return favorites.computeIfAbsent(user, u -> new LinkedHashMap<>());
    }

    public Map<String, Integer> programFavoritesOf(int user) {
        return programFavorites.computeIfAbsent(user, u -> new LinkedHashMap<>());
    }

    /** A user's messages; a user seen for the first time gets one news item about the catalogue. */
    public List<JSONObject> messagesOf(int user) {
        return messages.computeIfAbsent(user, u -> {
            List<JSONObject> list = new ArrayList<>();
            try {
                list.add(new JSONObject().put("id", "m" + u).put("title", "Новый канал")
                        .put("text", "В эфире канал «" + channels.get(3).getString("name") + "» в пакете «Кино»."));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return list;
        });
    }
}
