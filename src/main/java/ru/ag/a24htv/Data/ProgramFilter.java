/*
 * Builds a filter from JSON, recursing into its "filters" array to build the sub-filters. Each key
 * is optional, and an absent or null one keeps the default (-1, "" or an empty list). programs is
 * never filled from the JSON here.
 */
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Programme filter (a drawer section) parsed from JSON; its sub-filters are the genres. Unlike
 * VideoFilter, both lists are never null: screens call size() on them directly.
 */
public class ProgramFilter {

    public int id = -1;
    public String name = "";
    public String template = "";
    public ArrayList<ProgramFilter> filters = new ArrayList<>();
    public ArrayList<Program> programs = new ArrayList<>();

    public ProgramFilter(JSONObject obj) throws JSONException {
        if(obj.has("id") && !obj.isNull("id")) {
            this.id = obj.getInt("id");
        }
        if(obj.has("name") && !obj.isNull("name")) {
            this.name = obj.getString("name");
        }
        if(obj.has("template") && !obj.isNull("template")) {
            this.template = obj.getString("template");
        }
        // Every element must be a JSON object; otherwise getJSONObject throws a JSONException, and
        // it propagates out of this constructor and out of all enclosing ones.
        if(obj.has("filters") && !obj.isNull("filters")) {
            JSONArray array = obj.getJSONArray("filters");
            for (int i = 0; i < array.length(); i++) {
                this.filters.add(new ProgramFilter(array.getJSONObject(i)));
            }
        }
    }
}
