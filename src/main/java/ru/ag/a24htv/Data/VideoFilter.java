/*
 * Parses a filter node and its nested "filters" array recursively into a tree of VideoFilter
 * objects. ct_flag is set when the name contains the Russian word "премьера", and each child's
 * flag is then overwritten by its parent's. videos always starts as an empty list to be filled
 * elsewhere, while filters stays null when the key is absent.
 */
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFilter {

    public String template = "";
    public int id = -1;
    public String name = "";
    public String description = "";
    public ArrayList<VideoFilter> filters;
    public ArrayList<Video> videos;

    public boolean ct_flag = false;

    public VideoFilter(JSONObject obj) throws JSONException {
        if(obj.has("id") && !obj.isNull("id")) {
            this.id = obj.getInt("id");
        }
        if(obj.has("name") && !obj.isNull("name")) {
            this.name = obj.getString("name");
            // The name is lowercased before matching, so a capitalized "Премьеры недели" also sets
            // the flag.
            ct_flag = this.name.toLowerCase().contains("премьера");
        }
        if(obj.has("description") && !obj.isNull("description")) {
            this.description = obj.getString("description");
        }
        if(obj.has("template") && !obj.isNull("template")) {
            this.template = obj.getString("template");
        }
        if(obj.has("filters") && !obj.isNull("filters")) {
            JSONArray array = obj.getJSONArray("filters");
            this.filters = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                VideoFilter f = new VideoFilter(array.getJSONObject(i));
                // This overwrites only the direct child's flag. Grandchildren keep the value set
                // from the child's own name inside the recursive call. For example, for "Премьеры"
                // > "Драма" > "Комедия", the child is true and the grandchild is false.
                f.ct_flag = ct_flag;
                this.filters.add(f);
            }
        }
        this.videos = new ArrayList<>();
    }

}
