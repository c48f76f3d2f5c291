/*
 * Holds the signed-in user's whole session as static state and keeps it in step with
 * SharedPreferences and the backend. tryLoad and save move the credentials between memory and the
 * "UserData" preferences file. The loadProfile and recoverProtocol methods chain asynchronous
 * Api24htv callbacks to restore a profile, its per-profile preferences, the channel list and the
 * favorites. Device registration runs through Api24htv2 RxJava singles in a fixed order:
 * performDeviceCheck adds the device, authorizeDevice gets the token, and showUserDevices plus
 * pushOutDevice handle the case where the add fails. The other helpers answer subscription, tariff
 * and favorite questions from the lists this loading fills.
 */
package ru.ag.a24htv.Data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Api24htv2;
import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivity;
import ru.ag.a24htv.BasicAuthActivity;
import ru.ag.a24htv.ChannelFavoriteComparator;
import ru.ag.a24htv.ChannelsLoadedCallback;
import ru.ag.a24htv.DataAdapters.DevicesListViewAdapter;
import ru.ag.a24htv.ProfileActivity;
import ru.ag.a24htv.PromocodeActivity;
import ru.ag.a24htv.R;

import static android.content.Context.MODE_PRIVATE;

public abstract class User {
    /**
     * Name of the shared preferences file that save, saveProfile, tryLoad and both loadProfile
     * overloads read and write; per-profile preferences live in a separate file named by the
     * profile id instead.
     */
    public static final String PREFS_NAME = "UserData";
    /**
     * Replaced by recoverProtocol and cleared and refilled in place by loadChannels, so it must be
     * non-null before loadChannels runs; formFavChannels derives favoriteChannels from it.
     */
    public static ArrayList<Channel> channels;
    /**
     * isAuthorized is set by tryLoad and authorizeDevice and cleared by reauth and logout;
     * new_user picks between the "sign_up" and "login" analytics events and can route to
     * PromocodeActivity.
     */
    public static boolean isAuthorized, new_user;
    public static String login = "", access_token = "", name = "", phone = "", cookie_guid = "", deviceId = "";
    /**
     * Per-profile JSON preferences, persisted under the keys "channelPreferences" and
     * "channelScreenPreferences" in a preferences file named after current_profile.id; the loaders
     * replace them with an empty object rather than leaving null when nothing is stored or parsing
     * fails.
     */
    public static JSONObject currentProfileChannelLanguagePreference, currentProfileChannelScreenScalingPreference;
    public static ArrayList<Subscription> subscriptions;
    /**
     * Derived list rebuilt in place by formFavChannels; isInFav(Channel) searches it, so it
     * reflects server favorites only after channels are reloaded and formFavChannels runs again.
     */
    public static ArrayList<Channel> favoriteChannels = new ArrayList<>();
    public static UserProfile current_profile;

    public static int id, current_channel_id, current_timestamp;
    /**
     * Shared with the device list adapter created in showUserDevices; the list click handlers
     * index into it by row position, so both must refer to the same list instance.
     */
    public static ArrayList<Device> devices;
    public static boolean is_playing;
    public static Subscription current_subscription;
    public static String parent_control_pin = "", ip = "", country = "";
    /**
     * Lifetime of a parental authorization in milliseconds, used as the postDelayed delay; the
     * default 1800000 ms is 30 minutes (1800000 / 1000 / 60).
     */
    public static long parent_control_timer = 1800000;
    /**
     * isDeleting is set while pushOutDevice's removal is in flight, which stops
     * performDeviceCheck's error path from reopening the device list; channelsLoades is false from
     * the start of a channel load until the list has been rebuilt.
     */
    public static boolean is_parent = false, request_adult = false, request_profile = false, isDeleting = false, favsChanged = false, channelsLoades = false;
    /**
     * Set and cleared only through setCallback and removeCallback.
     */
    public static ChannelsLoadedCallback callback;

    /**
     * Created when the class is initialized, so it binds to the Looper of the thread that first
     * touches User, and the reset Runnable from parentalAuthorize runs there.
     */
    private static Handler mHandler = new Handler();

    public static String provider_id = "";
    /**
     * Replaced wholesale by fillHistory.
     */
    public static ArrayList<HistoryItem> historyItems;
    /**
     * Replaced by loadFavotires and recoverProtocol; the isInFav overloads for programs and videos
     * and getFavVideos read it and expect it to be non-null.
     */
    public static ArrayList<FavoriteItem> favoriteItems;
    public static String providerName = "";


    /**
     * Persists the credentials and parental settings that tryLoad reads back; the key names here
     * must match those in tryLoad exactly.
     */
    public static void save(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        editor.putString("name", name);
        editor.putString("phone", phone);
        editor.putString("token", access_token);
        editor.putString("login", login);
        editor.putString("cookie_guid", cookie_guid);
        editor.putString("parent_control_pin", parent_control_pin);
        editor.putLong("parent_control_timer", parent_control_timer);
        editor.putBoolean("request_adult", request_adult);
        editor.putBoolean("request_profile", request_profile);
        editor.putString("deviceId", deviceId);
        // commit writes synchronously, so the values are on disk before callers go on to
        // authorizeDevice or finish an activity.
        editor.commit();
    }

    /**
     * Stores only the current profile id, which both loadProfile overloads use to decide whether a
     * profile can be restored.
     */
    public static void saveProfile(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        // When no profile is set nothing is written, so any previously stored profileId stays in
        // the file.
        if (current_profile != null)
            editor.putString("profileId", current_profile.id);
        editor.commit();
    }

    /**
     * Writes into the preferences file named by current_profile.id, so current_profile and the
     * language preference object must both be non-null; the stored string is later read back by
     * setUpUserProfileCLP or loadProfile.
     */
    public static void saveCurrentProfileChannelLanguagePreference(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(current_profile.id, MODE_PRIVATE).edit();
        editor.putString("channelPreferences", currentProfileChannelLanguagePreference.toString());
        editor.commit();
    }

