/*
 * Builds one day of a channel's program guide from a JSON array of schedule entries. Each entry is
 * parsed into an inner Episode and kept only if its date string matches the day's. Episode reads
 * program, episode and timing fields with present-and-non-null checks. It formats its start time
 * through the enclosing day's getDate helper, so every Episode is tied to a day instance.
 */
package ru.ag.a24htv.Data;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelScheduleDay {

    public String date = "";
    public ArrayList<Episode> episodes;

    public ChannelScheduleDay(String date, JSONArray array) throws JSONException {
        this.date = date;
        this.episodes = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {
            Episode episode = new Episode(array.getJSONObject(i));
            // Exact string comparison: an entry without a date keeps an empty date and is dropped
            // unless this day's date is also empty.
            if(episode.date.equals(this.date))
                this.episodes.add(episode);
        }
    }

    /**
     * Episode is a non-static inner class, so callers need this day instance to get a blank one
     * holding the field defaults.
     */
    public Episode generateEmpty(){
        return new Episode();
    }

    /**
     * Formats milliseconds since the epoch as hours and minutes in the default time zone; any
     * failure yields an empty string.
     */
    private String getDate(long timestamp) {
        try{
            DateFormat sdf = new SimpleDateFormat("HH:mm");
            return sdf.format(new Date(timestamp));
        }
        catch(Exception ex){
            return "";
        }
    }

    public class Episode {

        public String program_title = "";
        public int program_id;
        public String program_age_rating;
        public String id = "";
        public String date = "";
        public String time = "";
        public int timestamp = 0;
        public int duration = 0;
        public int real_timestamp = 0;
        public int real_duration = 0;
        public int episode_id = 0;
        public String episode_season = "";
        public String episode_series = "";
        public String episode_title = "";
        public String imageUrl = "";
        public int channel_id = 0;
        public boolean is_catchup_available = true;

        public Episode() {

        }

        public Episode(JSONObject data) throws JSONException {
            if(data.has("id") && !data.isNull("id"))
                this.id = data.getString("id");
            if(data.has("date") && !data.isNull("date"))
                this.date = data.getString("date");
            if(data.has("channel_id") && !data.isNull("channel_id"))
                this.channel_id = data.getInt("channel_id");
            if(data.has("duration") && !data.isNull("duration"))
                this.duration = data.getInt("duration");
            if(data.has("timestamp") && !data.isNull("timestamp")) {
                this.timestamp = data.getInt("timestamp");
                // The cast to long comes before the multiplication. In int arithmetic, any
                // timestamp above 2147483 would overflow when multiplied by 1000.
                this.time = getDate((long)this.timestamp * 1000);
            }
            if(data.has("real_duration") && !data.isNull("real_duration"))
                this.real_duration = data.getInt("real_duration");
            if(data.has("real_timestamp") && !data.isNull("real_timestamp"))
                this.real_timestamp = data.getInt("real_timestamp");
            if(data.has("program") && !data.isNull("program")) {
                // A program object must contain id and title, otherwise JSONException is thrown.
                this.program_id = data.getJSONObject("program").getInt("id");
                this.program_title = data.getJSONObject("program").getString("title");
                // isNull is also true when age is missing, so an absent or null age gives 0+, and
                // an age of 16 gives 16+.
                if (!data.getJSONObject("program").isNull("age")) {
                    this.program_age_rating = String.valueOf(data.getJSONObject("program").getInt("age")) + "+";
                } else {
                    this.program_age_rating = "0+";
                }
                // optJSONArray returns null when img is absent or not an array, so a program
                // without img leaves imageUrl empty.
                if(data.getJSONObject("program").optJSONArray("img") != null && data.getJSONObject("program").optJSONArray("img").length() > 0)
                    this.imageUrl = data.getJSONObject("program").getJSONArray("img").getJSONObject(0).getString("src");
            }
            if(data.has("episode") && !data.isNull("episode")) {
                // The episode id is required; title, series and season are optional.
                this.episode_id = data.getJSONObject("episode").getInt("id");
                if(data.getJSONObject("episode").has("title") && !data.getJSONObject("episode").isNull("title"))
                    this.episode_title = data.getJSONObject("episode").getString("title");
                if(data.getJSONObject("episode").has("series") && !data.getJSONObject("episode").isNull("series"))
                    this.episode_series = data.getJSONObject("episode").getString("series");
                if(data.getJSONObject("episode").has("season") && !data.getJSONObject("episode").isNull("season"))
                    this.episode_season = data.getJSONObject("episode").getString("season");
            }
            // Catchup stays available by default when the key is absent or null.
            if(data.has("is_catchup_available") && !data.isNull("is_catchup_available"))
                this.is_catchup_available = data.getBoolean("is_catchup_available");
        }
    }
}
