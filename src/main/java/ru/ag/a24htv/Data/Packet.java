/*
 * Parses a subscription packet from JSON. It reads scalar fields, a trimmed price, three
 * always-allocated lists of channels, videos and nested available packets, and an optional period
 * breakdown. Nested packets are built by this same constructor, so each carries its own lists.
 * Three checks then scan the name and the video titles for fixed marker words.
 */
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Packet {
    public int id = 0;
    public String name = "";
    public String description = "";
    public String price = "";
    public String agreement = "";

    /**
     * Allocated in the constructor even when the JSON key is missing, so these lists are never
     * null after construction.
     */
    public ArrayList<Channel> channels;
    public ArrayList<Video> videos;
    public ArrayList<Packet> availables;

    public String period = "";
    /**
     * Stay zero unless a period_human object is present.
     */
    public int period_human_days = 0;
    public int period_human_months = 0;
    public int period_human_years = 0;

    public boolean base = false;
    public boolean renew = false;

    // инициализация пакета по JSONObject
    public Packet(JSONObject rawJSON) throws JSONException {
        if (rawJSON.has("id") && !rawJSON.isNull("id"))
            this.id = rawJSON.getInt("id");

        if (rawJSON.has("name") && !rawJSON.isNull("name"))
            this.name = rawJSON.getString("name");

        if (rawJSON.has("description") && !rawJSON.isNull("description"))
            this.description = rawJSON.getString("description");

        // A price whose fractional part is exactly "00" loses it: "199.00" becomes "199", while
        // "199.50" and "199" are kept as they are.
        if (rawJSON.has("price") && !rawJSON.isNull("price")) {
            String tmp = rawJSON.getString("price");
            if (tmp.split("\\.").length > 1)
                if (tmp.split("\\.")[1].equals("00")) tmp = tmp.split("\\.")[0];
            this.price = tmp;
        }

        if (rawJSON.has("base") && !rawJSON.isNull("base"))
                this.base = rawJSON.getBoolean("base");

        if (rawJSON.has("renew") && !rawJSON.isNull("renew"))
            this.renew = rawJSON.getBoolean("renew");

        if (rawJSON.has("agreement") && !rawJSON.isNull("agreement"))
            this.agreement = rawJSON.getString("agreement");

        JSONArray ja = null;

        this.channels = new ArrayList<>();
        if (rawJSON.has("channels") && !rawJSON.isNull("channels")) {
            ja = rawJSON.getJSONArray("channels");
            for (int i = 0; i < ja.length(); i++) {
                Channel channel = new Channel(ja.getJSONObject(i));
                this.channels.add(channel);
            }
        }

        this.videos = new ArrayList<>();
        if (rawJSON.has("videos") && !rawJSON.isNull("videos")) {
            ja = rawJSON.getJSONArray("videos");
            for (int i = 0; i < ja.length(); i++) {
                Video video = new Video(ja.getJSONObject(i));
                this.videos.add(video);
            }
        }

        this.availables = new ArrayList<>();
        if (rawJSON.has("available") && !rawJSON.isNull("available")) {
            ja = rawJSON.getJSONArray("available");
            for (int i = 0; i < ja.length(); i++) {
                // Recurses into this constructor, so each available packet gets its own channels,
                // videos and availables lists.
                Packet available = new Packet(ja.getJSONObject(i));
                this.availables.add(available);
            }
        }

        if (rawJSON.has("period") && !rawJSON.isNull("period"))
            this.period = rawJSON.getString("period");

        // When period_human is present, days, months and years are all read with getInt, so a
        // missing one throws JSONException and aborts parsing.
        if (rawJSON.has("period_human") && !rawJSON.isNull("period_human")) {
            JSONObject jo = rawJSON.getJSONObject("period_human");
            this.period_human_days = jo.getInt("days");
            this.period_human_months = jo.getInt("months");
            this.period_human_years = jo.getInt("years");
        }

    }

    /**
     * True if the packet name or any video title contains the marker after lowercasing with the
     * default locale. The loop keeps scanning after a match, and an empty video list leaves only
     * the name check.
     */
    public boolean hasMegogo(){
        boolean result = false;
        if (this.name.toLowerCase().contains("megogo")) result = true;
        for (int i = 0; i < this.videos.size(); i++){
            if (this.videos.get(i).title.toLowerCase().contains("megogo")) result = true;
        }

        return result;
    }

    /**
     * Same name-and-title test as the method above, with a Cyrillic marker; lowercasing lets a
     * capitalised name still match.
     */
    public boolean hasAmediateka(){
        boolean result = false;
        if (this.name.toLowerCase().contains("амедиатека")) result = true;
        for (int i = 0; i < this.videos.size(); i++){
            if (this.videos.get(i).title.toLowerCase().contains("амедиатека")) result = true;
        }

        return result;
    }

    /**
     * Same test again with its own marker word.
     */
    public boolean hasCtPrem(){
        boolean result = false;
        if (this.name.toLowerCase().contains("премьера")) result = true;
        for (int i = 0; i < this.videos.size(); i++){
            if (this.videos.get(i).title.toLowerCase().contains("премьера")) result = true;
        }

        return result;
    }
}
