/*
 * Every public method and route is synchronized on the instance, so its maps change one call at a
 * time. route answers the OTP, sign-up and login calls without a token. For other paths it maps
 * device and profile paths to "{id}" and answers only the calls listed in MINE, and only for users
 * made here; otherwise it returns null. nextId is shared by user, device ("dev…") and profile
 * ("p…") ids, so after user 1 the first device is dev2. A code is removed once it signs a user in.
 */
package ru.ag.a24htv.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the operator's sign-in service: the SMS gateway's one-time codes (made
 * per phone, shown only in this server's log and to a test's codeFor), users with their phones,
 * logins and passwords, each user's devices up to LIMIT (registered with ApiStandIn.devices, so
 * POST /auth/device signs them in), and each user's profiles made from the presets.
 */
public class SignInStandIn implements ApiStandIn.Part {
    public static final int LIMIT = 3;
    /** A phone gets a new code no sooner than this after the last one (else "rate_limit"). */
    public static final long CODE_INTERVAL_MS = 60000;

    private static final List<String> MINE = Arrays.asList("GET /users/self/devices", "POST /users/self/devices", "GET /users/self/devices/{id}", "DELETE /users/self/devices/{id}",
            "GET /profiles", "GET /users/self/profiles", "POST /users/self/profiles", "GET /users/self/profiles/{id}",
            "DELETE /users/self/profiles/{id}", "POST /users/self/profile");

    private final ApiStandIn api;
    private final Random random = new Random();
    private int nextId = 1;

    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    /** phone -> {code, time it was made} */
    private final Map<String, Object[]> codes = new HashMap<>();
    /** user -> devices, in the order they were added */
    private final Map<Integer, List<JSONObject>> devices = new HashMap<>();
    /** user -> profiles */
    private final Map<Integer, List<JSONObject>> profiles = new HashMap<>();
    private final Map<Integer, String> currentProfile = new HashMap<>();
    private final JSONArray presets = new JSONArray();