    /**
     * Same pattern as the language preference, under the key "channelScreenPreferences"; needs
     * current_profile and the scaling preference object to be non-null.
     */
    public static void saveCurrentProfileChannelScreenScalingPreference(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(current_profile.id, MODE_PRIVATE).edit();
        editor.putString("channelScreenPreferences", currentProfileChannelScreenScalingPreference.toString());
        editor.commit();
    }

    /**
     * Restores the saved profile in two requests: first the profile object, which becomes
     * current_profile and is saved, then the user profile call, after which both per-profile
     * preference objects are loaded from disk before the caller's callback fires with the second
     * response.
     */
    public static void loadProfile(final Context context, final APICallback callback) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        final String profile_id = sharedPref.getString("profileId", "");
        final Api24htv api = Api24htv.getInstance(context);

        // With no stored profileId no request is made and callback is never invoked.
        if (!profile_id.equals("")) {
            api.getUserProfileObject(profile_id, new APICallback() {
                @Override
                public void callback(Object response, Object info) {
                    JSONObject data = null;
                    try {
                        data = new JSONObject(response.toString());
                        // Replaces the in-memory profile before saving, so saveProfile writes the
                        // id returned by the server.
                        User.current_profile = new UserProfile(data);
                        User.saveProfile(context);
                        api.getUserProfile(User.current_profile.id, new APICallback() {
                            @Override
                            public void callback(Object response, Object info) {
                                // The profile id read here is the one just set by the outer
                                // callback, so the preferences come from the newly restored
                                // profile's file.
                                SharedPreferences sharedPref = context.getSharedPreferences(current_profile.id, MODE_PRIVATE);
                                String chLangs = sharedPref.getString("channelPreferences", "");
                                String scalingPref = sharedPref.getString("channelScreenPreferences", "");
                                // An empty string means nothing was saved; an empty JSONObject is
                                // used in that case and on malformed JSON so later lookups do not
                                // meet null.
                                if (!chLangs.equals("")) {
                                    try {
                                        currentProfileChannelLanguagePreference = new JSONObject(chLangs);
                                    } catch (JSONException e) {
                                        currentProfileChannelLanguagePreference = new JSONObject();
                                        e.printStackTrace();
                                    }
                                } else {
                                    currentProfileChannelLanguagePreference = new JSONObject();
                                }
                                if (!scalingPref.equals("")) {
                                    try {
                                        currentProfileChannelScreenScalingPreference = new JSONObject(scalingPref);
                                    } catch (JSONException e) {
                                        currentProfileChannelScreenScalingPreference = new JSONObject();
                                        e.printStackTrace();
                                    }
                                } else {
                                    currentProfileChannelScreenScalingPreference = new JSONObject();
                                }
                                callback.callback(response, info);
                            }
                        }, new APICallback() {
                            @Override
                            public void callback(Object response, Object info) {
                            }
                        });

                    } catch (JSONException e) {
                        // A response that is not a JSON object stops the chain here: no profile is
                        // set and callback does not fire.
                        e.printStackTrace();
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object response, Object info) {

                }
            });
        }
    }

    /**
     * Reloads only the channel language preference for current_profile from its own preferences
     * file; current_profile must be set first.
     */
    public static void setUpUserProfileCLP(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(current_profile.id, MODE_PRIVATE);
        String chLangs = sharedPref.getString("channelPreferences", "");
        if (!chLangs.equals("")) {
            try {
                currentProfileChannelLanguagePreference = new JSONObject(chLangs);
            } catch (JSONException e) {
                currentProfileChannelLanguagePreference = new JSONObject();
                e.printStackTrace();
            }
        } else {
            currentProfileChannelLanguagePreference = new JSONObject();
        }
    }

    /**
     * Reloads only the screen scaling preference for current_profile, with the same
     * empty-or-malformed fallback to an empty object.
     */
    public static void setUpUserProfileSSP(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(current_profile.id, MODE_PRIVATE);
        String scalingPref = sharedPref.getString("channelScreenPreferences", "");
        if (!scalingPref.equals("")) {
            try {
                currentProfileChannelScreenScalingPreference = new JSONObject(scalingPref);
            } catch (JSONException e) {
                currentProfileChannelScreenScalingPreference = new JSONObject();
                e.printStackTrace();
            }
        } else {
            currentProfileChannelScreenScalingPreference = new JSONObject();
        }
    }

