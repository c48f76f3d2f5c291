/*
 * route answers only the /users/self, device, search and promokey paths and returns null for any
 * other path, so another part can answer it. The query must map to a user through
 * ApiStandIn.userOf, or the answer is 401. The user record is built on first use from
 * SignInStandIn's data, and PATCH merges every body key except "id" into it. Device calls touch
 * only the devices that ApiStandIn.devices assigns to the caller.
 */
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
 * STAND-IN for the operator's account, search and promo-key endpoints: the signed-in
 * user (GET/PATCH /users/self, the parental PIN among its fields), a device's settings and its
 * removal (PATCH/DELETE /users/self/devices/{id}), a search over the catalogue's programmes and
 * videos (GET /search?text=), and promo keys (POST /users/self/promokeys/check and
 * /users/self/promokeys). Only the keys defined here activate, each once per user, and an
 * activation only records what the key describes; any other key is refused with 400.
 */
public class SettingsStandIn implements ApiStandIn.Part {
    private final ApiStandIn api;

    /** user id -> the user as GET /users/self answers it */
    public final Map<Integer, JSONObject> users = new HashMap<>();
    /** device id -> its settings, as PATCHed */
    public final Map<String, JSONObject> deviceSettings = new HashMap<>();
    /** key -> {is_need_confirm, confirmation_text, description} */
    public final Map<String, JSONObject> promokeys = new LinkedHashMap<>();
    /** user id -> the descriptions of the keys the user has activated */
    public final Map<Integer, List<String>> activated = new HashMap<>();

    public SettingsStandIn(ApiStandIn api) {
        this.api = api;
        try {
            promokeys.put("WELCOME7", new JSONObject().put("is_need_confirm", false)
                .put("description", "Пакет «Кино» на 7 дней"));
            promokeys.put("SPORT30", new JSONObject().put("is_need_confirm", true)
                .put("confirmation_text", "Подключить пакет «Спорт» на 30 дней?")
                .put("description", "Пакет «Спорт» на 30 дней"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user of this id, made on first use: the phone and login it signed in with (else the stand-in's own defaults). */
    public JSONObject user(int id) throws JSONException {
        JSONObject user = users.get(id);
        if (user == null) {
            JSONObject signedIn = api.signIn.user(id);
            user = new JSONObject().put("id", id)
                    .put("phone", signedIn != null ? signedIn.getString("phone") : "7900000" + String.format("%04d", id))
                    .put("username", signedIn != null ? signedIn.getString("username") : "user" + id)
                    .put("login", signedIn != null ? signedIn.getString("login") : "user" + id)
                    .put("pincode", "0000")
                    .put("provider", new JSONObject().put("id", api.providerId).put("name", "Стенд 24")
                            .put("landing", new JSONObject().put("support", new JSONObject()
                                    .put("phone", api.supportPhone).put("email", api.supportEmail).put("url", ""))));
            users.put(id, user);
        }
        return user;
    }

    @Override
    public Object route(String method, String path, Map<String, String> query, String body) throws JSONException {
        boolean ours = path.equals("/users/self") || path.startsWith("/users/self/devices/")
                || path.equals("/search") || path.startsWith("/users/self/promokeys");
        if (!ours) return null;
        Integer userId = api.userOf(query);
        if (userId == null) return ApiStandIn.error(401, "unauthorized");
        if (path.equals("/users/self")) {
            if (method.equals("GET")) return user(userId);
            if (method.equals("PATCH")) {
                JSONObject changes = new JSONObject(body);
                JSONObject user = user(userId);
                for (java.util.Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.equals("id")) user.put(key, changes.get(key));
                }
                return user;
            }
        }
        if (path.startsWith("/users/self/devices/")) {
            String deviceId = path.substring("/users/self/devices/".length());
            if (!userId.equals(api.devices.get(deviceId))) return ApiStandIn.error(404, "device_not_found");
            if (method.equals("PATCH")) {
                JSONObject settings = deviceSettings.computeIfAbsent(deviceId, d -> new JSONObject());
                JSONObject changes = new JSONObject(body).optJSONObject("settings");
                if (changes != null) {
                    for (java.util.Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        settings.put(key, changes.get(key));
                    }
                }
                return new JSONObject().put("id", deviceId).put("settings", settings);
            }
            if (method.equals("DELETE")) {
                api.devices.remove(deviceId);
                deviceSettings.remove(deviceId);
                return new JSONObject();
            }
        }
        if (method.equals("GET") && path.equals("/search")) return search(query.getOrDefault("text", ""));
        if (method.equals("POST") && path.equals("/users/self/promokeys/check")) {
            JSONObject key = promokeys.get(new JSONObject(body).optString("key"));
            if (key == null) return ApiStandIn.error(400, "Промокод не найден");
            return new JSONObject().put("is_need_confirm", key.getBoolean("is_need_confirm"))
                    .put("confirmation_text", key.optString("confirmation_text", ""));
        }
        if (method.equals("POST") && path.equals("/users/self/promokeys")) {
            JSONObject key = promokeys.get(new JSONObject(body).optString("key"));
            if (key == null) return ApiStandIn.error(400, "Промокод не найден");
            List<String> own = activated.computeIfAbsent(userId, u -> new ArrayList<>());
            if (own.contains(key.getString("description"))) return ApiStandIn.error(400, "Промокод уже активирован");
            own.add(key.getString("description"));
            return new JSONObject().put("description", key.getString("description"));
        }
        return null;
    }

    /** The catalogue's programmes (CatalogueStandIn) and videos (VideoStandIn) whose title holds the text, each with its cover. */
    private JSONArray search(String text) throws JSONException {
        JSONArray result = new JSONArray();
        String needle = text.toLowerCase();
        for (JSONObject p : api.catalogue.programs) {
            if (p.getString("title").toLowerCase().contains(needle)) result.put(new JSONObject().put("program", found(p)));
        }
        for (JSONObject v : VideoStandIn.of(api).videos.values()) {
            if (v.getString("title").toLowerCase().contains(needle)) result.put(new JSONObject().put("video", found(v)));
        }
        return result;
    }

    private static JSONObject found(JSONObject item) throws JSONException {
        return new JSONObject().put("id", item.getInt("id")).put("title", item.getString("title")).put("source", item.optJSONObject("source"))
                .put("img", new JSONArray().put(new JSONObject().put("type", "frame").put("src", item.getString("cover"))));
    }
}
