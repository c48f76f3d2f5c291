/*
 * Parses a channel category JSON object into its id, its name and a list of Channel objects, one
 * for each entry of the channels array.
 */
package ru.ag.a24htv.Data;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelCategory {

    public int id = 0;
    public String name = "";
    public ArrayList<Channel> channels;

    public ChannelCategory(JSONObject data) throws JSONException {
        if(data.has("id") && !data.isNull("id"))
            this.id = data.getInt("id");
        if(data.has("name") && !data.isNull("name"))
            this.name = data.getString("name");
        // Created before the channels check, so a category without channels gets an empty list
        // rather than null; the no-argument constructor leaves channels null.
        this.channels = new ArrayList<>();
        if(data.has("channels") && !data.isNull("channels")) {
            JSONArray jsonArray = data.getJSONArray("channels");
            for(int i = 0; i < jsonArray.length(); i++) {
                this.channels.add(new Channel(jsonArray.getJSONObject(i)));
                if (i == 0) {
                    Log.e("COMPARATOR", "category: " + this.name + "; channel[0]: " + this.channels.get(0).name);
                }
            }
        }
    }

    public ChannelCategory() {

    }
}