    /**
     * Variant that checks the device's parental control setting before restoring the profile.
     * errorCallback covers a missing profileId, a failed device or profile-object request, and the
     * case where parental control is on. On success it runs the same two-step profile restore as
     * the two-argument overload.
     */
    public static void loadProfile(final Context context, final APICallback callback, final APICallback errorCallback) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        final String profile_id = sharedPref.getString("profileId", "");
        if (!profile_id.equals("")) {
            final Api24htv api = Api24htv.getInstance(context);
            // Uses the in-memory deviceId, so tryLoad should have run first or the request is made
            // with an empty id.
            api.getUserDevice(deviceId, new APICallback() {
                @Override
                public void callback(Object response, Object info) {
                    JSONObject data = null;
                    try {
                        data = new JSONObject(response.toString());
                        // request_adult is overwritten only when the device reports
                        // settings.parentalControl; otherwise the value loaded by tryLoad is kept.
                        if (data.has("settings") && !data.isNull("settings")) {
                            JSONObject settings = data.getJSONObject("settings");
                            if (settings.has("parentalControl") && !settings.isNull("parentalControl")) {
                                request_adult = settings.getBoolean("parentalControl");
                            }
                        }
                        // When parental control is on, the profile is not loaded at all and
                        // errorCallback receives the device response instead.
                        if (request_adult)
                            errorCallback.callback(response, info);
                        else {
                            api.getUserProfileObject(profile_id, new APICallback() {
                                @Override
                                public void callback(Object response, Object info) {
                                    JSONObject data = null;
                                    try {
                                        data = new JSONObject(response.toString());
                                        User.current_profile = new UserProfile(data);
                                        User.saveProfile(context);
                                        api.getUserProfile(User.current_profile.id, new APICallback() {
                                            @Override
                                            public void callback(Object response, Object info) {
                                                SharedPreferences sharedPref = context.getSharedPreferences(current_profile.id, MODE_PRIVATE);
                                                String chLangs = sharedPref.getString("channelPreferences", "");
                                                String scalingPref = sharedPref.getString("channelScreenPreferences", "");
                                                if (!chLangs.equals("")) {
                                                    try {
                                                        currentProfileChannelLanguagePreference = new JSONObject(chLangs);
                                                    } catch (JSONException e) {
                                                        currentProfileChannelLanguagePreference = new JSONObject();
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    currentProfileChannelLanguagePreference = new JSONObject();
                                                }
                                                if (!scalingPref.equals("")) {
                                                    try {
                                                        currentProfileChannelScreenScalingPreference = new JSONObject(scalingPref);
                                                    } catch (JSONException e) {
                                                        currentProfileChannelScreenScalingPreference = new JSONObject();
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    currentProfileChannelScreenScalingPreference = new JSONObject();
                                                }
                                                callback.callback(response, info);
                                            }
                                        }, new APICallback() {
                                            @Override
                                            public void callback(Object response, Object info) {
                                            }
                                        });

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, errorCallback);
                        }
                    } catch (JSONException e) {
                        // A device response that is not a JSON object ends the chain without
                        // calling either callback.
                        e.printStackTrace();
                    }
                }
            }, errorCallback);
        } else {
            // No saved profile: errorCallback is called immediately with two empty strings as
            // response and info.
            errorCallback.callback("", "");
        }
    }

    /**
     * Restores credentials from preferences and reports whether the session is usable. The result
     * is true only when both access_token and deviceId are non-empty; for example a stored token
     * with an empty deviceId gives false and sets isAuthorized to false.
     */
    public static boolean tryLoad(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        // Reading happens only while the in-memory token is empty, so a token already held in
        // memory is never overwritten by older stored values.
        if (access_token.equals("") && sharedPref != null) {
            name = sharedPref.getString("name", "");
            phone = sharedPref.getString("phone", "");
            access_token = sharedPref.getString("token", "");
            login = sharedPref.getString("login", "");
            parent_control_pin = sharedPref.getString("parent_control_pin", "");
            // The fallback matches the field's initial value of 1800000 ms.
            parent_control_timer = sharedPref.getLong("parent_control_timer", 1800000);
            request_adult = sharedPref.getBoolean("request_adult", false);
            request_profile = sharedPref.getBoolean("request_profile", false);
            cookie_guid = sharedPref.getString("cookie_guid", "");
            deviceId = sharedPref.getString("deviceId", "");
            // Copies the stored device id to Garbage only when Garbage has none yet, and persists
            // it there.
            if (Garbage.deviceId.equals("")) {
                Garbage.deviceId = deviceId;
                Garbage.saveDeviceId(context);
            }
            // Set provisionally; the check below clears it again if either the token or the device
            // id is empty.
            isAuthorized = true;
        }
        if (access_token.equals("") || deviceId.equals(""))
            isAuthorized = false;
        return !(access_token.equals("") || deviceId.equals(""));
    }

    /**
     * Grants parental access and schedules its expiry after parent_control_timer ms. Earlier
     * Runnables are not removed, so if this runs at 0 and again at 10 minutes with the default
     * timer, is_parent still becomes false at 30 minutes.
     */
    public static void parentalAuthorize() {
        is_parent = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                is_parent = false;
            }
        }, parent_control_timer);
    }

    /**
     * Changes the timer in memory only; save must be called for the new value to survive a
     * restart. It also starts a new parental authorization.
     */
    public static void setParentalTimer(long timer) {
        parent_control_timer = timer;
        parentalAuthorize();
    }

    /**
     * Returns the packet of the first subscription whose packet is not base, or null if all are
     * base; subscriptions must be non-null.
     */
    public static Packet getFirstPacket() {
        for (int i = 0; i < subscriptions.size(); i++) {
            if (!subscriptions.get(i).packet.base)
                return subscriptions.get(i).packet;
        }
        return null;
    }

    /**
     * Collects every non-base packet in subscription order; gives an empty list when none exist.
     */
    public static ArrayList<Packet> packets() {
        ArrayList<Packet> packets = new ArrayList<>();
        for (int i = 0; i < subscriptions.size(); i++) {
            if (!subscriptions.get(i).packet.base)
                packets.add(subscriptions.get(i).packet);
        }
        return packets;
    }


    /**
     * Mirror of getFirstPacket: the first base packet, or null when there is none; getState uses
     * it to read the tariff price.
     */
    public static Packet getFirstTariff() {
        for (int i = 0; i < subscriptions.size(); i++) {
            if (subscriptions.get(i).packet.base)
                return subscriptions.get(i).packet;
        }
        return null;
    }

    /**
     * Matches on packet id, not object identity, and returns the first matching subscription or
     * null.
     */
    public static Subscription findSubscriptionByPacket(Packet packet) {
        for (int i = 0; i < subscriptions.size(); i++) {
            if (subscriptions.get(i).packet.id == packet.id)
                return subscriptions.get(i);
        }
        return null;
    }


    /**
     * Re-authorizes the stored device; success does nothing here, while failure drops the token
     * and persists that, so the next tryLoad returns false.
     */
    public static void reauth(final Context context) {
        Api24htv.getInstance(context).authorizeDevice(deviceId, new APICallback() {
            @Override
            public void callback(Object response, Object info) {

            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                isAuthorized = false;
                access_token = "";
                save(context);
            }
        });
    }

    /**
     * True only when Garbage knows the channel and marks it purchased; an unknown id gives false.
     */
    public static boolean hasChannel(int id) {
        return Garbage.getChannelById(id) != null && Garbage.getChannelById(id).isPurchased;
    }

    /**
     * Scans every subscription for the packet id; there is no early exit, but the result is the
     * same.
     */
    public static boolean hasSubscription(int packetId) {
        boolean result = false;
        for (int i = 0; i < subscriptions.size(); i++) {
            if (packetId == subscriptions.get(i).packet.id)
                result = true;
        }
        return result;
    }

    /**
     * Because the loop does not stop at a match, the last subscription with this packet id is
     * returned, whereas findSubscriptionByPacket returns the first.
     */
    public static Subscription getSubscription(int packetId) {
        Subscription result = null;
        for (int i = 0; i < subscriptions.size(); i++) {
            if (packetId == subscriptions.get(i).packet.id)
                result = subscriptions.get(i);
        }
        return result;
    }

    /**
     * True when the user subscribes to any packet that Garbage.hasAmediateka() lists, or when any
     * subscribed packet carries at least one video.
     */
    public static boolean hasAmediateka() {
        ArrayList<Packet> amediatekaPackets = Garbage.hasAmediateka();
        boolean result = false;
        for (int i = 0; i < amediatekaPackets.size(); i++) {
            if (hasSubscription(amediatekaPackets.get(i).id)) result = true;
        }

        for (int i = 0; i < subscriptions.size(); i++) {
            if (subscriptions.get(i).packet.videos.size() > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True when the user subscribes to any packet that Garbage.hasAmediateka(videoId) returns for
     * this video, or when any subscribed packet's video list contains this exact video id.
     */
    public static boolean hasAmediateka(int videoId) {
        ArrayList<Packet> amediatekaPackets = Garbage.hasAmediateka(videoId);
        boolean result = false;
        for (int i = 0; i < amediatekaPackets.size(); i++) {
            if (hasSubscription(amediatekaPackets.get(i).id)) result = true;
        }
        for (int i = 0; i < subscriptions.size(); i++) {
            if (subscriptions.get(i).packet.videos.size() > 0) {
                for (int j = 0; j < subscriptions.get(i).packet.videos.size(); j++) {
                    if (subscriptions.get(i).packet.videos.get(j).id == videoId) result = true;
                }
            }
        }
        return result;
    }

    /**
     * Posts a favorite keyed by "program_id" and toasts the outcome; on success it reloads
     * favoriteItems so isInFav(Program) sees the new entry. JSONException can only come from
     * building the request body.
     */
    public static void addProgramToFavorites(int program_id, final Context context) throws JSONException {
        Api24htv api24htv = Api24htv.getInstance(context);
        JSONObject object = new JSONObject();
        object.put("program_id", program_id);
        api24htv.postUserFavorites(object, new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                Toast.makeText(context, context.getResources().getString(R.string.program_added_to_fav), Toast.LENGTH_LONG).show();
                loadFavotires(context);
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                Toast.makeText(context, context.getResources().getString(R.string.failed_to_add_to_fav), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Rebuilds favoriteChannels from channels, taking every channel whose favorite JSON is
     * non-null, then sorts them with ChannelFavoriteComparator. The list is cleared in place, so
     * other holders of the same reference see the new contents.
     */
    public static void formFavChannels() {
        favoriteChannels.clear();
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).favorite != null) {
                favoriteChannels.add(channels.get(i));
            }
        }
        Collections.sort(favoriteChannels, new ChannelFavoriteComparator());
    }

    /**
     * Success only shows a toast; neither favoriteItems nor favoriteChannels is refreshed, so
     * isInFav(Channel) stays unchanged until channels are reloaded and formFavChannels runs.
     */
    public static void addChannelToFavorites(int channel_id, final Context context) throws JSONException {
        Api24htv api24htv = Api24htv.getInstance(context);
        JSONObject object = new JSONObject();
        object.put("channel_id", channel_id);
        api24htv.postUserFavorites(object, new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                Toast.makeText(context, context.getResources().getString(R.string.channel_added_to_fav), Toast.LENGTH_LONG).show();
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                Toast.makeText(context, context.getResources().getString(R.string.failed_to_add_to_fav), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Success shows a toast and hands the response to the caller's callback; failure shows a toast
     * and reloads favoriteItems.
     */
    public static void addChannelToFavorites(int channel_id, final Context context, final APICallback success) throws JSONException {
        Api24htv api24htv = Api24htv.getInstance(context);
        JSONObject object = new JSONObject();
        object.put("channel_id", channel_id);
        api24htv.postUserFavorites(object, new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                Toast.makeText(context, context.getResources().getString(R.string.channel_added_to_fav), Toast.LENGTH_LONG).show();
                success.callback(response, info);
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                Toast.makeText(context, context.getResources().getString(R.string.failed_to_add_to_fav), Toast.LENGTH_LONG).show();
                loadFavotires(context);
            }
        });
    }

    /**
     * Same flow as addProgramToFavorites, keyed by "video_id", with favoriteItems reloaded after a
     * successful add.
     */
    public static void addVideoToFavorites(int video_id, final Context context) throws JSONException {
        Api24htv api24htv = Api24htv.getInstance(context);
        JSONObject object = new JSONObject();
        object.put("video_id", video_id);
        api24htv.postUserFavorites(object, new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                Toast.makeText(context, context.getResources().getString(R.string.show_added_to_fav), Toast.LENGTH_LONG).show();
                loadFavotires(context);
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                Toast.makeText(context, context.getResources().getString(R.string.failed_to_add_to_fav), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Deletes by the favorite item id (the string the isInFav overloads return), then reloads
     * favoriteItems on success.
     */
    public static void removeFromFavorites(String id, final Context context) {
        Api24htv.getInstance(context).deleteUserFavoritesItem(id, new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                Toast.makeText(context, context.getResources().getString(R.string.removed_from_fav), Toast.LENGTH_LONG).show();
                loadFavotires(context);
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                Toast.makeText(context, context.getResources().getString(R.string.error_remove_from_fav), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Success forwards to the caller's callback instead of reloading favorites, so the caller
     * decides how to refresh.
     */
    public static void removeFromFavorites(String id, final Context context, final APICallback success) {
        Api24htv.getInstance(context).deleteUserFavoritesItem(id, new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                Toast.makeText(context, context.getResources().getString(R.string.removed_from_fav), Toast.LENGTH_LONG).show();
                success.callback(response, info);
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                Toast.makeText(context, context.getResources().getString(R.string.error_remove_from_fav), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Fetches favorites and replaces favoriteItems; failures are ignored.
     */
    public static void loadFavotires(final Context context) {
        Api24htv.getInstance(context).getUserFavorites(new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                try {
                    JSONArray data = new JSONArray(response.toString());
                    // The new list is assigned before parsing, so a JSONException part way through
                    // leaves favoriteItems holding only the items parsed so far.
                    User.favoriteItems = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        FavoriteItem fav = new FavoriteItem(data.getJSONObject(i));
                        User.favoriteItems.add(fav);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object info) {
            }
        });
    }

    /**
     * Same as the one-argument loadFavotires, but callback fires only after every item has parsed;
     * on a parse error or a failed request it never fires.
     */
    public static void loadFavotires(final Context context, final APICallback callback) {
        Api24htv.getInstance(context).getUserFavorites(new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                try {
                    JSONArray data = new JSONArray(response.toString());
                    User.favoriteItems = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        FavoriteItem fav = new FavoriteItem(data.getJSONObject(i));
                        User.favoriteItems.add(fav);
                    }
                    callback.callback(response, info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object info) {
            }
        });
    }

    /**
     * Reloads channels in place and raises channelsLoades only after every entry has parsed, then
     * calls success; favoriteChannels is not rebuilt on success.
     */
    public static void loadChannels(Context context, final APICallback success) {
        final Api24htv api24htv = Api24htv.getInstance(context);
        channelsLoades = false;
        api24htv.getUserChanels(new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                try {
                    JSONArray data = new JSONArray(response.toString());
                    channels.clear();
                    for (int i = 0; i < data.length(); i++) {
                        channels.add(new Channel(data.getJSONObject(i)));
                    }
                    channelsLoades = true;
                    success.callback(response, info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                // On failure formFavChannels is rebuilt from whatever channels currently holds,
                // and success is never called.
                formFavChannels();
            }
        });
    }

    /**
     * Delegates to Garbage; may return null for an unknown id.
     */
    public static Channel getChannel(int id) {
        return Garbage.getChannelById(id);
    }

    /**
     * Returns the favorite item id whose program matches by id, or "" when the program is null or
     * not a favorite; the id can be passed to removeFromFavorites.
     */
    public static String isInFav(Program program) {
        if (program == null) return "";
        String fav_id = "";
        for (int i = 0; i < favoriteItems.size(); i++) {
            if (favoriteItems.get(i).program != null && favoriteItems.get(i).program.id == program.id) {
                fav_id = favoriteItems.get(i).id;
                break;
            }
        }
        return fav_id;
    }

    /**
     * Looks the channel up in favoriteChannels and returns the "id" stored in its favorite JSON;
     * "" when absent or channel is null, and JSONException if that JSON has no "id".
     */
    public static String isInFav(Channel channel) throws JSONException {
        String result = "";
        for (int i = 0; i < favoriteChannels.size(); i++) {
            if (favoriteChannels.get(i) != null && channel != null && favoriteChannels.get(i).id == channel.id) {
                result = favoriteChannels.get(i).favorite.getString("id");
                break;
            }
        }
        return result;
    }

    /**
     * Returns the favorite item id for the video matched by id, or "" when none matches.
     */
    public static String isInFav(Video video) {
        for (int i = 0; i < favoriteItems.size(); i++) {
            if (favoriteItems.get(i).video != null && favoriteItems.get(i).video.id == video.id)
                return favoriteItems.get(i).id;
        }
        return "";
    }

    /**
     * Rebuilds the session after a restart: load credentials, reset every list, restore the
     * profile, then load channels and favorites. The caller's callback fires only after favorites
     * have loaded, and only if a profile was stored and every step in between succeeded.
     */
    public static void recoverProtocol(final Context context, final APICallback callback) {
        tryLoad(context);
        final Api24htv api24htv = Api24htv.getInstance(context);
        // Lists are recreated before any request so the later clear and add calls never meet null.
        channels = new ArrayList<>();
        channelsLoades = false;
        subscriptions = new ArrayList<>();
        devices = new ArrayList<>();
        favoriteItems = new ArrayList<>();
        favoriteChannels = new ArrayList<>();
        // Uses the two-argument loadProfile, so with no stored profileId the rest of the chain
        // never runs and callback is never called.
        loadProfile(context, new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                api24htv.getUserChanels(new APICallback() {
                    @Override
                    public void callback(Object response, Object info) {
                        try {
                            JSONArray data = new JSONArray(response.toString());
                            channels.clear();
                            for (int i = 0; i < data.length(); i++) {
                                channels.add(new Channel(data.getJSONObject(i)));
                            }
                            // Favorite channels are derived before the favorite items request
                            // starts, and channelsLoades is set while that request is still
                            // pending.
                            formFavChannels();
                            loadFavotires(context, callback);
                            channelsLoades = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object response, Object info) {

                    }
                });
            }
        });
        // Runs immediately rather than inside the chain, and only when Garbage has no channel list
        // yet.
        if (Garbage.channels == null)
            Garbage.loadChannels(context);
    }

    /**
     * Collects every favorite that has a video, in favoriteItems order.
     */
    public static ArrayList<Video> getFavVideos(int packet_id) {
        ArrayList<Video> videos = new ArrayList<>();
        for (int i = 0; i < favoriteItems.size(); i++) {
            FavoriteItem fav = favoriteItems.get(i);
            if (fav.video != null) videos.add(fav.video);
        }
        return videos;
    }

    /**
     * Replaces historyItems with a new list; if an entry fails to parse, the list keeps the
     * entries before it and the exception goes to the caller.
     */
    public static void fillHistory(JSONArray data) throws JSONException {
        historyItems = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            historyItems.add(new HistoryItem(data.getJSONObject(i)));
        }
    }

    /**
     * Removes the device with the given id from the server, then registers this device again
     * through addUserDevice. isDeleting stays set while the removal runs, so performDeviceCheck
     * does not reopen the device list.
     */
    public static void pushOutDevice(String device_id, final Context context) {
        isDeleting = true;
        final Api24htv2 api = Api24htv2.getInstance(context);
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).id.equals(device_id)) {
                final Device tmp = devices.get(i);
                DisposableSingleObserver<JSONObject> disposable = new DisposableSingleObserver<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // The local entry is dropped only after the server confirms, and
                        // isDeleting is cleared before the re-add starts.
                        User.devices.remove(tmp);
                        User.isDeleting = false;
                        addUserDevice(context);
                    }

                    @Override
                    public void onError(Throwable e) {
                        User.isDeleting = false;
                    }
                };
                api.removeUserDevice(tmp.id)
                        .subscribeOn(Schedulers.io())
                        .subscribe(disposable);
                // Only the first device with a matching id is handled.
                return;
            }
        }
    }


    /**
     * Registers the current deviceId. On success it stores the id the server returns, saves it,
     * then authorizes that device; on failure the context is cast to Activity and recreated, so
     * the caller must pass an Activity.
     */
    public static void addUserDevice(final Context context) {
        Api24htv2 api = Api24htv2.getInstance(context);
        DisposableSingleObserver<JSONObject> disposable = new DisposableSingleObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    deviceId = result.getString("id");
                    save(context);
                    authorizeDevice(context);
                    Metrics.sendEvent(context, "add_device", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                ((Activity) context).recreate();
            }
        };
        api.addUserDevice(deviceId)
                .subscribeOn(Schedulers.io())
                .subscribe(disposable);
    }

    /**
     * Exchanges deviceId for an access token, marks the user authorized and saves. It then picks
     * the next screen: a promo-code check for some app names, otherwise loading channels, sending
     * an analytics event and starting ProfileActivity or PromocodeActivity. context must be an
     * Activity.
     */
    public static void authorizeDevice(final Context context) {
        Api24htv2 api = Api24htv2.getInstance(context);
        DisposableSingleObserver<JSONObject> disposable = new DisposableSingleObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    access_token = result.getString("access_token");
                    isAuthorized = true;
                    // For three specific app_name values parental control is forced on before the
                    // state is saved.
                    if (Application24htv.app_name.equals("neterra") || Application24htv.app_name.equals("net1") || Application24htv.app_name.equals("playtv"))
                        request_adult = true;
                    save(context);
                    Intent profileIntent = new Intent(context, ProfileActivity.class);
                    Log.e("PROFILERESULT", "from add");
                    // New users of three other app_name values go to PromocodeActivity instead of
                    // ProfileActivity.
                    if (User.new_user && (Application24htv.app_name.equals("24htv") || Application24htv.app_name.equals("tvcom") || Application24htv.app_name.equals("okstv"))) {
                        profileIntent = new Intent(context, PromocodeActivity.class);
                    }
                    // For these apps a fixed promo key is checked and the method returns;
                    // checkPromocode and confirmPromoCode end in resumeAuthAfterCheck, which does
                    // the channel load, analytics and ProfileActivity start that this path skips.
                    if (Application24htv.app_name.equals("motivtv")) {
                        checkPromocode("<MOTIVTV_PROMO_KEY>", true, (Activity) context);
                        return;
                    } else if (Application24htv.app_name.equals("marwinkids")) {
                        checkPromocode("<MARWINKIDS_PROMO_KEY>", true, (Activity) context);
                        return;
                    } else if (Application24htv.app_name.equals("ladamedia")) {
                        checkPromocode("<LADAMEDIA_PROMO_KEY>", true, (Activity) context);
                        return;
                    }
                    Garbage.loadChannels(context);
                    if (User.new_user) {
                        Bundle bundle = new Bundle();
                        bundle.putString("method", "phone");
                        Application24htv.sendGAEvent(FirebaseAnalytics.getInstance(context), bundle, "sign_up");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("method", "phone");
                        Application24htv.sendGAEvent(FirebaseAnalytics.getInstance(context), bundle, "login");
                    }
                    ((Activity) context).startActivityForResult(profileIntent, 0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        };
        api.authorizeDevice(deviceId)
                .subscribeOn(Schedulers.io())
                .subscribe(disposable);
    }

    /**
     * Viewing-history entry; each field is set only when its key is present and not JSON null,
     * otherwise it keeps its default of "" or null.
     */
    public static class HistoryItem {
        public String id = "";
        public Schedule schedule = null;
        public Video video = null, videoEpisode = null;

        HistoryItem(JSONObject data) throws JSONException {
            if (data.has("id") && !data.isNull("id")) id = data.getString("id");
            if (data.has("schedule") && !data.isNull("schedule"))
                schedule = new Schedule(data.getJSONObject("schedule"));
            if (data.has("video") && !data.isNull("video"))
                video = new Video(data.getJSONObject("video"));
            if (data.has("video_episode") && !data.isNull("video_episode"))
                videoEpisode = new Video(data.getJSONObject("video_episode"));
        }
    }

    /**
     * Broadcast slot parsed the same way; timestamp is read with getInt and widened to long.
     */
    public static class Schedule {
        String id = "", time = "", date = "", channel_id = "";
        long timestamp = 0;
        public Program program = null;

        Schedule(JSONObject data) throws JSONException {
            if (data.has("id") && !data.isNull("id")) id = data.getString("id");
            if (data.has("time") && !data.isNull("time")) time = data.getString("time");
            if (data.has("date") && !data.isNull("date")) date = data.getString("date");
            if (data.has("channel_id") && !data.isNull("channel_id"))
                channel_id = data.getString("channel_id");
            if (data.has("timestamp") && !data.isNull("timestamp"))
                timestamp = data.getInt("timestamp");
            if (data.has("program") && !data.isNull("program"))
                program = new Program(data.getJSONObject("program"));
        }
    }

    /**
     * Favorite entry whose id is the value the isInFav overloads return and removeFromFavorites
     * takes; usually only one of program, video or channel is set.
     */
    static class FavoriteItem {
        String id = "";
        Program program = null;
        Video video = null;
        Channel channel = null;

        FavoriteItem(JSONObject data) throws JSONException {
            if (data.has("id") && !data.isNull("id")) id = data.getString("id");
            if (data.has("program") && !data.isNull("program"))
                program = new Program(data.getJSONObject("program"));
            if (data.has("video") && !data.isNull("video"))
                video = new Video(data.getJSONObject("video"));
            if (data.has("channel") && !data.isNull("channel"))
                channel = new Channel(data.getJSONObject("channel"));
        }
    }

    /**
     * Shows the devices popup for an AuthorizationActivity. It hides the soft keyboard, binds an
     * adapter to a fresh empty devices list, then fills that same list from the server and
     * notifies the adapter. Request or parse failures only log.
     */
    public static void showUserDevices(final AuthorizationActivity context) {
        final Api24htv2 api = Api24htv2.getInstance(context);
        View customView = context.getCurrentFocus();
        if (customView != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(customView.getWindowToken(), 0);
        }
        Log.e("ERROR", "START PUSH OUT");
        // The new list must be created before the adapter is built so that the adapter,
        // User.devices and the click handler's position lookups all share one list.
        devices = new ArrayList<>();
        context.devicesPopup.setVisibility(View.VISIBLE);
        context.devAdapter = new DevicesListViewAdapter(context, R.layout.device_item, devices);
        context.devicesList.setAdapter(context.devAdapter);

        DisposableSingleObserver<JSONArray> disposable = new DisposableSingleObserver<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result) {
                Log.e("NETWORK RESPONSE", String.valueOf(result));
                try {
                    for (int i = 0; i < result.length(); i++) {
                        devices.add(new Device(result.getJSONObject(i)));
                    }
                    context.devAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    Log.e("DEVICES", "JSON EXCEPTION");
                    e.printStackTrace();
                } catch (ParseException e) {
                    Log.e("DEVICES", "PARSE EXCEPTION");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("ERROR", "callback get devices");

            }
        };

        api.getUserDevices()
                .subscribeOn(Schedulers.io())
                .subscribe(disposable);
    }

    /**
     * Tries to register this device from an AuthorizationActivity, with a progress bar and a row
     * click handler that pushes out the chosen device. Success stores the returned id, saves it
     * and continues with authorizeDevice. Failure shows the device list, so pushOutDevice can free
     * a slot and retry through addUserDevice.
     */
    public static void performDeviceCheck(final AuthorizationActivity context) {
        final Api24htv2 api = Api24htv2.getInstance(context);
        // The listener is installed before the request so rows shown later by showUserDevices
        // already respond; position indexes User.devices.
        context.devicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User.pushOutDevice(User.devices.get(position).id, context);
            }
        });
        context.findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
        DisposableSingleObserver<JSONObject> disposable = new DisposableSingleObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                context.findViewById(R.id.progressBar2).setVisibility(View.GONE);
                try {
                    deviceId = result.getString("id");
                    save(context);
                    authorizeDevice(context);
                    Metrics.sendEvent(context, "add_device", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("ERROR", "callback add device");
                Log.e("ERROR", String.valueOf(isDeleting));
                context.findViewById(R.id.progressBar2).setVisibility(View.GONE);
                // While a removal is in flight the list is not reopened, which would replace
                // User.devices and the adapter.
                if (!isDeleting) showUserDevices(context);
            }
        };
        api.addUserDevice(deviceId)
                .subscribeOn(Schedulers.io())
                .subscribe(disposable);
    }

