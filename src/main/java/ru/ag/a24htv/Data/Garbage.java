/*
 * Static fields here are read and written by many screens. loadChannels fills channels
 * asynchronously and hands off to a single waiting callback through finishLoadingChannels. The
 * lookup helpers scan channels, filters and packets linearly and return null, -1 or an empty list
 * when nothing matches. The device id and audio language order live in one SharedPreferences file,
 * with the languages stored as a JSON array. The time helpers format unix seconds in the device's
 * time zone, and fillDaysOfSchedule builds the day strip from the loaded date words.
 */
package ru.ag.a24htv.Data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.BuildConfig;
import ru.ag.a24htv.ChannelActivity;
import ru.ag.a24htv.ChannelValvoroActivity;
import ru.ag.a24htv.ChannelsLoadedCallback;
import ru.ag.a24htv.VODPlayerActivity;

/**
 * Process-wide shared state: fonts and date words loaded at start, the network and provider
 * settings, the loaded channels and filters, and helpers that search them. Everything is static.
 */
public class Garbage {
    /**
     * All values this class saves go into this single private preferences file.
     */
    private static final String PREFS_NAME = "garbage";

    // шрифты, загружаются в Application24htv
    public static Typeface fontLight, fontRegular, fontSemibold, fontBold;
    public static Typeface SPfontBold, SPfontMedium, SPfontRegular;
    public static Typeface DINProfontBlack, DINProfontMedium, DINProfontRegular;

    // слова дат, загружаются из ресурсов
    public static String[] months = new String[0];
    public static String[] months_short = new String[0];
    public static String[] days_of_week = new String[0];
    public static String minutes = "", hour = "", hours = "", today = "", tomorrow = "", yesterday = "";

    public static String deviceId = "";
    public static String sessionId = "";
    public static String advertisingId = "";
    public static int providerId = 0;
    /**
     * The build's version code, taken when the class loads.
     */
    public static int appStartBuildNumber = BuildConfig.VERSION_CODE;

    // из ответа /users/self/network
    public static String static_url = "";
    public static String agreementUrl = "";
    public static String termsUrl = "";
    public static String privacyUrl = "";
    public static String supportEmail = "";
    public static String supportPhone = "";
    public static String supportUrl = "";

    public static String moneyUTFDigit = "\u20BD";
    public static int status_padding = 0;

    public static boolean reload_channel_rec = false;
    public static boolean reload_video_rec = false;
    public static boolean returnedFromPlayer = false;

    /**
     * Null until the first loadChannels; channelsLoaded is false while a load is in flight.
     */
    public static ArrayList<Channel> channels;
    public static boolean channelsLoaded = false;
    /**
     * Only one callback can wait at a time; setCallback replaces any earlier one, which then never
     * runs.
     */
    private static ChannelsLoadedCallback channelsLoadedCallback;

    public static ArrayList<ChannelCategory> chanCats;
    public static ArrayList<ProgramFilter> filters = new ArrayList<>();
    public static ArrayList<VideoFilter> videoFilters = new ArrayList<>();
    public static ArrayList<Packet> packets = new ArrayList<>();

    /**
     * Audio languages by preference, highest first; keys are ISO 639-2 codes.
     */
    public static ArrayList<Language> audioLanguages = defaultAudioLanguages();

    /**
     * Priorities count down from the list length, so the first entry is highest: "rus" gets 3,
     * "eng" 2 and "deu" 1. loadDeviceId replaces this list when an order has been saved.
     */
    private static ArrayList<Language> defaultAudioLanguages() {
        ArrayList<Language> result = new ArrayList<>();
        String[][] defaults = {{"rus", "Русский"}, {"eng", "English"}, {"deu", "Deutsch"}};
        for (int i = 0; i < defaults.length; i++) {
            Language language = new Language();
            language.key = defaults[i][0];
            language.name = defaults[i][1];
            language.priority = defaults.length - i;
            result.add(language);
        }
        return result;
    }

    // КАНАЛЫ

