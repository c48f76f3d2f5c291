/*
 * Holds a tracker type and its parameter strings, taken from a JSON tracker description.
 */
package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracker {
    public String tracker_type = "";
    public String Tmsec = "";
    public String Account = "";
    public String VcID = "";
    public String CatID = "";
    public String VcVersion = "";

    /**
     * Yields a tracker with all fields empty.
     */
    public Tracker(){}

    public Tracker(JSONObject o) throws JSONException {
        if (o.has("tracker_type") && !o.isNull("tracker_type"))
            tracker_type = o.getString("tracker_type");
        // A params object is all-or-nothing: each of the five keys is required, so one missing key
        // throws JSONException.
        if (o.has("params") && !o.isNull("params"))
        {
            Tmsec = o.getJSONObject("params").getString("Tmsec");
            Account = o.getJSONObject("params").getString("Account");
            VcID = o.getJSONObject("params").getString("VcID");
            CatID = o.getJSONObject("params").getString("CatID");
            VcVersion = o.getJSONObject("params").getString("VcVersion");
        }
    }
}
