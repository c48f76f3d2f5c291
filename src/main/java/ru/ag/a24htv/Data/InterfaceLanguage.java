/*
 * Parses a language entry plus an interface flag, which defaults to true when absent.
 */
package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class InterfaceLanguage extends Language {
    public boolean i = true;    // признак языка интерфейса

    public InterfaceLanguage() {}

    // инициализация по JSONObject
    public InterfaceLanguage(JSONObject rawJSON) throws JSONException {
        // Parses the fields itself rather than calling Language(JSONObject), so the key can be cut
        // at the first hyphen: "en-US" becomes "en".
        if (rawJSON.has("key") && !rawJSON.isNull("key")) this.key = rawJSON.getString("key").split("-")[0];
        if (rawJSON.has("name") && !rawJSON.isNull("name")) this.name = rawJSON.getString("name");
        if (rawJSON.has("priority") && !rawJSON.isNull("priority")) this.priority = rawJSON.getInt("priority");
        if (rawJSON.has("interface") && !rawJSON.isNull("interface")) this.i = rawJSON.getBoolean("interface");
    }
}
