/*
 * Builds a video record from a JSON object and can later merge more JSON into it. Genre, Country,
 * Season and Episode are inner classes, so each one needs an enclosing Video to be created. The
 * constructor groups the "episodes" array into seasons through seasonExists, and update later
 * changes only episodes already in those seasons, so update expects the constructor to have built
 * the seasons first. getCover, getFrame and searchEpisode read the parsed lists to pick an image
 * URL or an episode to resume.
 */
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video {

    public int id = 0;
    public String title = "";
    public String original = "";
    public String short_description = "";
    public String description = "";
    public String rating = "";
    public String rating_imdb = "";
    public String rating_kinopoisk = "";
    public String year = "";
    public int age = 0;
    public String source_str = "";
    /**
     * Has no initializer, so it stays 0 until a "source" object is parsed.
     */
    public int source_id;

    public ArrayList<Genre> genres = new ArrayList<>();
    public ArrayList<Country> countries = new ArrayList<>();
    public ArrayList<Image> img = new ArrayList<>();
    public ArrayList<Season> seasons = new ArrayList<>();
    public String cover = "";

    public Video(){

    }

    /**
     * Copies each key only when it is present and not JSON null; otherwise the field keeps its
     * default. Any JSONException thrown by a getter, for example on a nested object that lacks a
     * required key, goes up to the caller.
     */
    public Video(JSONObject obj) throws JSONException {
        if(obj.has("id") && !obj.isNull("id")) {
            this.id = obj.getInt("id");
        }
        if(obj.has("title") && !obj.isNull("title")) {
            this.title = obj.getString("title");
        }
        if(obj.has("short") && !obj.isNull("short")) {
            this.short_description = obj.getString("short");
        }
        if(obj.has("description") && !obj.isNull("description")) {
            this.description = obj.getString("description");
        }
        if(obj.has("rating") && !obj.isNull("rating")) {
            this.rating = obj.getString("rating");
        }
        if(obj.has("rating_imdb") && !obj.isNull("rating_imdb")) {
            this.rating_imdb = obj.getString("rating_imdb");
        }
        if(obj.has("rating_kinopoisk") && !obj.isNull("rating_kinopoisk")) {
            this.rating_kinopoisk = obj.getString("rating_kinopoisk");
        }
        if(obj.has("year") && !obj.isNull("year")) {
            this.year = obj.getString("year");
        }
        if(obj.has("age") && !obj.isNull("age")) {
            this.age = obj.getInt("age");
        }
        if(obj.has("img") && !obj.isNull("img")) {
            // "img" may be an array of image objects or a single string. The two forms are told
            // apart by whether the value's text contains '['; a single string becomes one Image
            // with only src set.
            if(obj.get("img").toString().contains("[")) {
                JSONArray array = obj.getJSONArray("img");
                for (int i = 0; i < array.length(); i++) {
                    this.img.add(new Image(array.getJSONObject(i)));
                }
            }else{
                Image image = new Image();
                image.src = obj.getString("img");
                this.img.add(image);
            }
        }
        if(obj.has("countries") && !obj.isNull("countries")){
            JSONArray array = obj.getJSONArray("countries");
            for (int i = 0; i < array.length(); i++) {
                this.countries.add(new Country(array.getJSONObject(i)));
            }
        }
        if(obj.has("genres") && !obj.isNull("genres")){
            JSONArray array = obj.getJSONArray("genres");
            for (int i = 0; i < array.length(); i++) {
                this.genres.add(new Genre(array.getJSONObject(i)));
            }
        }
        if(obj.has("episodes") && !obj.isNull("episodes")){
            JSONArray array = obj.getJSONArray("episodes");
            // Starts a fresh season list, so seasons comes only from this "episodes" array.
            this.seasons = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // A missing or null "season" counts as season 0. The first episode with a given
                // number creates its Season, and later ones are appended to it, so seasons keep
                // the order in which each number first appears. For example, entries with seasons
                // 1, 1, 2, 1 give [season 1: entries 0, 1, 3] and [season 2: entry 2].
                Season season = seasonExists(array.getJSONObject(i).has("season")&&!array.getJSONObject(i).isNull("season") ? array.getJSONObject(i).getInt("season") : 0);
                if (season == null) {
                    season = new Season(array.getJSONObject(i).has("season") && !array.getJSONObject(i).isNull("season") ? array.getJSONObject(i).getInt("season") : 0);
                    season.episodes.add(new Episode(array.getJSONObject(i)));
                    this.seasons.add(season);
                } else {
                    season.episodes.add(new Episode(array.getJSONObject(i)));
                }
            }
        }
        if(obj.has("source") && !obj.isNull("source")){
            // "source" must be an object that has both "title" and "id"; otherwise JSONException
            // is thrown.
            this.source_str = obj.getJSONObject("source").getString("title");
            this.source_id = obj.getJSONObject("source").getInt("id");
        }
        if(obj.has("cover") && !obj.isNull("cover")){
            this.cover = obj.getString("cover");
        }
    }

    /**
     * Overwrites scalar fields only for keys that are present and not null. img, countries and
     * genres are appended to the existing lists, not replaced, so passing the same arrays twice
     * doubles their entries.
     */
    public void update(JSONObject obj) throws JSONException {
        if (obj.has("id") && !obj.isNull("id")) {
            this.id = obj.getInt("id");
        }
        if (obj.has("title") && !obj.isNull("title")) {
            this.title = obj.getString("title");
        }
        if (obj.has("short") && !obj.isNull("short")) {
            this.short_description = obj.getString("short");
        }
        if (obj.has("description") && !obj.isNull("description")) {
            this.description = obj.getString("description");
        }
        if (obj.has("rating") && !obj.isNull("rating")) {
            this.rating = obj.getString("rating");
        }
        if (obj.has("rating_imdb") && !obj.isNull("rating_imdb")) {
            this.rating_imdb = obj.getString("rating_imdb");
        }
        if (obj.has("rating_kinopoisk") && !obj.isNull("rating_kinopoisk")) {
            this.rating_kinopoisk = obj.getString("rating_kinopoisk");
        }
        if (obj.has("year") && !obj.isNull("year")) {
            this.year = obj.getString("year");
        }
        if (obj.has("age") && !obj.isNull("age")) {
            this.age = obj.getInt("age");
        }
        if (obj.has("img") && !obj.isNull("img")) {
            if (obj.get("img").toString().contains("[")) {
                JSONArray array = obj.getJSONArray("img");
                for (int i = 0; i < array.length(); i++) {
                    this.img.add(new Image(array.getJSONObject(i)));
                }
            } else {
                Image image = new Image();
                image.src = obj.getString("img");
                this.img.add(image);
            }
        }
        if (obj.has("countries") && !obj.isNull("countries")) {
            JSONArray array = obj.getJSONArray("countries");
            for (int i = 0; i < array.length(); i++) {
                this.countries.add(new Country(array.getJSONObject(i)));
            }
        }
        if (obj.has("genres") && !obj.isNull("genres")) {
            JSONArray array = obj.getJSONArray("genres");
            for (int i = 0; i < array.length(); i++) {
                this.genres.add(new Genre(array.getJSONObject(i)));
            }
        }
        if (obj.has("episodes") && !obj.isNull("episodes")) {
            JSONArray array = obj.getJSONArray("episodes");
            for (int i = 0; i < array.length(); i++) {
                // Unlike the constructor, "season" is required here; an unknown season number
                // gives null and the entry is skipped.
                Season season = seasonExists(array.getJSONObject(i).getInt("season"));
                if (season == null) {
                    continue;
                }
                // Every episode in that season whose id equals the entry's "id" gets updated; each
                // entry must carry an "id", and an id with no match changes nothing.
                for (int j = 0; j < season.episodes.size(); j++) {
                    if (season.episodes.get(j).id == array.getJSONObject(i).getInt("id")) {
                        season.episodes.get(j).update(array.getJSONObject(i));
                    }
                }
            }
        }
        if (obj.has("source") && !obj.isNull("source")) {
            this.source_str = obj.getJSONObject("source").getString("title");
            this.source_id = obj.getJSONObject("source").getInt("id");
        }
        if (obj.has("cover") && !obj.isNull("cover")) {
            this.cover = obj.getString("cover");
        }
    }

    /**
     * Linear scan that returns the first Season with this number, or null when none exists.
     */
    public Season seasonExists(int num){

        for (int i = 0; i < this.seasons.size(); i++) {
            if(this.seasons.get(i).number == num){
                return this.seasons.get(i);
            }
        }

        return null;
    }

    /**
     * Returns an Episode that has default fields except an id of -2, which differs from the id 0 a
     * parsed episode gets when its JSON has no "id".
     */
    public Episode createEmptyEpisode(){
        Episode episode = new Episode();
        episode.id = -2;
        return episode;
    }

    // First episode that was started but not watched to 95%, otherwise the very first episode
    public Episode searchEpisode(){
        // Needs at least one season whose first entry exists, or get(0) throws
        // IndexOutOfBoundsException. This first episode is the fallback result.
        Episode episode = this.seasons.get(0).episodes.get(0);
        for (int i = 0; i < this.seasons.size(); i++) {
            for (int j = 0; j < this.seasons.get(i).episodes.size(); j++) {
                // Seasons are scanned in list order and episodes in insertion order. For duration
                // 3000 the limit is 2850: a history_pos of 1200 returns that episode at once,
                // while 0 or 2900 move on to the next one.
                if(this.seasons.get(i).episodes.get(j).history_pos > 0 && this.seasons.get(i).episodes.get(j).history_pos < (double)this.seasons.get(i).episodes.get(j).duration * 0.95){
                    return this.seasons.get(i).episodes.get(j);
                }
            }
        }
        return episode;
    }

    /**
     * A non-empty cover field is returned as it is. Otherwise the result comes from img, with the
     * last image of each kind winning. The order of preference is a "cover" image, then a 16:9
     * "poster", then a "frame". For example, [frame F, poster 16:9 P] gives P, and adding a cover
     * C gives C.
     */
    public String getCover(){

        String back = this.cover;
        String poster_cover = "";
        String poster_frame = "";
        String poster_good = "";

        if(back.equals("") && img.size()>0) {
            back = img.get(0).src;

            for (int j = 0; j < img.size(); j++) {
                if (this.img.get(j).type.equals("cover")) {
                    poster_cover = this.img.get(j).src;
                }
                if (this.img.get(j).type.equals("frame")) {
                    poster_frame = this.img.get(j).src;
                }
                if (this.img.get(j).type.equals("poster") && (this.img.get(j).ar.equals("16:9"))) {
                    poster_good = this.img.get(j).src;
                }
            }

            if(poster_cover.equals("")){
                if(!poster_good.equals("")){
                    poster_cover = poster_good;
                }else{
                    poster_cover = poster_frame;
                }

            }
            // Replaces the first-image value set above, so the result is "" when no image has a
            // matching type.
            back = poster_cover;
        }

        if(back.equals("") && !this.cover.equals("")) back = this.cover;

        return back;
    }

    /**
     * Unlike getCover, this ignores the cover field whenever img is not empty. Only a 16:9
     * "poster", or failing that a "frame", can be chosen. For example, [cover C, frame F] gives F.
     */
    public String getFrame(){

        String back = this.cover;

        String poster_cover = "";
        String poster_frame = "";
        String poster_good = "";

        if(img.size()>0) {
            back = img.get(0).src;

            for (int j = 0; j < img.size(); j++) {
                if (this.img.get(j).type.equals("cover")) {
                    poster_cover = this.img.get(j).src;
                }
                if (this.img.get(j).type.equals("frame")) {
                    poster_frame = this.img.get(j).src;
                }
                if (this.img.get(j).type.equals("poster") && (this.img.get(j).ar.equals("16:9"))) {
                    poster_good = this.img.get(j).src;
                }
            }

            if(poster_good.equals("")){
                poster_good = poster_frame;
            }
            back = poster_good;
        }

        // The cover field is used only when no poster or frame was found, or when img is empty and
        // cover is already the value.
        if(back.equals("") && !this.cover.equals("")) back = this.cover;

        return back;
    }

    /**
     * Both id and name keep their defaults (0 and "") when the key is missing or null.
     */
    public class Genre {
        public int id = 0;
        public String name = "";
        public Genre(JSONObject obj) throws JSONException {
            if(obj.has("id") && !obj.isNull("id")) {
                this.id = obj.getInt("id");
            }

            if(obj.has("name") && !obj.isNull("name")) {
                this.name = obj.getString("name");
            }
        }
    }

    public class Country {
        public int id = 0;
        public String name = "";
        public Country(JSONObject obj) throws JSONException {
            if(obj.has("id") && !obj.isNull("id")) {
                this.id = obj.getInt("id");
            }

            if(obj.has("name") && !obj.isNull("name")) {
                this.name = obj.getString("name");
            }
        }
    }

    /**
     * Groups episodes that share a season number; the constructor in Video fills episodes in array
     * order.
     */
    public class Season {
        public int number = 0;
        public ArrayList<Episode> episodes = new ArrayList<>();
        public Season(int num) {
            this.number = num;
            this.episodes = new ArrayList<>();
        }
    }

    public class Episode {
        /**
         * Seconds read from "history.seconds"; searchEpisode treats a value above 0 as a started
         * episode.
         */
        public int history_pos = 0;
        public String history_id = "";
        public int id = 0;
        public String title = "";
        public String list_title = "";
        public String original = "";
        public String description = "";
        public String img = "";
        /**
         * Has no initializer, so it is 0 when "duration" is absent; searchEpisode's limit is then
         * 0, and such an episode is never picked as in progress.
         */
        public int duration;
        public int season = 0;
        public int series = 0;

        public Episode(){

        }

        public Episode(JSONObject obj) throws JSONException {

            if (obj.has("id") && !obj.isNull("id")) {
                this.id = obj.getInt("id");
            }

            if (obj.has("title") && !obj.isNull("title")) {
                this.title = obj.getString("title");
            }

            if(obj.has("list_title") && !obj.isNull("list_title")) {
                this.list_title = obj.getString("list_title");
            }

            if(obj.has("original") && !obj.isNull("original")) {
                this.original = obj.getString("original");
            }

            if (obj.has("description") && !obj.isNull("description")) {
                this.description = obj.getString("description");
            }

            if (obj.has("img") && !obj.isNull("img")) {
                this.img = obj.getString("img");
            }

            if (obj.has("duration") && !obj.isNull("duration")) {
                this.duration = obj.getInt("duration");
            }

            if (obj.has("season") && !obj.isNull("season")) {
                this.season = obj.getInt("season");
            }

            if (obj.has("series") && !obj.isNull("series")) {
                this.series = obj.getInt("series");
            }

            // A non-null "history" object must hold both "id" and "seconds", or JSONException is
            // thrown.
            if(obj.has("history") && !obj.isNull("history")) {
                this.history_id = obj.getJSONObject("history").getString("id");
                this.history_pos = obj.getJSONObject("history").getInt("seconds");
            }
        }

        /**
         * Reads the same keys as the constructor but changes only those present and not null, so
         * fields missing from obj keep their earlier values.
         */
        public void update(JSONObject obj) throws JSONException {

            if(obj.has("id") && !obj.isNull("id")) {
                this.id = obj.getInt("id");
            }

            if(obj.has("title") && !obj.isNull("title")) {
                this.title = obj.getString("title");
            }

            if(obj.has("list_title") && !obj.isNull("list_title")) {
                this.list_title = obj.getString("list_title");
            }

            if(obj.has("original") && !obj.isNull("original")) {
                this.original = obj.getString("original");
            }

            if(obj.has("description") && !obj.isNull("description")) {
                this.description = obj.getString("description");
            }

            if(obj.has("img") && !obj.isNull("img")) {
                this.img = obj.getString("img");
            }

            if(obj.has("duration") && !obj.isNull("duration")) {
                this.duration = obj.getInt("duration");
            }

            if(obj.has("season") && !obj.isNull("season")) {
                this.season = obj.getInt("season");
            }

            if(obj.has("series") && !obj.isNull("series")){
                this.series = obj.getInt("series");
            }

            if(obj.has("history") && !obj.isNull("history")) {
                this.history_id = obj.getJSONObject("history").getString("id");
                this.history_pos = obj.getJSONObject("history").getInt("seconds");
            }

        }

    }

}
