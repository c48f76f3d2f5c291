/*
 * Builds a filter entry from a JSON object. Six text fields are copied when their keys are present
 * and non-null. The type value then picks which single array key is parsed into which list. Both
 * promo types fill promo_list and pass the entry's template to each Promo; channel, program, video
 * and videocollection fill their own lists, and history fills nothing. At most one list is created
 * and the rest stay null; even the chosen list stays null when its array is missing or null.
 */
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalFilter {
    /**
     * Text fields default to an empty string, so a missing or null JSON key never leaves them
     * null.
     */
    public String id = "";
    public String type = "";
    public String name = "";
    public String image = "";
    public String template = "";
    public String description = "";

    /**
     * Only the list matching type is allocated, so callers must null-check every list after
     * construction.
     */
    public ArrayList<Promo> promo_list;
    public ArrayList<Channel> channels_list;
    public ArrayList<Program> programs_list;
    public ArrayList<Video> videos_list;
    public ArrayList<Collection> collections_list;

    /**
     * Leaves every text field empty and every list null.
     */
    public GlobalFilter(){}

    // инициализация по JSONObject
    public GlobalFilter(JSONObject rawJSON) throws JSONException {
        // type and template must be read before the list branches below, because type selects the
        // branch and template is passed into each Promo.
        if (rawJSON.has("id") && !rawJSON.isNull("id")) this.id = rawJSON.getString("id");
        if (rawJSON.has("name") && !rawJSON.isNull("name")) this.name = rawJSON.getString("name");
        if (rawJSON.has("type") && !rawJSON.isNull("type")) this.type = rawJSON.getString("type");
        if (rawJSON.has("image") && !rawJSON.isNull("image")) this.image = rawJSON.getString("image");
        if (rawJSON.has("template") && !rawJSON.isNull("template")) this.template = rawJSON.getString("template");
        if (rawJSON.has("description") && !rawJSON.isNull("description")) this.description = rawJSON.getString("description");

        // Type matching is exact and case-sensitive. For example, type "channel" with a
        // two-element "channels" array gives a channels_list of size 2 and leaves all other lists
        // null. A malformed element makes getJSONObject throw JSONException and aborts
        // construction.
        if (type.equals("promo_wide")) {
            if (rawJSON.has("promo_wides") && !rawJSON.isNull("promo_wides")) {
                JSONArray j = rawJSON.getJSONArray("promo_wides");
                promo_list = new ArrayList<Promo>();
                for (int i = 0; i < j.length(); i++) {
                    promo_list.add(new Promo(j.getJSONObject(i), this.template));
                }
            }
        }

        if (type.equals("promo_standart")) {
            if (rawJSON.has("promo_standarts") && !rawJSON.isNull("promo_standarts")) {
                JSONArray j = rawJSON.getJSONArray("promo_standarts");
                promo_list = new ArrayList<Promo>();
                for (int i = 0; i < j.length(); i++) {
                    promo_list.add(new Promo(j.getJSONObject(i), this.template));
                }
            }
        }

        if (type.equals("channel")) {
            if (rawJSON.has("channels") && !rawJSON.isNull("channels")) {
                JSONArray j = rawJSON.getJSONArray("channels");
                channels_list = new ArrayList<>();
                for (int i = 0; i < j.length(); i++) {
                    channels_list.add(new Channel(j.getJSONObject(i)));
                }
            }
        }

        if (type.equals("program")) {
            if (rawJSON.has("programs") && !rawJSON.isNull("programs")) {
                JSONArray j = rawJSON.getJSONArray("programs");
                programs_list = new ArrayList<>();
                for (int i = 0; i < j.length(); i++) {
                    programs_list.add(new Program(j.getJSONObject(i)));
                }
            }
        }

        if (type.equals("video")) {
            if (rawJSON.has("videos") && !rawJSON.isNull("videos")) {
                JSONArray j = rawJSON.getJSONArray("videos");
                videos_list = new ArrayList<>();
                for (int i = 0; i < j.length(); i++) {
                    videos_list.add(new Video(j.getJSONObject(i)));
                }
            }
        }

        if (type.equals("videocollection")) {
            if (rawJSON.has("videocollections") && !rawJSON.isNull("videocollections")) {
                JSONArray j = rawJSON.getJSONArray("videocollections");
                collections_list = new ArrayList<>();
                for (int i = 0; i < j.length(); i++) {
                    collections_list.add(new Collection(j.getJSONObject(i)));
                }
            }
        }

        // A history type reads no array, so all lists remain null.
        if (type.equals("history")) {
        }


    }
}
