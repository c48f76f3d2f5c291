/*
 * Parses a promotional item from JSON into flat fields, flattening the nested destination object
 * into the destination_* fields. The caller-supplied deviceType decides how the cover key is read,
 * so the JSON shape must match the device kind passed in.
 */
package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class Promo {
    public int id = 0;
    public String title = "";
    public String short_description = "";
    public String description = "";
    public String banner = "";
    public String cover = "";
    public String cover_wide = "";
    public int destination_id = 0;
    public String destination_type = "";
    public int destination_timestamp = 0;
    public String destination_src = "";
    public String destination_src_mobile = "";




    /**
     * Optional keys keep their defaults when missing or JSON null; deviceType must be non-null
     * because contains is called on it.
     */
    public Promo(JSONObject o, String deviceType) throws JSONException {
        if (o.has("id") && !o.isNull("id"))
            id = o.getInt("id");
        if (o.has("title") && !o.isNull("title"))
            title = o.getString("title");
        if (o.has("short") && !o.isNull("short"))
            short_description = o.getString("short");
        if (o.has("description") && !o.isNull("description"))
            description = o.getString("description");
        if (o.has("banner") && !o.isNull("banner"))
            banner = o.getString("banner");
        // Each destination subkey is optional on its own, so a partial destination fills only the
        // fields it has.
        if (o.has("destination") && !o.isNull("destination"))
        {
            if (o.getJSONObject("destination").has("id") && !o.getJSONObject("destination").isNull("id"))
                destination_id = o.getJSONObject("destination").getInt("id");
            if (o.getJSONObject("destination").has("type") && !o.getJSONObject("destination").isNull("type"))
                destination_type = o.getJSONObject("destination").getString("type");
            if (o.getJSONObject("destination").has("src") && !o.getJSONObject("destination").isNull("src"))
                destination_src = o.getJSONObject("destination").getString("src");
            if (o.getJSONObject("destination").has("timestamp") && !o.getJSONObject("destination").isNull("timestamp"))
                destination_timestamp = o.getJSONObject("destination").getInt("timestamp");
            if (o.getJSONObject("destination").has("src_mobile") && !o.getJSONObject("destination").isNull("src_mobile"))
                destination_src_mobile = o.getJSONObject("destination").getString("src_mobile");

        }
        // If deviceType contains wide, cover must be an object with both standart and wide
        // strings, or JSONException is thrown; for any other deviceType cover is read as a plain
        // string and cover_wide stays empty.
        if (o.has("cover") && !o.isNull("cover"))
        {
            if (deviceType.contains("wide")) {
                cover = o.getJSONObject("cover").getString("standart");
                cover_wide = o.getJSONObject("cover").getString("wide");
            }
            else {
                cover = o.getString("cover");
            }
        }

    }
}
