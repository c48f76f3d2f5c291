/*
 * Holds the "cover" string from a JSON object; a missing or null key leaves the empty default.
 */
package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A collection row item of the home screen: only its cover image is shown.
 */
public class Collection {
    public String cover = "";

    public Collection(JSONObject rawJSON) throws JSONException {
        if (rawJSON.has("cover") && !rawJSON.isNull("cover")) this.cover = rawJSON.getString("cover");
    }
}
