package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

// класс Язык
public class Language {
    // свойства класса
    public String key = "";                    // языковый идентификатор
    public String name = "";                   // название языка
    public int priority = 0;                   // уровень приоритета языка

    public Language() {}

    // инициализация по JSONObject
    public Language(JSONObject rawJSON) throws JSONException {
        if (rawJSON.has("key") && !rawJSON.isNull("key")) this.key = rawJSON.getString("key");
        if (rawJSON.has("name") && !rawJSON.isNull("name")) this.name = rawJSON.getString("name");
        if (rawJSON.has("priority") && !rawJSON.isNull("priority")) this.priority = rawJSON.getInt("priority");
    }

    // функция конвертации свойств класса в текст JSON
    public String toJSON() throws JSONException {
        JSONObject result = new JSONObject();
        // Only the three base fields are written. Fields of subclasses, such as
        // InterfaceLanguage.i, are dropped.
        result.put("key", this.key);
        result.put("name", this.name);
        result.put("priority", this.priority);
        return result.toString();
    }
}
