/*
 * Holds one TV channel parsed from a server JSON object, plus UI state for showing its icon. The
 * JSON constructor copies each known key only when it is present and non-null, keeping the field
 * defaults otherwise, and builds the image, tracker and access-error lists; setTrackers can later
 * replace the tracker list. The load methods fetch icon_url through ImageLoadTask. isLoading is
 * set by the two loadImage variants and cleared when their tasks finish. While it is set, those
 * two and loadImageToCache skip starting a new task.
 */
package ru.ag.a24htv.Data;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.ImageLoadCallback;
import ru.ag.a24htv.ImageLoadTask;

public class Channel {

    public int id = 0;
    public int num = 0;
    public String name = "";
    public int age = 0;
    public String icon_url = "";
    public String screen_url = "";
    /**
     * May be null; the loadImage variants then still run their task, and only image is filled.
     */
    public ImageView imageView = null;
    public Bitmap image = null;
    /**
     * True from the moment a loadImage variant starts its task until that task's onPostExecute
     * runs.
     */
    public boolean isLoading = false;
    public boolean ishd = false;
    public boolean isAvailable = true;
    public String current_title = "";
    public String current_subtitle = "";
    public String ar = "";
    /**
     * Kept as the raw JSON object; null means the server sent no favorite entry.
     */
    public JSONObject favorite = null;
    public ArrayList<ChannelImage> additional_images = new ArrayList<>();
    public String cover_light_bg = "";
    public String cover_dark_bg = "";
    public String cover_color_bg = "";
    public String cover_bg = "";
    /**
     * The default of 14 remains when the JSON lacks archived_days or sends null.
     */
    public int archived_days = 14;
    public ArrayList<Tracker> trackers = new ArrayList<>();
    public ArrayList<String> access_errors = new ArrayList<>();
    public boolean isRestrictedByNetwork = false;
    public boolean isRestrictedByDevice = false;
    public boolean isPurchased = false;

    /**
     * Each getInt, getString or getBoolean throws JSONException when the value has the wrong type,
     * so one malformed field aborts the whole Channel.
     */
    public Channel(JSONObject data) throws JSONException {
        if(data.has("id") && !data.isNull("id"))
            this.id = data.getInt("id");
        if(data.has("num") && !data.isNull("num"))
            this.num = data.getInt("num");
        if(data.has("name") && !data.isNull("name"))
            this.name = data.getString("name");
        if(data.has("icon") && !data.isNull("icon"))
            this.icon_url = data.getString("icon");
        if(data.has("screen_url") && !data.isNull("screen_url"))
            this.screen_url = data.getString("screen_url");
        if(data.has("age") && !data.isNull("age"))
            this.age = data.getInt("age");
        if(data.has("ar") && !data.isNull("ar"))
            this.ar = data.getString("ar");
        if(data.has("hd") && !data.isNull("hd"))
            this.ishd = data.getBoolean("hd");
        if(data.has("is_available") && !data.isNull("is_available"))
            this.isAvailable = data.getBoolean("is_available");
        if(data.has("is_restricted_by_network") && !data.isNull("is_restricted_by_network"))
            this.isRestrictedByNetwork = data.getBoolean("is_restricted_by_network");
        if(data.has("is_restricted_by_device") && !data.isNull("is_restricted_by_device"))
            this.isRestrictedByDevice = data.getBoolean("is_restricted_by_device");
        if(data.has("is_purchased") && !data.isNull("is_purchased"))
            this.isPurchased = data.getBoolean("is_purchased");
        if(data.has("schedule") && !data.isNull("schedule")) {
            JSONObject schedule = data.getJSONObject("schedule");
            // Only the titles are read; a program or episode object without a title key throws.
            if(schedule.has("program") && !schedule.isNull("program"))
                this.current_title = schedule.getJSONObject("program").getString("title");
            if(schedule.has("episode") && !schedule.isNull("episode"))
                this.current_subtitle = schedule.getJSONObject("episode").getString("title");
        }
        if(data.has("favorite") && !data.isNull("favorite"))
            this.favorite = data.getJSONObject("favorite");
        if(data.has("images") && !data.isNull("images")) {
            JSONArray jsonArray = data.getJSONArray("images");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Every images entry must carry both itype and src, otherwise JSONException is
                // thrown.
                this.additional_images.add(new ChannelImage(jsonArray.getJSONObject(i).getString("itype"), jsonArray.getJSONObject(i).getString("src")));
            }
        }
        if(data.has("cover") && !data.isNull("cover")) {
            // Once cover is present, all four of its keys are required.
            this.cover_light_bg = data.getJSONObject("cover").getString("light_bg");
            this.cover_dark_bg = data.getJSONObject("cover").getString("dark_bg");
            this.cover_color_bg = data.getJSONObject("cover").getString("color_bg");
            this.cover_bg = data.getJSONObject("cover").getString("bg");
        }
        if(data.has("archived_days") && !data.isNull("archived_days")) {
            this.archived_days = data.getInt("archived_days");
        }
        if(data.has("trackers") && !data.isNull("trackers")) {
            JSONArray jsonArray = data.getJSONArray("trackers");
            for(int i = 0; i < jsonArray.length(); i++)
                this.trackers.add(new Tracker(jsonArray.getJSONObject(i)));
        }
        if(data.has("access_errors") && !data.isNull("access_errors")) {
            JSONArray jsonArray = data.getJSONArray("access_errors");
            for(int i = 0; i < jsonArray.length(); i++) {
                this.access_errors.add(jsonArray.getString(i));
            }
        }

