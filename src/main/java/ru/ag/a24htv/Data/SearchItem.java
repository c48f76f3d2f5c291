/*
 * Represents one search result, built either from a JSON hit that wraps a video or a program, or
 * from a list of channels. The JSON constructor tags the result with its type and collects its
 * images, and getFrame chooses which image src to show.
 */
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchItem {
    public int id = 0;
    public String title = "";
    public String type = "";
    public ArrayList<Image> img = new ArrayList<>();
    public String source_title = "";
    public ArrayList<Channel> channels = new ArrayList<>();
    public String cover = "";


    /**
     * A non-null video key takes precedence; otherwise the object must contain a program object,
     * since getJSONObject throws JSONException when it is missing.
     */
    public SearchItem(JSONObject o) throws JSONException {
        if (o.has("video") && !o.isNull("video"))
        {
            if (o.getJSONObject("video").has("id") && !o.getJSONObject("video").isNull("id"))
                id = o.getJSONObject("video").getInt("id");
            if (o.getJSONObject("video").has("title") && !o.getJSONObject("video").isNull("title"))
                title = o.getJSONObject("video").getString("title");
            type = "video";
            if (o.getJSONObject("video").has("img") && !o.getJSONObject("video").isNull("img")) {
                JSONArray array = o.getJSONObject("video").getJSONArray("img");
                for (int i = 0; i < array.length(); i++) {
                    img.add(new Image(array.getJSONObject(i)));
                }
            }
            // When source is present it must have a title, otherwise JSONException is thrown;
            // program hits never set source_title.
            if (o.getJSONObject("video").has("source") && !o.getJSONObject("video").isNull("source"))
                source_title = o.getJSONObject("video").getJSONObject("source").getString("title");


        }
        else
        {
            if (o.getJSONObject("program").has("id") && !o.getJSONObject("program").isNull("id"))
                id = o.getJSONObject("program").getInt("id");
            if (o.getJSONObject("program").has("title") && !o.getJSONObject("program").isNull("title"))
                title = o.getJSONObject("program").getString("title");
            type = "program";
            if (o.getJSONObject("program").has("img") && !o.getJSONObject("program").isNull("img")) {
                JSONArray array2 = o.getJSONObject("program").getJSONArray("img");
                for (int i = 0; i < array2.length(); i++) {
                    img.add(new Image(array2.getJSONObject(i)));
                }
            }
        }

    }

    /**
     * Stores the caller's list itself rather than a copy, and leaves id, title and type at their
     * defaults.
     */
    public SearchItem(ArrayList<Channel> epgData) {
        channels = epgData;
    }

    /**
     * Priority is the last poster with aspect 16:9, then the last frame, then the first image;
     * e.g. [cover X, frame Y, poster 2:3 Z] gives Y, and adding a 16:9 poster W gives W. With no
     * images the result is empty.
     */
    public String getFrame()
    {
        String ret = img.size() > 0 ? img.get(0).src : "";
        if (img.size() > 0)
        {
            String frame = img.get(0).src;
            String poster = "", cover = "";
            for (int i = 0; i < img.size(); i++ )
            {
                if (img.get(i).type.equals("cover"))
                    cover = img.get(i).src;
                if (img.get(i).type.equals("frame"))
                    frame = img.get(i).src;
                if (img.get(i).type.equals("poster"))
                {
                    if (img.get(i).ar.equals("16:9"))
                        poster = img.get(i).src;
                }
            }
            ret = poster;
            if (ret.equals(""))
                ret = frame;
        }
        // Falls back to the first image when the chosen src is itself an empty string.
        if (ret.equals("") && img.size() > 0)
            ret = img.get(0).src;
        return ret;
    }
}
