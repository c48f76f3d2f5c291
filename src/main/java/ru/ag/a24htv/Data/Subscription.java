/*
 * Maps a subscription JSON object to its id, its renewal and pause flags, its start and end
 * strings, and the nested packet.
 */
package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscription {

    public String id = "";
    public boolean renew = false;
    public boolean is_paused = false;
    public String start_at = "";
    public String end_at = "";
    /**
     * Remains null when the JSON has no packet or it is null, so callers must check it.
     */
    public Packet packet;

    public Subscription(JSONObject o) throws JSONException{
        if (o.has("id") && !o.isNull("id"))
            id = o.getString("id");
        if (o.has("renew") && !o.isNull("renew"))
            renew = o.getBoolean("renew");
        if (o.has("is_paused") && !o.isNull("is_paused"))
            is_paused = o.getBoolean("is_paused");
        if (o.has("start_at") && !o.isNull("start_at"))
            start_at = o.getString("start_at");
        if (o.has("end_at") && !o.isNull("end_at"))
            end_at = o.getString("end_at");
        if (o.has("packet") && !o.isNull("packet"))
            packet = new Packet(o.getJSONObject("packet"));
    }
}
