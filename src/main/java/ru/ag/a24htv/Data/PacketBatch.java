/*
 * Parses a batch of packets with a total price; unlike Packet, both keys are required, so a
 * missing total_price or packets makes the constructor throw JSONException.
 */
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PacketBatch {
    public String total_price = "";

    public ArrayList<Packet> packets;

    /**
     * Leaves packets null.
     */
    public PacketBatch(){}

    public PacketBatch(JSONObject rawJSON) throws JSONException {
        this.total_price = rawJSON.getString("total_price");

        JSONArray ja = rawJSON.getJSONArray("packets");
        this.packets = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++) {
            Packet packet = new Packet(ja.getJSONObject(i));
            this.packets.add(packet);
        }
    }
}