        // The cover values are set again here so that the images pass below runs last over them.
        if (data.has("cover") && !data.isNull("cover")) {
            this.cover_light_bg = data.getJSONObject("cover").getString("light_bg");
            this.cover_dark_bg = data.getJSONObject("cover").getString("dark_bg");
            this.cover_color_bg = data.getJSONObject("cover").getString("color_bg");
            this.cover_bg = data.getJSONObject("cover").getString("bg");
        }
        // Any images entry whose itype is blackback, whiteback, colorback or cover overwrites the
        // matching cover field, so images take precedence over the cover object. When several
        // entries share an itype the last one wins, and other itypes are ignored here.
        if (data.has("images") && !data.isNull("images")) {
            JSONArray items = data.getJSONArray("images");
            for (int i1 = 0; i1 < items.length(); i1++) {
                JSONObject item = items.getJSONObject(i1);
                if (item.getString("itype").equals("blackback")) {
                    this.cover_dark_bg = item.getString("src");
                }
                if (item.getString("itype").equals("whiteback")) {
                    this.cover_light_bg = item.getString("src");
                }
                if (item.getString("itype").equals("colorback")) {
                    this.cover_color_bg = item.getString("src");
                }
                if (item.getString("itype").equals("cover")) {
                    this.cover_bg = item.getString("src");
                }
            }
        }
    }

    public class ChannelImage {

        public String type, url;

        ChannelImage(String type, String url) {
            this.type = type;
            this.url = url;
        }
    }

    /**
     * Clears first, so the call replaces the list rather than appending to it; a payload without
     * trackers leaves the list empty.
     */
    public void setTrackers(JSONObject data) throws JSONException {
        this.trackers.clear();
        if(data.has("trackers") && !data.isNull("trackers")) {
            JSONArray jsonArray = data.getJSONArray("trackers");
            for(int i = 0; i < jsonArray.length(); i++)
                this.trackers.add(new Tracker(jsonArray.getJSONObject(i)));
        }
    }

    /**
     * Leaves every field at its declared default.
     */
    public Channel() {

    }

    /**
     * Light gray placeholder shown in imageView while the icon downloads.
     */
    static class DownloadedDrawable extends ColorDrawable {
        public DownloadedDrawable() {
            super(Color.LTGRAY);
        }
    }

    public void loadImage () {
        Log.e("CHANNEL", "LOAD IMAGE");
        // A second call while a load is in flight does nothing, so the placeholder is not reset
        // and no second task starts.
        if (!isLoading) {
            if (imageView != null) {
                imageView.setImageDrawable(new DownloadedDrawable());
            }
            ImageLoadTask task = new ImageLoadTask(icon_url, imageView, false) {
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    Channel.this.image = bitmap;
                    Log.e("ASYNC TASK", "IMAGE LOADED");
                    if(Channel.this.imageView != null) {
                        Channel.this.imageView.setImageBitmap(bitmap);
                        Channel.this.imageView.invalidate();
                    }
                    Channel.this.isLoading = false;
                }
            };
            // Set before execute, so any call made after this point sees the pending load.
            isLoading = true;
            task.execute();
        }
    }

    /**
     * Neither checks nor changes isLoading, and does not store the result in image; the bitmap
     * reaches the caller only through the one-argument callback.
     */
    public void loadImageFORCE (final ImageLoadCallback callback) {

        ImageLoadTask task = new ImageLoadTask(icon_url, imageView, false) {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if(callback != null) {
                    callback.callback(bitmap);
                }
            }
        };
        task.execute();
    }

    public void loadImage(final ImageLoadCallback callback) {
        Log.e("DISCOUNT", "LOAD IMAGE");
        if (!isLoading) {
            if (imageView != null) {
                imageView.setImageDrawable(new DownloadedDrawable());
            }
            ImageLoadTask task = new ImageLoadTask(icon_url, imageView, false) {
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    Channel.this.image = bitmap;
                    if(Channel.this.imageView != null) {
                        Channel.this.imageView.setImageBitmap(bitmap);
                    }
                    if(callback != null) {
                        // Uses the no-argument callback, so the caller reads the result from
                        // image, which is assigned just before.
                        callback.callback();
                    }
                    // Cleared last, after the view and the callback have been updated.
                    Channel.this.isLoading = false;
                }
            };
            isLoading = true;
            task.execute();
        }
    }

    /**
     * Checks isLoading but never sets it, and this method itself neither stores the bitmap in
     * image nor touches the view.
     */
    public void loadImageToCache () {
        if (!isLoading) {
            ImageLoadTask task = new ImageLoadTask(icon_url, imageView, false);
            task.execute();
        }
    }
}
