/*
 * Holds a system message parsed from JSON; each of the five text fields stays an empty string
 * unless its key is present and non-null.
 */
package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

// класс Системное сообщение
public class Message {
    // свойства класса
    public String id = "";
    public String title = "";              // заголовок
    public String text = "";               // текст
    public String icon = "";               // картинка
    public String background = "";         // фоновая картинка

    /**
     * Leaves all fields as empty strings.
     */
    public Message(){}

    // инициализация по JSONObject
    public Message(JSONObject rawJSON) throws JSONException {
        // A partial JSON object yields a partly filled message rather than an error.
        if (rawJSON.has("id") && !rawJSON.isNull("id")) this.id = rawJSON.getString("id");
        if (rawJSON.has("title") && !rawJSON.isNull("title")) this.title = rawJSON.getString("title");
        if (rawJSON.has("text") && !rawJSON.isNull("text")) this.text = rawJSON.getString("text");
        if (rawJSON.has("icon") && !rawJSON.isNull("icon")) this.icon = rawJSON.getString("icon");
        if (rawJSON.has("background") && !rawJSON.isNull("background")) this.background = rawJSON.getString("background");
    }
}