    public SignInStandIn(ApiStandIn api) {
        this.api = api;
        try {
            presets.put(new JSONObject().put("id", 1).put("name", "Взрослый").put("role", "adult"));
            presets.put(new JSONObject().put("id", 2).put("name", "Детский").put("role", "child"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A user, as the operator's back office would have made it; returns the user's id. */
    public synchronized int addUser(String phone, String login, String password) throws JSONException {
        int id = nextId++;
        users.put(id, new JSONObject().put("id", id).put("username", phone).put("phone", phone)
                .put("login", login).put("parental_code", "0000"));
        passwords.put(id, password);
        return id;
    }

    /** A user made here (id, username, phone, login), or null. */
    public synchronized JSONObject user(int id) {
        return users.get(id);
    }

    /** The code last sent to this phone (what the SMS would say), or null. */
    public synchronized String codeFor(String phone) {
        Object[] code = codes.get(phone);
        return code == null ? null : (String) code[0];
    }

    public synchronized List<JSONObject> devicesOf(int user) {
        return new ArrayList<>(devices.computeIfAbsent(user, u -> new ArrayList<>()));
    }

    public synchronized List<JSONObject> profilesOf(int user) {
        return new ArrayList<>(profiles.computeIfAbsent(user, u -> new ArrayList<>()));
    }

    public synchronized String currentProfileOf(int user) {
        return currentProfile.get(user);
    }

    /** A device of this user, as a sign-in on another set would have added it; returns its id. */
    public synchronized String addDevice(int user, String vendor, String model) throws JSONException {
        return add(user, new JSONObject().put("vendor", vendor).put("model", model).put("serial", "").put("device_type", "phone")).getString("id");
    }

    /** A profile of this user made from a preset, as the user's other set would have made it; returns its id. */
    public synchronized String addProfile(int user, int presetId) throws JSONException {
        JSONObject preset = find(presets, String.valueOf(presetId));
        JSONObject profile = new JSONObject().put("id", "p" + nextId++).put("name", preset.getString("name")).put("profile", preset);
        profiles.computeIfAbsent(user, u -> new ArrayList<>()).add(profile);
        return profile.getString("id");
    }

    @Override
    public synchronized Object route(String method, String path, Map<String, String> query, String body) throws JSONException {
        if (method.equals("POST") && path.equals("/otps")) return sendCode(new JSONObject(body).optString("phone"));
        if (method.equals("POST") && path.equals("/users")) return newUser(new JSONObject(body));
        if (method.equals("POST") && path.equals("/auth/otp")) {
            JSONObject in = new JSONObject(body);
            String phone = in.optString("phone");
            Object[] code = codes.get(phone);
            Integer user = userByPhone(phone);
            if (code == null || user == null || !code[0].equals(in.optString("token"))) return ApiStandIn.error(400, "invalid_token");
            codes.remove(phone);
            return api.issueToken(user);
        }
        if (method.equals("POST") && path.equals("/auth/login")) {
            JSONObject in = new JSONObject(body);
            for (JSONObject u : users.values()) {
                if (u.getString("login").equals(in.optString("login")) && passwords.get(u.getInt("id")).equals(in.optString("password")))
                    return api.issueToken(u.getInt("id"));
            }
            return ApiStandIn.error(400, "wrong_login_or_password");
        }
        String call = method + " " + path.replaceAll("^(/users/self/(devices|profiles))/[^/]+$", "$1/{id}");
        if (!MINE.contains(call)) return null;
        Integer user = api.userOf(query);
        if (user == null) return ApiStandIn.error(401, "invalid_token");
        // a user that did not sign in here (a test's own) is the other parts' to answer
        if (!users.containsKey(user)) return null;
        List<JSONObject> own = devices.computeIfAbsent(user, u -> new ArrayList<>());
        if (method.equals("GET") && path.equals("/users/self/devices")) return new JSONArray(own);
        if (method.equals("POST") && path.equals("/users/self/devices")) {
            if (own.size() >= LIMIT) return ApiStandIn.error(400, "device_limit");
            return add(user, new JSONObject(body));
        }
        if (path.startsWith("/users/self/devices/")) {
            JSONObject device = find(own, path.substring("/users/self/devices/".length()));
            if (device == null) return ApiStandIn.error(404, "device_not_found");
            if (method.equals("GET")) return device;
            own.remove(device);
            api.devices.remove(device.getString("id"));
            return new JSONObject();
        }
        List<JSONObject> mine = profiles.computeIfAbsent(user, u -> new ArrayList<>());
        if (method.equals("GET") && path.equals("/profiles")) return presets;
        if (method.equals("GET") && path.equals("/users/self/profiles")) return new JSONArray(mine);
        if (method.equals("POST") && path.equals("/users/self/profiles")) {
            int preset = new JSONObject(body).optInt("profile_id");
            if (find(presets, String.valueOf(preset)) == null) return ApiStandIn.error(400, "invalid_profile");
            return find(mine, addProfile(user, preset));
        }
        if (method.equals("POST") && path.equals("/users/self/profile")) {
            JSONObject profile = find(mine, new JSONObject(body).optString("id"));
            if (profile == null) return ApiStandIn.error(404, "profile_not_found");
            currentProfile.put(user, profile.getString("id"));
            return profile;
        }
        if (path.startsWith("/users/self/profiles/")) {
            JSONObject profile = find(mine, path.substring("/users/self/profiles/".length()));
            if (profile == null) return ApiStandIn.error(404, "profile_not_found");
            if (method.equals("GET")) return profile;
            mine.remove(profile);
            if (profile.getString("id").equals(currentProfile.get(user))) currentProfile.remove(user);
            return new JSONObject();
        }
        return null;
    }

    private Object sendCode(String phone) throws JSONException {
        if (userByPhone(phone) == null) return ApiStandIn.error(400, "invalid_phone");
        Object[] last = codes.get(phone);
        if (last != null && System.currentTimeMillis() - (Long) last[1] < CODE_INTERVAL_MS) return ApiStandIn.error(429, "rate_limit");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(phone, new Object[]{code, System.currentTimeMillis()});
        System.out.println("[sign-in stand-in] SMS to " + phone + ": code " + code);
        return new JSONObject();
    }

    private Object newUser(JSONObject in) throws JSONException {
        String phone = in.optString("phone");
        if (phone.isEmpty()) return ApiStandIn.error(400, "invalid_phone");
        if (userByPhone(phone) != null) return ApiStandIn.error(400, "phone_taken");
        int id = addUser(phone, in.optString("username", phone), "");
        return users.get(id);
    }

    private JSONObject add(int user, JSONObject in) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = format.format(new Date());
        String id = "dev" + nextId++;
        JSONObject device = new JSONObject().put("id", id).put("vendor", in.optString("vendor")).put("model", in.optString("model"))
                .put("serial", in.optString("serial")).put("device_type", in.optString("device_type")).put("version", in.optString("version"))
                .put("created_at", now).put("login_at", now);
        devices.computeIfAbsent(user, u -> new ArrayList<>()).add(device);
        api.registerDevice(id, user);
        return device;
    }

    private Integer userByPhone(String phone) throws JSONException {
        for (JSONObject u : users.values()) {
            if (u.getString("phone").equals(phone)) return u.getInt("id");
        }
        return null;
    }

    private static JSONObject find(List<JSONObject> list, String id) throws JSONException {
        for (JSONObject o : list) {
            if (o.getString("id").equals(id)) return o;
        }
        return null;
    }

    private static JSONObject find(JSONArray list, String id) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) return list.getJSONObject(i);
        }
        return null;
    }
}
