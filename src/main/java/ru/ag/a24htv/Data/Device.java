/*
 * Parses a device record from JSON into strings plus login and creation dates. The creation date
 * stands in when no login date is given.
 */
package ru.ag.a24htv.Data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Device {

    public String id = "";
    public String device_type = "";
    public String vendor = "";
    public String model = "";
    public String version = "";
    public String serial = "";
    public Date created_at = null;
    public Date login_at = null;

    public Device(JSONObject data) throws JSONException, ParseException {
        if(data.has("id") && !data.isNull("id"))
            this.id = data.getString("id");
        if(data.has("device_type") && !data.isNull("device_type"))
            this.device_type = data.getString("device_type");
        if(data.has("vendor") && !data.isNull("vendor"))
            this.vendor = data.getString("vendor");
        if(data.has("model") && !data.isNull("model"))
            this.model = data.getString("model");
        if(data.has("version") && !data.isNull("version"))
            this.version = data.getString("version");
        if(data.has("serial") && !data.isNull("serial"))
            this.serial = data.getString("serial");
        // A dot selects the pattern with five fraction digits; otherwise whole seconds are
        // expected. The Z is matched as literal text, so parsing uses the default time zone. A
        // string that fits neither pattern throws ParseException.
        if(data.has("login_at") && !data.isNull("login_at")) {
            String str = data.getString("login_at");
            if(str.contains("."))
                this.login_at = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSS'Z'", Locale.ENGLISH).parse(str);
            else
                this.login_at = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).parse(str);
        }
        if(data.has("created_at") && !data.isNull("created_at")) {
            String str = data.getString("created_at");
            if(str.contains("."))
                this.created_at = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSS'Z'", Locale.ENGLISH).parse(str);
            else
                this.created_at = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).parse(str);
        }
        // login_at stays null only when both dates are missing or null.
        if(this.login_at == null)
            this.login_at = this.created_at;
    }
}
