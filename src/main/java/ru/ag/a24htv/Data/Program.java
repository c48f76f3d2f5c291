/*
 * Turns a program record from the JSON API into plain public fields, with nested lists of images,
 * countries and genres, and an optional schedule of episodes. The JSON constructor fills the
 * program itself. createSchedule must be called separately with an array of airings before
 * schedule can be used. Each airing becomes an Episode that carries its own channel and
 * watch-history data. getCover then picks a display image from the parsed img list, falling back
 * to the cover string.
 */
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Program {
    public int id = 0;
    public String title = "";
    public String short_desc = "";
    public String description = "";
    public String rating = "";
    public String year = "";
    public String rating_imdb = "";
    public String rating_kinopoisk = "";
    public int age = 0;
    public ArrayList<Genre> genres = new ArrayList<>();
    public ArrayList<Country> countries = new ArrayList<>();
    public ArrayList<Image> img = new ArrayList<>();
    public String cover = "";
    /**
     * Stays null until createSchedule runs, unlike the other lists, so readers must check it or
     * call createSchedule first.
     */
    public ArrayList<Episode> schedule;

    /**
     * Each key is read only when it is present and not JSON null, so a missing or null key leaves
     * the field's default (0 or an empty string); a key holding a value of the wrong type still
     * throws JSONException.
     */
    public Program(JSONObject o) throws JSONException {
        if (o.has("id") && !o.isNull("id"))
            id = o.getInt("id");
        if (o.has("title") && !o.isNull("title"))
            title = o.getString("title");
        if (o.has("short") && !o.isNull("short"))
            short_desc = o.getString("short");
        if (o.has("description") && !o.isNull("description"))
            description = o.getString("description");
        if (o.has("rating") && !o.isNull("rating"))
            rating = o.getString("rating");
        if (o.has("rating_imdb") && !o.isNull("rating_imdb"))
            rating_imdb = o.getString("rating_imdb");
        if (o.has("rating_kinopoisk") && !o.isNull("rating_kinopoisk"))
            rating_kinopoisk = o.getString("rating_kinopoisk");
        if (o.has("year") && !o.isNull("year"))
            year = o.getString("year");
        if (o.has("age") && !o.isNull("age"))
            age = o.getInt("age");
        // Array elements are parsed in order, so img keeps the server's order, which getCover
        // relies on for its first-image fallback.
        if (o.has("img") && !o.isNull("img")) {
            JSONArray array = o.getJSONArray("img");
            for (int i = 0; i < array.length(); i++) {
                img.add(new Image(array.getJSONObject(i)));
            }
        }
        if (o.has("countries") && !o.isNull("countries")) {
            JSONArray array = o.getJSONArray("countries");
            for (int i = 0; i < array.length(); i++) {
                countries.add(new Country(array.getJSONObject(i)));
            }
        }
        if (o.has("genres") && !o.isNull("genres")) {
            JSONArray array = o.getJSONArray("genres");
            for (int i = 0; i < array.length(); i++) {
                genres.add(new Genre(array.getJSONObject(i)));
            }
        }
        if (o.has("cover") && !o.isNull("cover"))
            cover = o.getString("cover");
    }

    /**
     * Leaves every field at its default, with schedule still null.
     */
    public Program() {
    }

    /**
     * Inner (non-static) class, so creating one needs an enclosing Program, which createSchedule
     * provides.
     */
    public class Episode
    {
        /**
         * -1 marks an airing with no history object; otherwise it holds the history's seconds
         * value.
         */
        public int history_pos = -1;
        public String history_id = "";

        public String id = "";
        public String date = "";
        public String time = "";
        public int timestamp = 0;
        public int duration = 0;
        public int real_timestamp = 0;
        public int real_duration = 0;

        public  int episode_id = 0;
        public String episode_title = "";
        public String episode_series = "";
        public String episode_description = "";
        public String episode_season = "";

        public int channel_id = 0;
        public Channel channel = null;

        public Episode(JSONObject o)throws JSONException{
            if (o.has("id") && !o.isNull("id"))
                id = o.getString("id");
            if (o.has("date") && !o.isNull("date"))
                date = o.getString("date");
            if (o.has("time") && !o.isNull("time"))
                time = o.getString("time");
            if (o.has("channel_id") && !o.isNull("channel_id"))
                channel_id = o.getInt("channel_id");
            if (o.has("channel") && !o.isNull("channel"))
                channel = new Channel(o.getJSONObject("channel"));
            if (o.has("duration") && !o.isNull("duration"))
                duration = o.getInt("duration");
            if (o.has("timestamp") && !o.isNull("timestamp"))
                timestamp = o.getInt("timestamp");
            if (o.has("real_duration") && !o.isNull("real_duration"))
                real_duration = o.getInt("real_duration");
            if (o.has("real_timestamp") && !o.isNull("real_timestamp"))
                real_timestamp = o.getInt("real_timestamp");
            // Inside episode only title, series and season are optional: id and description are
            // read unconditionally, so an episode object lacking either throws JSONException and
            // aborts the whole Episode.
            if (o.has("episode") && !o.isNull("episode"))
            {
                episode_id = o.getJSONObject("episode").getInt("id");
                if (o.getJSONObject("episode").has("title") && !o.getJSONObject("episode").isNull("title"))
                    episode_title = o.getJSONObject("episode").getString("title");
                if (o.getJSONObject("episode").has("series") && !o.getJSONObject("episode").isNull("series"))
                    episode_series = o.getJSONObject("episode").getString("series");
                if (o.getJSONObject("episode").has("season") && !o.getJSONObject("episode").isNull("season"))
                    episode_season = o.getJSONObject("episode").getString("season");

                episode_description = o.getJSONObject("episode").getString("description");
            }
            // A history object must carry both id and seconds, otherwise JSONException is thrown.
            if (o.has("history") && !o.isNull("history"))
            {
                history_id = o.getJSONObject("history").getString("id");
                history_pos = o.getJSONObject("history").getInt("seconds");
            }

        }
    }

    /**
     * Parses the same id and name pair as Genre below; both default to 0 and an empty string when
     * the keys are missing or null.
     */
    public class Country{
        public int id = 0;
        public String name = "";

        public Country(JSONObject o) throws JSONException{
            if (o.has("id") && !o.isNull("id"))
                id = o.getInt("id");
            if (o.has("name") && !o.isNull("name"))
                name = o.getString("name");
        }

    }

    public class Genre{
        public int id = 0;
        public String name = "";

        public Genre(JSONObject o) throws JSONException{
            if (o.has("id") && !o.isNull("id"))
                id = o.getInt("id");
            if (o.has("name") && !o.isNull("name"))
                name = o.getString("name");
        }

    }

    /**
     * Replaces any previous schedule with a fresh list, one Episode per array element in order; an
     * empty array yields an empty, non-null list, and a non-object element throws JSONException.
     */
    public void createSchedule(JSONArray array) throws JSONException {
        schedule = new ArrayList<Episode>();
        for (int i = 0; i < array.length(); i++)
        {
            schedule.add(new Episode(array.getJSONObject(i)));
        }

    }

    /**
     * With no images the cover string is returned; otherwise the first image's src is the default
     * and the last image whose type is frame wins, e.g. types [poster A, frame B, frame C] give C,
     * and [poster A] gives A.
     */
    public String getCover()
    {
        String ret = cover;
        if (img.size() > 0)
        {
            ret = img.get(0).src;
            for (int i = 0; i < img.size(); i++ )
            {
                if (img.get(i).type.equals("frame"))
                    ret = img.get(i).src;
            }
        }
        return ret;
    }

}
