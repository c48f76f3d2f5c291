/*
 * Plays one channel, either live or from a start time, beside a day-by-day programme guide, and
 * lets the user drag a horizontal strip to seek back into the archive. Most state comes from
 * LivePlayer24htvValvoroActivity: the player, the channel, the adapters, the episode lists,
 * thumb_offset and the drag flags. User.current_timestamp is the shared playback time that every
 * seek and lookup reads. onCreate reads the intent, sizes the player by orientation and installs a
 * touch listener and a scroll listener. While a finger drags, scroll distance becomes a time used
 * for a frame preview, and on release setNewCurrentPosition stores that time, reloads the day if
 * needed, restarts the stream and re-selects the episode. refreshCurrent and scrollToCurrent find
 * the episode covering a time, and fillProgramCard fetches its details into the info card.
 */
package ru.ag.a24htv;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.ChannelScheduleDay;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.DayOfScheduleAdapter;
import ru.ag.a24htv.DataAdapters.EpidosedListViewAdapter;
import ru.ag.a24htv.DataAdapters.ScheduleDayListViewAdapter;

/**
 * Fields used here but not declared, such as id, channel, valvoroTVPlayer, thumb_offset,
 * finger_on, scrollOn, epg_days and mHandler, belong to the superclass.
 */
public class ChannelValvoroActivity extends LivePlayer24htvValvoroActivity {
    /**
     * These views are injected by ButterKnife.bind in onCreate, so they are null until
     * setContentView and bind have both run.
     */
    @BindView(R.id.current_program_container)
    ScrollView current_program_container;
    @BindView(R.id.switchFullscreen )
    ImageView switchFullscreen;
    @BindView(R.id.fragment_container)
    RelativeLayout fragment_container;
    /**
     * Marker shown only while a finger is on the progress strip; its left margin starts at
     * thumb_offset and shifts by the drag distance.
     */
    @BindView(R.id.old_thumb)
    View old_thumb;

    @BindView(R.id.epgContainer)
    LinearLayout epgContainer;
    @BindView(R.id.scheduleDays)
    RecyclerView scheduleDays;
    @BindView(R.id.osd)
    RelativeLayout osd;