    /**
     * Reloads the user's channels. When they arrive, channelsLoaded is set and the callback given
     * to setCallback, if any, runs once, also when the request fails; a callback set after the call
     * still runs.
     */
    public static void loadChannels(Context context) {
        // Cleared first, so readers can tell a load is in flight until one of the two callbacks
        // finishes it.
        channelsLoaded = false;
        Api24htv.getInstance(context).getUserChanels(new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    // The response text is parsed as a JSON array with one Channel per element.
                    JSONArray data = new JSONArray(result.toString());
                    ArrayList<Channel> loaded = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        loaded.add(new Channel(data.getJSONObject(i)));
                    }
                    // The new list is built completely before it replaces the old one, so readers
                    // never see a half-filled list.
                    channels = loaded;
                    finishLoadingChannels();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                // The error path also finishes the load, leaving channels as they were, so a
                // waiting callback is not left hanging.
                finishLoadingChannels();
            }
        });
    }

    // Marks the load as done and runs the waiting callback once.
    private static void finishLoadingChannels() {
        channelsLoaded = true;
        // The field is cleared before the call, so the callback runs only once, and a callback
        // that registers a new one through setCallback is not wiped out afterwards.
        ChannelsLoadedCallback callback = channelsLoadedCallback;
        channelsLoadedCallback = null;
        if (callback != null) callback.callback();
    }

    public static void setCallback(ChannelsLoadedCallback callback) {
        channelsLoadedCallback = callback;
    }

    public static Channel getChannelById(int id) {
        if (channels == null) return null;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).id == id) return channels.get(i);
        }
        return null;
    }

    /**
     * Channels whose name contains the query, case-insensitively.
     */
    public static ArrayList<Channel> searchChannels(String query) {
        ArrayList<Channel> result = new ArrayList<>();
        if (channels == null) return result;
        for (int i = 0; i < channels.size(); i++) {
            // Both sides are lowercased in the default locale; a null query would throw.
            if (channels.get(i).name.toLowerCase().contains(query.toLowerCase())) result.add(channels.get(i));
        }
        return result;
    }

    /**
     * Opens the channel's player screen: timestamp 0 plays live on ChannelValvoroActivity (the player
     * library's screen), otherwise ChannelActivity plays the archive from that second. caller tells the player where it was opened from ("program" for a programme card).
     */
    public static void startChannel(Activity activity, Channel channel, int timestamp, int duration, String caller) {
        // Timestamp 0 selects the live player; any other value selects ChannelActivity, which gets
        // the same extras.
        Intent intent = new Intent(activity, timestamp == 0 ? ChannelValvoroActivity.class : ChannelActivity.class);
        intent.putExtra("channel_id", channel.id);
        intent.putExtra("timestamp", timestamp);
        intent.putExtra("duration", duration);
        intent.putExtra("channel_name", channel.name);
        intent.putExtra("channel_ar", channel.ar);
        intent.putExtra("caller", caller);
        activity.startActivity(intent);
    }

    /**
     * Opens the video player for one episode of a video, from the given position in seconds.
     */
    public static void lauchVOD(Context context, int videoId, int episodeId, int position, String title, String age) {
        Intent intent = new Intent(context, VODPlayerActivity.class);
        intent.putExtra("video_id", videoId);
        intent.putExtra("episode_id", episodeId);
        intent.putExtra("position", position);
        intent.putExtra("title", title);
        intent.putExtra("age", age);
        context.startActivity(intent);
    }

    // СОХРАНЯЕМОЕ НА УСТРОЙСТВЕ

    /**
     * Reads what this device keeps between starts: its id and the audio language order.
     */
    public static void loadDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An empty string when no id has been saved.
        deviceId = prefs.getString("deviceId", "");
        String saved = prefs.getString("audioPriority", "");
        // With no saved order the built-in defaults stay; malformed JSON leaves the current list
        // in place.
        if (!saved.equals("")) {
            try {
                JSONArray array = new JSONArray(saved);
                ArrayList<Language> languages = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    languages.add(new Language(array.getJSONObject(i)));
                }
                audioLanguages = languages;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveDeviceId(Context context) {
        // apply() writes in the background, so the caller does not wait for the disk.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("deviceId", deviceId).apply();
    }

    /**
     * Saves the audio languages with their priorities (LanguagesAdapter keeps them in step with
     * the order).
     */
    public static void saveAudioPriority(Context context) {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < audioLanguages.size(); i++) {
                // Each language round-trips through its toJSON string. A JSONException stops the
                // loop, and whatever was built so far is still saved.
                array.put(new org.json.JSONObject(audioLanguages.get(i).toJSON()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("audioPriority", array.toString()).apply();
    }

    // ВРЕМЯ

    /**
     * Fills days with the archive days of a channel, today and tomorrow, oldest first; each day
     * starts at local midnight and today is the active one.
     */
    public static void fillDaysOfSchedule(ArrayList<DayOfSchedule> days, int archived_days) {
        days.clear();
        // Runs from -archived_days to +1; for example, archived_days 3 gives offsets -3, -2, -1, 0
        // and 1, five entries.
        for (int i = -archived_days; i <= 1; i++) {
            Calendar day = Calendar.getInstance();
            // The time is zeroed before the day is shifted, so every entry marks the start of its
            // local day; add handles month and year boundaries.
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            day.add(Calendar.DAY_OF_MONTH, i);
            String daystr;
            // Offsets -1, 0 and 1 use the loaded words. Older days show the day number, followed
            // by the short month name when all 12 names are loaded; for example, day 5 of month
            // index 2 becomes "5 " plus months_short[2].
            if (i == -1) daystr = yesterday;
            else if (i == 0) daystr = today;
            else if (i == 1) daystr = tomorrow;
            else if (months_short.length == 12) daystr = day.get(Calendar.DAY_OF_MONTH) + " " + months_short[day.get(Calendar.MONTH)];
            else daystr = String.valueOf(day.get(Calendar.DAY_OF_MONTH));
            // The time is stored in whole seconds since the epoch.
            DayOfSchedule dayOfSchedule = new DayOfSchedule(daystr, (int) (day.getTimeInMillis() / 1000));
            dayOfSchedule.is_active = i == 0;
            days.add(dayOfSchedule);
        }
    }

    /**
     * Local wall-clock time of a unix timestamp in seconds, as HH:mm:ss.
     */
    public static String secondsToTimestr(int seconds) {
        // The 1000L literal makes the multiplication long; as int, any value above 2,147,483
        // seconds would overflow. The time zone is the device default.
        return new SimpleDateFormat("HH:mm:ss").format(new Date(seconds * 1000L));
    }

    public static String secondsToTimestrNoSeconds(int seconds) {
        return new SimpleDateFormat("HH:mm").format(new Date(seconds * 1000L));
    }

    // ФИЛЬТРЫ

    /**
     * Index of the top-level programme filter with this id, or -1.
     */
    public static int searchFilterPosition(int id) {
        // Only top-level filters are checked; sub-filters are searched by searchSubFilter.
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).id == id) return i;
        }
        return -1;
    }

    /**
     * The programme sub-filter with this id under any top-level filter, or null.
     */
    public static ProgramFilter searchSubFilter(int id) {
        // Searches exactly one level below the top; neither top-level ids nor deeper levels are
        // matched.
        for (int i = 0; i < filters.size(); i++) {
            for (int j = 0; j < filters.get(i).filters.size(); j++) {
                if (filters.get(i).filters.get(j).id == id) return filters.get(i).filters.get(j);
            }
        }
        return null;
    }

    public static int searchVideoFilterPosition(int id) {
        for (int i = 0; i < videoFilters.size(); i++) {
            if (videoFilters.get(i).id == id) return i;
        }
        return -1;
    }

    /**
     * The video filter with this id at any depth below a top-level video filter, or null.
     */
    public static VideoFilter searchVideoSubfilter(int id) {
        for (int i = 0; i < videoFilters.size(); i++) {
            VideoFilter found = findVideoFilter(videoFilters.get(i).filters, id);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Depth-first: each filter is checked before its children, so the first match in list order
     * wins. A null list counts as empty.
     */
    private static VideoFilter findVideoFilter(ArrayList<VideoFilter> list, int id) {
        if (list == null) return null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id == id) return list.get(i);
            VideoFilter found = findVideoFilter(list.get(i).filters, id);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Position of the top-level video filter that holds the sub-filter with this id, or -1.
     */
    public static int firstLevelPosition(int id) {
        // Only the sub-filters below each top-level filter are searched, so a top-level filter's
        // own id gives -1.
        for (int i = 0; i < videoFilters.size(); i++) {
            if (findVideoFilter(videoFilters.get(i).filters, id) != null) return i;
        }
        return -1;
    }

    /**
     * Template of the top-level video filter that holds the sub-filter with this id, or "".
     */
    public static String firstLevelTemplate(int id) {
        int position = firstLevelPosition(id);
        return position >= 0 ? videoFilters.get(position).template : "";
    }

    // ПАКЕТЫ

    /**
     * Packets that are not tariffs (base packets).
     */
    public static ArrayList<Packet> packetsOnly(ArrayList<Packet> list) {
        ArrayList<Packet> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).base) result.add(list.get(i));
        }
        return result;
    }

    /**
     * Keeps packets whose base flag is true; packetsOnly keeps the rest, so together the two split
     * the list.
     */
    public static ArrayList<Packet> tariffsOnly(ArrayList<Packet> list) {
        ArrayList<Packet> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).base) result.add(list.get(i));
        }
        return result;
    }

    /**
     * The loaded packets that carry Amediateka.
     */
    public static ArrayList<Packet> hasAmediateka() {
        // Keeps each loaded packet whose own hasAmediateka() returns true.
        ArrayList<Packet> result = new ArrayList<>();
        for (int i = 0; i < packets.size(); i++) {
            if (packets.get(i).hasAmediateka()) result.add(packets.get(i));
        }
        return result;
    }

    /**
     * The loaded packets whose videos include this one.
     */
    public static ArrayList<Packet> hasAmediateka(int videoId) {
        ArrayList<Packet> result = new ArrayList<>();
        for (int i = 0; i < packets.size(); i++) {
            // The break adds a packet once even if its videos list the same id twice.
            for (int j = 0; j < packets.get(i).videos.size(); j++) {
                if (packets.get(i).videos.get(j).id == videoId) {
                    result.add(packets.get(i));
                    break;
                }
            }
        }
        return result;
    }
}
