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
 * STAND-IN for the operator's billing: its packets (of the catalogue's channels, CatalogueStandIn)
 * and each user's subscriptions to them. Payment is the operator charging the user's account, and
 * here every account is unpaid: a user has no subscription, and a subscribe is refused with the
 * error body the app reads. Only a test's own call, grantSubscription, gives one; an unsubscribe
 * (DELETE) ends it.
 */
public class BillingStandIn implements ApiStandIn.Part {
    private final ApiStandIn api;

    /** packet id -> packet (id, name, description, price, base, renew, agreement, channel ids, videos) */
    public final Map<Integer, JSONObject> packets = new LinkedHashMap<>();
    /** user -> subscriptions {id, packet_id, renew, is_paused} */
    public final Map<Integer, List<JSONObject>> subscriptions = new HashMap<>();
    private int nextSubscription = 1;

    public BillingStandIn(ApiStandIn api) {
        this.api = api;
        try {
            packets.put(1, new JSONObject().put("id", 1).put("name", "Базовый").put("description", "Общие каналы стенда")
                    .put("price", "199.00").put("period", "0-0-1").put("base", true).put("renew", true).put("agreement", "").put("channels", new JSONArray().put(1).put(2)));
            packets.put(2, new JSONObject().put("id", 2).put("name", "Кино").put("description", "Кино и ночной эфир")
                    .put("price", "299.00").put("base", false).put("renew", true).put("agreement", "").put("channels", new JSONArray().put(3).put(4)));
            // the video library: its videos are the catalogue's sources, as the app matches a video's source against them
            packets.put(3, new JSONObject().put("id", 3).put("name", "Видеотека").put("description", "Фильмы и сериалы стенда")
                    .put("price", "149.00").put("base", false).put("renew", true).put("agreement", "").put("channels", new JSONArray())
                    .put("videos", new JSONArray().put(new JSONObject().put("id", 500).put("title", "Видеотека"))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A test's own grant of a running subscription; the only way a user gets one. */
    public String grantSubscription(int user, int packetId) throws JSONException {
        String id = "s" + nextSubscription++;
        subscriptionsOf(user).add(new JSONObject().put("id", id).put("packet_id", packetId).put("renew", true).put("is_paused", false));
        return id;
    }

    public boolean subscribed(int user, int packetId) {
        for (JSONObject s : subscriptionsOf(user)) {
            if (s.optInt("packet_id") == packetId && !s.optBoolean("is_paused")) return true;
        }
        return false;
    }

    public List<JSONObject> subscriptionsOf(int user) {
        return subscriptions.computeIfAbsent(user, u -> new ArrayList<>());
    }

    @Override
    public Object route(String method, String path, Map<String, String> query, String body) throws JSONException {
        boolean mine = path.startsWith("/packets") || path.startsWith("/users/self/subscriptions")
                || (path.startsWith("/channels/") && path.endsWith("/packets"));
        if (!mine) return null;
        Integer user = api.userOf(query);
        if (user == null) return ApiStandIn.error(401, "unauthorized");
        if (method.equals("GET") && path.equals("/packets")) {
            JSONArray result = new JSONArray();
            for (int id : packets.keySet()) result.put(packet(id));
            return result;
        }
        if (method.equals("GET") && path.startsWith("/packets/")) {
            int id = Integer.parseInt(path.substring("/packets/".length()));
            return packets.containsKey(id) ? packet(id) : ApiStandIn.error(404, "packet_not_found");
        }
        if (method.equals("GET") && path.startsWith("/channels/")) {
            int channel = Integer.parseInt(path.split("/")[2]);
            JSONArray result = new JSONArray();
            for (int id : packets.keySet()) if (channelIds(id).contains(channel)) result.put(packet(id));
            return result;
        }
        if (method.equals("GET") && (path.equals("/users/self/subscriptions/current") || path.equals("/users/self/subscriptions"))) {
            JSONArray result = new JSONArray();
            for (JSONObject s : subscriptionsOf(user)) {
                result.put(new JSONObject(s.toString()).put("packet", packet(s.getInt("packet_id"))));
            }
            return result;
        }
        if (method.equals("POST") && path.equals("/users/self/subscriptions")) {
            // 400: the status whose body the app hands to the caller, which shows its message
            return ApiStandIn.error(400, "Недостаточно средств на лицевом счёте");
        }
        if (method.equals("DELETE") && path.startsWith("/users/self/subscriptions/")) {
            String id = path.substring("/users/self/subscriptions/".length());
            if (!subscriptionsOf(user).removeIf(s -> s.optString("id").equals(id))) return ApiStandIn.error(404, "subscription_not_found");
            return new JSONObject();
        }
        return ApiStandIn.error(404, "not_found");
    }

    private List<Integer> channelIds(int packetId) throws JSONException {
        List<Integer> ids = new ArrayList<>();
        JSONArray list = packets.get(packetId).getJSONArray("channels");
        for (int i = 0; i < list.length(); i++) ids.add(list.getInt(i));
        return ids;
    }

    /** A packet with its channels as the catalogue holds them; a base packet (a tariff) lists the other packets available in it. */
    private JSONObject packet(int id) throws JSONException {
        JSONObject packet = new JSONObject(packets.get(id).toString());
        JSONArray channels = new JSONArray();
        for (int channel : channelIds(id)) channels.put(api.catalogue.channels.get(channel));
        if (packet.getBoolean("base")) {
            JSONArray available = new JSONArray();
            for (int other : packets.keySet()) if (!packets.get(other).getBoolean("base")) available.put(packet(other));
            packet.put("available", available);
        }
        return packet.put("channels", channels);
    }
}