    @BindView(R.id.ratingLayout)
    LinearLayout ratingLayout;
    @BindView(R.id.imdbLayout)
    LinearLayout imdbLayout;
    @BindView(R.id.imdbRating)
    TextView imdbRating;
    @BindView(R.id.kinopoiskLayout)
    LinearLayout kinopoiskLayout;
    @BindView(R.id.kinopoiskRating)
    TextView kinopoiskRating;
    @BindView(R.id.progtitle)
    TextView title;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.description_layout)
    RelativeLayout description_layout;
    @BindView(R.id.countryYear)
    TextView countryYear;
    @BindView(R.id.genres)
    TextView genres;
    @BindView(R.id.ageRatingTitle)
    TextView ageRating;



    /**
     * Flipped only by switchPlayerFullScreen; while true, onConfigurationChanged leaves the layout
     * alone.
     */
    private boolean isFullScreen = false;

    /**
     * Aspect ratio from the intent; a missing or empty value becomes "16:9", so later equals calls
     * never see null.
     */
    private String ar;
    private int prevOrientation = 0;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Scroll X of the strip when the finger went down.
     */
    private int startScrollPosition;
    /**
     * Baseline scroll X for turning drag distance into seconds; reset to the pre-move position on
     * the first scroll event of each drag.
     */
    private int prev_x;
    private int cur_x;
    private EpidosedListViewAdapter epadapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_appcompat);
        ButterKnife.bind(this);

        Log.e("ACTIVITY", "ONCREATE CHANNEL");
        // A missing channel_id gives -1, which the User.getChannel lookup below must resolve or
        // the activity closes.
        id = getIntent().getIntExtra("channel_id", -1);
        // A timestamp of 0 means live playback; only then is the Play analytics event sent.
        timestamp = getIntent().getIntExtra("timestamp", 0);
        // Overwrites the extra, so any later read of this intent's timestamp gets -1 rather than
        // the original start time.
        getIntent().putExtra("timestamp", -1);
        duration = getIntent().getIntExtra("duration", -1);
        String name = getIntent().getStringExtra("channel_name");
        ar = getIntent().getStringExtra("channel_ar");
        if (ar == null || ar.equals("")) ar = "16:9";

        // Runs before the base-class views such as mTitleTextView are used below.
        initCommonElements();
        // Seeds the shared playback time from the intent before any episode lookup or day
        // selection reads it.
        User.current_timestamp = timestamp;
        Log.e("User.current_timestamp",String.valueOf(User.current_timestamp));
        mTitleTextView.setText(name);
        // With no channel list loaded, the activity returns result code 1 and stops; the return
        // keeps the rest of onCreate from running.
        if (User.channels==null) {
            setResult(1);
            finish();
            return;
        }
        channel = User.getChannel(id);
        // An id not found in the list closes the activity without a result code.
        if (channel == null) {

            if (valvoroTVPlayer != null) valvoroTVPlayer = null;

            finish();
            return;
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        if (timestamp == 0) {
            Bundle b3 = new Bundle();
            b3.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "channel");
            b3.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(id));

            Application24htv.sendGAEvent(mFirebaseAnalytics, b3, "Play");
        }
        // Builds the list of selectable days from the channel's archive depth before the day strip
        // adapter is given that list.
        Garbage.fillDaysOfSchedule(days, channel.archived_days);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        scheduleDays.setLayoutManager(linearLayoutManager);
        daysAdapter = new DayOfScheduleAdapter(this, days);
        scheduleDays.setAdapter(daysAdapter);

        adapter = new ScheduleDayListViewAdapter(this, R.layout.schedule_episode_item, schedules_episodes_list, channel);
        epgLayout.setAdapter(adapter);
        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();

        display.getRealSize(size);
        float screen_width = size.x;
        float screen_height = size.y;
        float density = getResources().getDisplayMetrics().density;

        try {
            // A non-empty string from isInFav marks the channel as a favourite, and both star
            // icons are set to match; on JSONException neither icon is changed.
            if (!User.isInFav(User.getChannel(id)).equals("")) {
                mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2));
                favFullscreen.setImageDrawable(getResources().getDrawable(R.drawable.star_2));
            } else {
                mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2_not_fav));
                favFullscreen.setImageDrawable(getResources().getDrawable(R.drawable.star_2_not_fav));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RelativeLayout.LayoutParams menu_params2, menu_params, menu_params3;
        // Portrait puts the player at full width and 16:9 with the guide below it; for width 1080
        // the height is 1080*9/16 = 607 (integer division) and thumb_offset is (1080-2)/2 = 539,
        // the player's horizontal centre.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            menu_params = new RelativeLayout.LayoutParams((int) (screen_width), (int) (screen_width) * 9 / 16);

            surfaceContainer.setLayoutParams(menu_params);
            thumb_offset = (int) ((float) (screen_width - 2) / 2);
            menu_params3 = (RelativeLayout.LayoutParams) epgContainer.getLayoutParams();
            menu_params3.removeRule(RelativeLayout.RIGHT_OF);
            menu_params3.addRule(RelativeLayout.BELOW,R.id.surfaceContainer);

            epgContainer.setLayoutParams(menu_params3);
            current_program_container.setVisibility(View.GONE);
            epgContainer.setVisibility(View.VISIBLE);
            menu_params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            menu_params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            menu_params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        } else {


            // Landscape gives the player three fifths of the width with the guide to its right;
            // for width 1920 that is 1152 by 1152*9/16 = 648, and thumb_offset is (1152-2)/2 =
            // 575.
            menu_params = new RelativeLayout.LayoutParams((int) (3 * screen_width / 5), (int) (float) (3 * screen_width / 5) * 9 / 16);
            surfaceContainer.setLayoutParams(menu_params);
            thumb_offset = (int) (3 * screen_width / 5 - 2) / 2;
            menu_params3 = (RelativeLayout.LayoutParams) epgContainer.getLayoutParams();
            menu_params3.removeRule(RelativeLayout.BELOW);
            menu_params3.addRule(RelativeLayout.RIGHT_OF,R.id.surfaceContainer);
            epgContainer.setLayoutParams(menu_params3);
            current_program_container.setVisibility(View.GONE);
            menu_params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            menu_params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            menu_params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        // The in-player button and the fullscreen close button both run the same toggle.
        switchFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPlayerFullScreen();
            }
        });
        fullscreenClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPlayerFullScreen();
            }
        });

        Log.e("THUMB", String.valueOf(screen_width));
        if (ar.equals("16:9")) {
            current_frame.setScaleType(ImageView.ScaleType.FIT_XY);

        } else {
            current_frame.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // Finger down pauses playback and records the scroll baseline, and finger up seeks to the
        // position under the thumb.
        progressContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Channels without archive consume the touch and do not seek
                if (channel.archived_days == 0) {
                    return true;
                }

                // Returning false after this switch leaves the event unconsumed, so the strip
                // still scrolls under the finger.
                switch (event.getActionMasked()) {

                    case MotionEvent.ACTION_DOWN:
                        // finger_on gates onScrollChanged, so scroll changes made without a finger
                        // on the strip do not move the preview.
                        finger_on = true;
                        updateHostory();
                        valvoroTVPlayer.pause();
                        // startScrollPosition and prev_x both start at the current scroll X, so
                        // the time offset is zero until the strip moves.
                        startScrollPosition = progressContainer.getScrollX();
                        prev_x = startScrollPosition;
                        // Puts the marker at the player's centre, the point the preview time
                        // refers to.
                        RelativeLayout.LayoutParams menu_params = (RelativeLayout.LayoutParams) old_thumb.getLayoutParams();
                        menu_params.setMargins(thumb_offset, 0, 0, 0);
                        old_thumb.setLayoutParams(menu_params);
                        old_thumb.setVisibility(View.VISIBLE);
                        break;

                    case MotionEvent.ACTION_UP:
                        Log.e("SCROLL POSITION up", String.valueOf(progressContainer.getScrollX()));
                        Log.e("SCROLL", "FINISHED");
                        finger_on = false;
                        scrollOn = false;
                        old_thumb.setVisibility(View.GONE);
                        if (channel.archived_days == 0) {
                            valvoroTVPlayer.resume();
                            toastArchive.show();
                            break;
                        } else {

                            // Without any subscription the user gets the archive purchase dialog
                            // with an empty packet list instead of a seek.
                            if (User.subscriptions.size() == 0) {
                                showDialog(new ArrayList<Packet>(), getString(R.string.archive), channel.id);

                                break;
                            }
                        }

                        // The final scroll position is turned into a time and played from there.
                        setNewCurrentPosition(progressContainer.getScrollX());
                        break;
                }

                return false;
            }

        });


        progressContainer.setMyScrollViewListener(new MyHorizontalScrollView.MyScrollViewListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {

                if (!finger_on) {
                    return;
                }

                // The first scroll event of a drag moves the baseline to oldx, the position just
                // before movement began.
                if (!scrollOn) {
                    prev_x = oldx;
                    scrollOn = true;
                }
                RelativeLayout.LayoutParams menu_params;
                double density = getResources().getDisplayMetrics().density;
                // The strip maps 480*density pixels to one hour; at density 2 a 96 px drag adds
                // 3600*96/960 = 360 seconds.
                double change_x = (double) 3600 * (double) (progressContainer.getScrollX() - prev_x);
                // Scroll offset converted to seconds, rounded to 10 s
                int newpos = (int) (Math.round((double) (int) ((double) User.current_timestamp + change_x / (density * 480.0)) / 10.0) * 10L);
                // Current wall-clock time in epoch seconds; the preview position is clamped to it,
                // while the time label shows the unclamped newpos.
                int t = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                if (channel.archived_days > 0) {
                    current_time.setText(Garbage.secondsToTimestr(newpos));
                }

                int position = newpos;
                Log.e("SCROLL", "IN PROGRESS");
                Log.e("SCROLL", String.valueOf(position));


                Log.e("SCROLL", "img: " + screen_url + String.valueOf(position) + ".jpg");

                if (newpos > t) position = t;
                // The episode is looked up again only when the preview position leaves the current
                // episode's span, so it is not fetched again on every pixel.
                if (current_episode!=null) {
                    if (current_episode.timestamp > position || current_episode.timestamp + current_episode.duration < position) {
                        refreshCurrent(position);
                    }
                }
                menu_params = (RelativeLayout.LayoutParams) old_thumb.getLayoutParams();
                // The marker moves against the scroll; a 96 px drag from thumb_offset 539 leaves a
                // margin of 443.
                menu_params.setMargins(thumb_offset - (progressContainer.getScrollX() - prev_x), 0, 0, 0);
                old_thumb.setLayoutParams(menu_params);
                Drawable drawable = current_frame.getDrawable();

                // Loads the archived frame for the clamped second and keeps the current image as
                // placeholder, so the preview does not blank between frames.
                Picasso
                        .with(ChannelValvoroActivity.this)
                        .load(screen_url + String.valueOf(position) + ".jpg")
                        .placeholder(drawable).into(current_frame);
                current_frame.setBackgroundColor(getResources().getColor(R.color.Black));
                startTimer();
            }

        });

        // Marks the day of the playback time, and the posted scroll runs after onCreate returns so
        // the day strip can scroll once it has been attached.
        daysAdapter.setCurrent(User.current_timestamp);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                scheduleDays.smoothScrollToPosition(daysAdapter.findCurrentPosition(User.current_timestamp));
            }
        });

    }



    /**
     * Switches between the windowed layout and fullscreen, changing window flags, toolbar, player
     * size, thumb_offset and the requested orientation together.
     */
    private void switchPlayerFullScreen(){
        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getRealSize(size);
        float screen_width = size.x;
        float screen_height = size.y;

        RelativeLayout.LayoutParams menu_params=(RelativeLayout.LayoutParams)surfaceContainer.getLayoutParams();
        float density = getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams lp;
        // Toggle fullscreen
        if (isFullScreen) {
            isFullScreen = false;
            lp = (RelativeLayout.LayoutParams) description_layout.getLayoutParams();
            // Leaving fullscreen collapses the description area to 43 dp; entering it lets the
            // area wrap its content.
            lp.height = (int)(43*density);
            description_layout.setLayoutParams(lp);
            // Disable fullscreen mode
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Show action bar
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            // Hands orientation back to the sensor and the user after fullscreen forced landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            toolbar.setVisibility(View.VISIBLE);

            // Makes room for the toolbar again; 56 dp matches the padding removed on entering
            // fullscreen.
            fragment_container.setPadding(0, (int)(56 * density), 0, 0);

            toolbar.setBackgroundColor(getResources().getColor(R.color.MenuBack));
            // In landscape the three-fifths layout from onCreate is restored, with the info card
            // shown.
            if (screen_width > screen_height) {
                menu_params = new RelativeLayout.LayoutParams((int) (3 * screen_width / 5), (int) (float) (3 * screen_width / 5) * 9 / 16);
                thumb_offset = (int) (3 * screen_width / 5 - 2) / 2;
                surfaceContainer.setLayoutParams(menu_params);
                RelativeLayout.LayoutParams menu_params3 = (RelativeLayout.LayoutParams) epgContainer.getLayoutParams();
                menu_params3.removeRule(RelativeLayout.BELOW);
                menu_params3.addRule(RelativeLayout.RIGHT_OF,R.id.surfaceContainer);
                epgContainer.setLayoutParams(menu_params3);
                current_program_container.setVisibility(View.VISIBLE);
            }
            // The timeline strip is rebuilt for the new size, from the known episode if there is
            // one.
            if (current_episode!=null) {
                rebuildProgress();
            } else {
                buildProgress();
            }

            switchFullscreen.setImageDrawable(getResources().getDrawable(R.drawable.air_play));
            // A 16:9 frame fills its container and drops centring, so it lines up with the resized
            // player.
            if (ar.equals("16:9")) {
                current_frame.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)current_frame.getLayoutParams();
                lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp1.height = ViewGroup.LayoutParams.MATCH_PARENT;
                lp1.removeRule(RelativeLayout.CENTER_IN_PARENT);
                current_frame.setLayoutParams(lp1);

            } else {
                current_frame.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            fullscreenToolbar.setVisibility(View.GONE);
        } else {
            isFullScreen = true;

            lp = (RelativeLayout.LayoutParams)description_layout.getLayoutParams();
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            description_layout.setLayoutParams(lp);
            // Enable fullscreen mode

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){

                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN);

            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The real size is read again after the window flags change, and thumb_offset is then
            // set from it.
            Point size2 = new Point();
            Display display1 = getWindowManager().getDefaultDisplay();
            display1.getRealSize(size2);
            screen_width = size2.x;

            screen_height = size2.y;

            thumb_offset = (int) ((float) (screen_width - 2) / 2);
            toolbar.setVisibility(View.GONE);

            fragment_container.setPadding(0, 0, 0, 0);
            toolbar.setBackgroundDrawable(getResources().getDrawable( R.drawable.toolbar_gradient ));
            // Because landscape is requested just below, a portrait screen's sides are swapped
            // ahead of time; 1080x2340 becomes a 2340x1080 container with thumb_offset (2340-2)/2
            // = 1169.
            if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {


                thumb_offset = (int) ((float) (screen_height - 2) / 2);
                menu_params.width = (int) screen_height;
                menu_params.height = (int) screen_width;

            } else {
                thumb_offset = (int) ((float) (screen_width - 2) / 2);
                menu_params.width = (int) screen_width;
                menu_params.height = (int) screen_height;
            }

            surfaceContainer.setLayoutParams(menu_params);
            switchFullscreen.setImageDrawable(getResources().getDrawable(R.drawable.collapse));
            current_frame.setScaleType(ImageView.ScaleType.FIT_XY);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            if (current_episode!=null) {
                rebuildProgress();
            } else {
                buildProgress();
            }
            Metrics.sendEvent(ChannelValvoroActivity.this,"epg_show",0);

            fullscreenToolbar.setVisibility(View.VISIBLE);
        }
    }
    /**
     * While fullscreen, switchPlayerFullScreen owns the layout, so rotation only updates the base
     * class.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isFullScreen) return;
        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        // getSize is used here where onCreate uses getRealSize, so both the widths and
        // thumb_offset can differ between the two paths.
        display.getSize(size);
        int screen_width = size.x;
        int screen_height = size.y;

        float density = getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams menu_params,menu_params2,menu_params3;

        if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
            menu_params = new RelativeLayout.LayoutParams(screen_width, screen_width * 9 / 16);
            surfaceContainer.setLayoutParams(menu_params);
            thumb_offset = (int)((float)(screen_width-2)/2);
            menu_params3 = (RelativeLayout.LayoutParams) epgContainer.getLayoutParams();
            menu_params3.removeRule(RelativeLayout.RIGHT_OF);
            menu_params3.addRule(RelativeLayout.BELOW,R.id.surfaceContainer);

            epgContainer.setLayoutParams(menu_params3);
            current_program_container.setVisibility(View.GONE);
            epgContainer.setVisibility(View.VISIBLE);
            menu_params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            menu_params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            menu_params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        } else {
            // Integer arithmetic throughout; for width 1920, 3*1920/5 = 1152 and (1152-2)/2 = 575.
            menu_params = new RelativeLayout.LayoutParams((int)(3 * screen_width/5), (int)(float)(3 * screen_width/5) * 9 / 16);
            surfaceContainer.setLayoutParams(menu_params);
            thumb_offset = (int)((3 * screen_width/5-2)/2);
            menu_params3 = (RelativeLayout.LayoutParams) epgContainer.getLayoutParams();
            menu_params3.removeRule(RelativeLayout.BELOW);
            menu_params3.addRule(RelativeLayout.RIGHT_OF,R.id.surfaceContainer);
            epgContainer.setLayoutParams(menu_params3);
            current_program_container.setVisibility(View.VISIBLE);
            menu_params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            menu_params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            menu_params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        if (current_episode!=null) {
            rebuildProgress();
        } else {
            buildProgress();
        }

    }

    /**
     * Converts a released scroll position to a playback time with the same scale as the live
     * preview, then seeks there.
     */
    private void setNewCurrentPosition(int new_scroll_x) {
        double density = getResources().getDisplayMetrics().density;
        double change_x = (double) 3600 * (double) (new_scroll_x - prev_x);
        int newpos = (int) (Math.round((double) (int) ((double) User.current_timestamp + change_x / (density * 480.0)) / 10.0) * 10L);
        // Stores one second before the rounded value, for example 1000370 becomes 1000369, then
        // clamps to now.
        User.current_timestamp = (newpos) - 1;
        Log.e("SCROLL",String.valueOf(User.current_timestamp));
        int t = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        if (User.current_timestamp > t)
            User.current_timestamp = t;

        // The day is reloaded only when the new time falls outside the first loaded guide day,
        // before its first episode or after its last episode ends; epg_days must hold at least one
        // day with episodes, or get(0) throws.
        if (User.current_timestamp<epg_days.get(0).episodes.get(0).timestamp){
            daysAdapter.setCurrent(User.current_timestamp);
            loadCurrentDay(days.get(daysAdapter.findCurrentPosition(User.current_timestamp)));
        } else if (User.current_timestamp>epg_days.get(0).episodes.get(epg_days.get(0).episodes.size()-1).timestamp+epg_days.get(0).episodes.get(epg_days.get(0).episodes.size()-1).duration){
            daysAdapter.setCurrent(User.current_timestamp);
            loadCurrentDay(days.get(daysAdapter.findCurrentPosition(User.current_timestamp)));
        }

        // The stream restarts at User.current_timestamp, and the guide list then moves to the
        // matching episode.
        loadStream();

        scrollToCurrent();

    }

    /**
     * Picks the first episode across epg_days with start < User.current_timestamp <= start +
     * duration and fills the card for it.
     */
    @Override
    void refreshCurrent() {

        for(int day_index =0; day_index<epg_days.size(); day_index++){
            boolean is_current_day_found = false;
            for(int episode_index = 0; episode_index<epg_days.get(day_index).episodes.size(); episode_index++){
                if (epg_days.get(day_index).episodes.get(episode_index).timestamp<User.current_timestamp&&(epg_days.get(day_index).episodes.get(episode_index).timestamp+epg_days.get(day_index).episodes.get(episode_index).duration)>=User.current_timestamp   ){

                    current_episode = epg_days.get(day_index).episodes.get(episode_index);
                    fillProgramCard();

                    adapter.notifyDataSetChanged();

                    is_current_day_found = true;
                    break;

                }
            }
            if (is_current_day_found){
                break;
            }
        }
        // Fallback over the flat schedule list treats the gap up to the next entry's start as the
        // episode's span, so the last entry never matches; it runs only if current_episode is
        // still null, and a previous episode is kept when nothing matches.
        if (current_episode==null){
            for(int schedule_index =0; schedule_index<schedules_episodes_list.size(); schedule_index++){
                if (schedule_index<schedules_episodes_list.size()-1&&schedules_episodes_list.get(schedule_index).timestamp<User.current_timestamp&&schedules_episodes_list.get(schedule_index+1).timestamp>=User.current_timestamp   ){

                    current_episode = schedules_episodes_list.get(schedule_index);
                    fillProgramCard();

                    adapter.notifyDataSetChanged();
                    break;

                }
            }
        }


    }

    /**
     * Same lookup for a preview position; the epg_days branch here fills the card but does not
     * refresh the list adapter.
     */
    @Override
    void refreshCurrent(int position) {
        for(int day_index =0; day_index<epg_days.size(); day_index++){
            boolean is_current_day_found = false;
            for(int episode_index = 0; episode_index<epg_days.get(day_index).episodes.size(); episode_index++){
                if (epg_days.get(day_index).episodes.get(episode_index).timestamp<position&&(epg_days.get(day_index).episodes.get(episode_index).timestamp+epg_days.get(day_index).episodes.get(episode_index).duration)>=position   ){

                    current_episode = epg_days.get(day_index).episodes.get(episode_index);
                    fillProgramCard();
                    is_current_day_found = true;
                    break;

                }
            }
            if (is_current_day_found){
                break;
            }
        }
        if (current_episode==null){
            for(int schedule_index =0; schedule_index<schedules_episodes_list.size(); schedule_index++){
                if (schedule_index<schedules_episodes_list.size()-1&&schedules_episodes_list.get(schedule_index).timestamp<position&&schedules_episodes_list.get(schedule_index+1).timestamp>=position   ){

                    current_episode = schedules_episodes_list.get(schedule_index);
                    fillProgramCard();

                    adapter.notifyDataSetChanged();
                    break;

                }
            }
        }

    }

    /**
     * Scans every guide row for the one covering User.current_timestamp; with no break, the last
     * matching row wins and each match starts a card fetch.
     */
    @Override
    void scrollToCurrent() {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < epgLayout.getAdapter().getCount(); i++) {
            ChannelScheduleDay.Episode x = (ChannelScheduleDay.Episode) epgLayout.getAdapter().getItem(i);
            if (x.timestamp < User.current_timestamp && x.timestamp + x.duration >= User.current_timestamp) {
                current_episode = x;
                fillProgramCard();
                final int position = i;
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {

                        // Keeps three rows of context above the match: row 10 selects 7, and row 2
                        // selects 0.
                        epgLayout.setSelection((position-3>=0)?position-3:0);
                    }
                });
            }
        }
    }

    /**
     * Asks the API for the current episode's program; program_id is read now, and the success
     * callback fills the card whenever the response arrives, while errors are ignored.
     */
    private void fillProgramCard() {
        Api24htv.getInstance(this).getProgram(current_episode.program_id, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    JSONObject r = new JSONObject(result.toString());
                    final Program program = new Program(r);
                    title.setText(program.title);
                    description.setText(program.description);

                    // Joins countries, year and genres with commas, for example "France, Italy,
                    // 1999, Drama, Comedy".
                    String details = "";

                    if (program.countries.size()>0) {

                        for (int i = 0; i < program.countries.size(); i++) {
                            details += program.countries.get(i).name;
                            if (i < program.countries.size() - 1)
                                details += ", ";
                        }
                        details += ", ";
                    }
                    if (!program.year.equals("")){
                        details += program.year;
                    }



                    if (program.genres.size()>0) {
                        if (!program.year.equals("")) details+= ", ";
                        for (int i = 0; i < program.genres.size(); i++) {
                            details += program.genres.get(i).name;
                            if (i < program.genres.size() - 1)
                                details += ", ";
                        }
                    }
                    genres.setVisibility(View.GONE);
                    countryYear.setText(details);
                    // The age limit is shown with a plus sign, for example 16 becomes "16+".
                    ageRating.setText(String.valueOf(program.age)+"+");
                    // Each rating block is hidden when its value is an empty string.
                    if (program.rating_imdb.equals("")) {
                        imdbLayout.setVisibility(View.GONE);
                    } else {
                        imdbRating.setText(program.rating_imdb);
                        imdbLayout.setVisibility(View.VISIBLE);
                    }

                    if (program.rating_kinopoisk.equals("")){
                        kinopoiskLayout.setVisibility(View.GONE);
                    } else {
                        kinopoiskRating.setText(program.rating_kinopoisk);
                        kinopoiskLayout.setVisibility(View.VISIBLE);
                    }


                    Point size = new Point();

                    getWindowManager().getDefaultDisplay().getSize(size);
                    int screen_width = size.x;
                    int screen_height = size.y;
                    // The info card shows only on a tablet in landscape; other layouts keep it
                    // hidden.
                    if (screen_width>screen_height && getResources().getBoolean(R.bool.isTablet)){
                        current_program_container.setVisibility(View.VISIBLE);
                    } else {
                        current_program_container.setVisibility(View.GONE);
                    }




                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {

            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button stops and drops the player before the history update and finish.
            case android.R.id.home:
                if (valvoroTVPlayer != null) valvoroTVPlayer.stop();
                valvoroTVPlayer = null;
                updateHostory();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Loads the channel data after each resume; when no profile is in memory it is recovered
     * first, and loadData runs in its callback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Metrics.sendEvent(this,"play","init",0);
        Metrics.sendEvent(this,"epg_show",0);
        Garbage.reload_channel_rec = true;
        ((Application24htv) this.getApplication()).setCurrentActivity(this);
        if (User.current_profile == null) {
            User.recoverProtocol(this, new APICallback() {
                @Override
                public void callback(Object result, Object error) {
                    loadData();
                }
            });
        } else {
            loadData();
        }
    }

}
