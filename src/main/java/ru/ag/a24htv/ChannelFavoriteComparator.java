/*
 * Orders channels by when they were made favorites, newest first, by parsing the created_at string
 * from each channel's favorite JSON object.
 */
package ru.ag.a24htv;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

import ru.ag.a24htv.Data.Channel;

public class ChannelFavoriteComparator implements Comparator<Channel> {
    @Override
    public int compare(Channel o1, Channel o2) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSS'Z'", Locale.ENGLISH);
        int result = 0;
        // If either timestamp is missing or fails to parse, the exception is printed and the pair
        // compares as equal (0).
        try {
            Date date1 = formatter.parse(o1.favorite.getString("created_at"));
            Date date2 = formatter.parse(o2.favorite.getString("created_at"));
            if (date1.after(date2)) result = -1;
            else if (date1.before(date2)) result = 1;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}