    /**
     * Same flow as the AuthorizationActivity overload, for a BasicAuthActivity.
     */
    public static void showUserDevices(final BasicAuthActivity context) {
        final Api24htv2 api = Api24htv2.getInstance(context);
        View customView = context.getCurrentFocus();
        if (customView != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(customView.getWindowToken(), 0);
        }
        Log.e("ERROR", "START PUSH OUT");
        devices = new ArrayList<>();
        context.devicesPopup.setVisibility(View.VISIBLE);
        context.devAdapter = new DevicesListViewAdapter(context, R.layout.device_item, devices);
        context.devicesList.setAdapter(context.devAdapter);

        DisposableSingleObserver<JSONArray> disposable = new DisposableSingleObserver<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result) {
                Log.e("NETWORK RESPONSE", String.valueOf(result));
                try {
                    for (int i = 0; i < result.length(); i++) {
                        devices.add(new Device(result.getJSONObject(i)));
                    }
                    context.devAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    Log.e("DEVICES", "JSON EXCEPTION");
                    e.printStackTrace();
                } catch (ParseException e) {
                    Log.e("DEVICES", "PARSE EXCEPTION");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("ERROR", "callback get devices");

            }
        };

        api.getUserDevices()
                .subscribeOn(Schedulers.io())
                .subscribe(disposable);
    }

    /**
     * Same device registration flow as the AuthorizationActivity overload, for a
     * BasicAuthActivity.
     */
    public static void performDeviceCheck(final BasicAuthActivity context) {
        final Api24htv2 api = Api24htv2.getInstance(context);
        context.devicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User.pushOutDevice(User.devices.get(position).id, context);
            }
        });
        context.findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
        DisposableSingleObserver<JSONObject> disposable = new DisposableSingleObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                context.findViewById(R.id.progressBar2).setVisibility(View.GONE);
                try {
                    deviceId = result.getString("id");
                    save(context);
                    authorizeDevice(context);
                    Metrics.sendEvent(context, "add_device", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("ERROR", "callback add device");
                Log.e("ERROR", String.valueOf(isDeleting));
                context.findViewById(R.id.progressBar2).setVisibility(View.GONE);
                if (!isDeleting) showUserDevices(context);
            }
        };
        api.addUserDevice(deviceId)
                .subscribeOn(Schedulers.io())
                .subscribe(disposable);
    }

    /**
     * Unregisters this device and then resets the session the same way whether the server call
     * succeeds or fails: token, device id and parental state are cleared and saved, the stored
     * profileId is emptied, and the activity finishes with result code 1.
     */
    public static void logout(final AuthorizationActivity context) {
        final Api24htv2 api = Api24htv2.getInstance(context);
        DisposableSingleObserver<JSONObject> disposable = new DisposableSingleObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                access_token = "";
                isAuthorized = false;
                is_parent = false;
                deviceId="";
                // The parental PIN is reset to "0000" and persisted by the save below.
                parent_control_pin = "0000";
                request_adult = Application24htv.app_name.equals("");
                request_profile = false;
                save(context);
                // Blanking the profile id before saveProfile writes an empty profileId, so
                // loadProfile makes no request on the next start; with no current profile the old
                // profileId stays stored.
                if (current_profile != null)
                    current_profile.id = "";
                saveProfile(context);
                // Result code 1 tells the activity that started this one that logout completed.
                context.setResult(1);
                context.finish();
            }

            @Override
            public void onError(Throwable e) {
                if (context == null) return;
                deviceId="";
                access_token = "";
                isAuthorized = false;
                is_parent = false;
                parent_control_pin = "0000";
                request_adult = Application24htv.app_name.equals("");
                request_profile = false;
                save(context);
                if (current_profile != null)
                    current_profile.id = "";
                saveProfile(context);
                context.setResult(1);
                context.finish();
            }
        };

        api.removeUserDevice()
                .subscribeOn(Schedulers.io())
                .subscribe(disposable);
    }

    /**
     * Same logout sequence for a BasicAuthActivity, with identical reset steps on success and on
     * failure.
     */
    public static void logout(final BasicAuthActivity context) {
        final Api24htv2 api = Api24htv2.getInstance(context);
        DisposableSingleObserver<JSONObject> disposable = new DisposableSingleObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                access_token = "";
                isAuthorized = false;
                is_parent = false;
                deviceId="";
                parent_control_pin = "0000";
                request_adult = Application24htv.app_name.equals("");
                request_profile = false;
                save(context);
                if (current_profile != null)
                    current_profile.id = "";
                saveProfile(context);
                context.setResult(1);
                context.finish();
            }

            @Override
            public void onError(Throwable e) {
                if (context == null) return;
                access_token = "";
                isAuthorized = false;
                is_parent = false;
                deviceId="";
                parent_control_pin = "0000";
                request_adult = Application24htv.app_name.equals("");
                request_profile = false;
                save(context);
                if (current_profile != null)
                    current_profile.id = "";
                saveProfile(context);
                context.setResult(1);
                context.finish();
            }
        };

        api.removeUserDevice()
                .subscribeOn(Schedulers.io())
                .subscribe(disposable);
    }

    /**
     * Stores a single listener, replacing any earlier one; removeCallback clears it.
     */
    public static void setCallback(ChannelsLoadedCallback cb) {
        callback = cb;
    }

    public static void removeCallback() {
        callback = null;
    }

    /**
     * Checks the promo key and, if valid, activates it through confirmPromoCode; an invalid key
     * skips activation and goes straight to resumeAuthAfterCheck, so sign-in continues either way.
     */
    private static void checkPromocode(String promo, final Boolean skipError, final Activity auth) {
        Api24htv.getInstance(auth).postCheckPromoKey(promo, new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                Log.e("SUCCESS", response.toString());
                confirmPromoCode(promo, skipError, auth);
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                resumeAuthAfterCheck(auth);
            }
        });
    }

    /**
     * Whether activation succeeds or fails, sign-in resumes through resumeAuthAfterCheck.
     */
    private static void confirmPromoCode(String promo, Boolean skipError, final Activity auth) {
        Api24htv.getInstance(auth).postActivatePromoKey(promo, new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                resumeAuthAfterCheck(auth);
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object info) {
                resumeAuthAfterCheck(auth);
            }
        });
    }

    /**
     * Finishes sign-in after a promo-code step: starts the global channel load, sends the
     * "sign_up" or "login" analytics event depending on new_user, and opens ProfileActivity with
     * request code 0.
     */
    public static void resumeAuthAfterCheck(Activity act) {
        Intent profileIntent = new Intent(act, ProfileActivity.class);
        Garbage.loadChannels(act);
        Log.e("PROFILERESULT", "from add");
        if (User.new_user) {
            Bundle bundle = new Bundle();
            bundle.putString("method", "phone");
            Application24htv.sendGAEvent(FirebaseAnalytics.getInstance(act), bundle, "sign_up");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("method", "phone");
            Application24htv.sendGAEvent(FirebaseAnalytics.getInstance(act), bundle, "login");
        }
        act.startActivityForResult(profileIntent, 0);
    }


    /**
     * Classifies the user for reporting. "not_login" means not authorized. "free" means no
     * subscriptions, no base tariff or an empty price. Otherwise the tariff price decides: "199.0"
     * gives "full_payment" and "0" gives "promo". A non-numeric price throws
     * NumberFormatException.
     */
    public static String getState() {
        String state = "free";
        if (!isAuthorized) return "not_login";
        else {
            if (User.subscriptions != null && User.subscriptions.size() != 0) {
                User.getFirstTariff();
            }
            if (User.subscriptions != null && User.subscriptions.size() > 0 && User.getFirstTariff() != null && User.getFirstTariff().price != null && User.getFirstTariff().price.length() > 0) {
                if (Float.parseFloat(User.getFirstTariff().price) > 0)
                    state = "full_payment";
                else state = "promo";
            }
        }
        return state;
    }

    /**
     * Builds a JSON-like array of subscription ids: ids 5 and 7 give "[5,7]", and an empty or null
     * list gives "[]".
     */
    public static String formSubscriptions() {
        String result = "[";
        if (subscriptions != null) {
            for (int i = 0; i < subscriptions.size(); i++) {
                result += subscriptions.get(i).id;
                if (i < subscriptions.size() - 1) result += ",";
            }
        }
        result += "]";
        return result;
    }

    /**
     * Returns "" when no profile is loaded.
     */
    public static String getUserProfileId() {
        return current_profile != null ? current_profile.id : "";
    }

    /**
     * Returns 0 when there is no current profile or its profile type is missing.
     */
    public static int getUserProfileTypeId() {
        return current_profile != null && current_profile.profile != null ? current_profile.profile.id : 0;
    }

}
