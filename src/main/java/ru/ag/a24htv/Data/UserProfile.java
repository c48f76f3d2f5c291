/*
 * Builds a user's id and profile from JSON, merging top-level display fields into the profile.
 */
package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {
    public String id = "";
    public String role = "";
    public Profile profile = new Profile();

    public UserProfile() {
    }

    public UserProfile(JSONObject object) throws JSONException {
        if (object.has("id") && !object.isNull("id"))
            id = object.getString("id");
        // The nested profile is parsed first, so top-level name, icon and background then override
        // its values; without a profile key they are written into the default Profile.
        if (object.has("profile") && !object.isNull("profile"))
            profile = new Profile(object.getJSONObject("profile"));
        if (object.has("name") && !object.isNull("name"))
            profile.name = object.getString("name");
        if (object.has("icon") && !object.isNull("icon"))
            profile.icon_url = object.getString("icon");
        if (object.has("background") && !object.isNull("background"))
            profile.background_url = object.getString("background");


    }
}
