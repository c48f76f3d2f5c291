/*
 * Parses a user profile from JSON, keeping defaults of zero and empty strings for any key that is
 * missing or null.
 */
package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile {
    public int id = 0;
    public String name = "";
    public String role = "";
    public String icon_url = "";
    public String background_url = "";

    /**
     * Leaves id at zero and all text fields empty.
     */
    public Profile(){}

    // инициализация по JSONObject
    public Profile(JSONObject rawJSON) throws JSONException {
        if (rawJSON.has("id") && !rawJSON.isNull("id"))
            this.id = rawJSON.getInt("id");

        if (rawJSON.has("name") && !rawJSON.isNull("name"))
            this.name = rawJSON.getString("name");

        // JSON keys "icon" and "background" fill icon_url and background_url, so the key names
        // differ from the field names.
        if (rawJSON.has("icon") && !rawJSON.isNull("icon"))
            this.icon_url = rawJSON.getString("icon");

        if (rawJSON.has("background") && !rawJSON.isNull("background"))
            this.background_url = rawJSON.getString("background");

        if (rawJSON.has("role") && !rawJSON.isNull("role"))
            this.role = rawJSON.getString("role");
    }
}
