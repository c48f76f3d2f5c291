/*
 * On creation it reads the channel id, archive position, duration and name from its intent, then
 * finds the channel in User's list. It wires the schedule-day strip and the programme list to the
 * base class's lists, and sets both star icons from the favourites. It closes itself if no channel
 * list is loaded (with result 1) or the id is not found. On each resume it registers as the
 * application's current activity, re-reads the intent, then calls loadData, first restoring the
 * profile if it has been lost.
 */
package ru.ag.a24htv;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

import org.json.JSONException;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.DayOfScheduleAdapter;
import ru.ag.a24htv.DataAdapters.ScheduleDayListViewAdapter;

/**
 * A live channel on the ExoPlayer screen (LivePlayer24htvActivity): the intent's channel, its
 * schedule days and programme list, the favourite star; the stream, archive and timers are the
 * base's.
 */
public class ChannelActivity extends LivePlayer24htvActivity {
    @BindView(R.id.current_program_container)
    ScrollView current_program_container;
    @BindView(R.id.switchFullscreen)
    ImageView switchFullscreen;
    @BindView(R.id.fragment_container)
    RelativeLayout fragment_container;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        // Binding must follow setContentView, because the ids are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        Log.e("ACTIVITY", "ONCREATE CHANNEL");
        // -1 when the intent carries no channel id.
        id = getIntent().getIntExtra("channel_id", -1);
        timestamp = getIntent().getIntExtra("timestamp", 0);
        // The intent is rewritten so later reads of "timestamp" from it get -1 rather than the
        // starting position.
        getIntent().putExtra("timestamp", -1);
        duration = getIntent().getIntExtra("duration", -1);
        String name = getIntent().getStringExtra("channel_name");
        // the first loadStream after creation requests the stream; after a pause it replays src
        onCreateFired = true;

        initCommonElements();
        User.current_timestamp = timestamp;
        mTitleTextView.setText(name);
        // Without a channel list nothing below can run, so the screen closes with result code 1
        // and returns before touching a null channel.
        if (User.channels == null) {
            setResult(1);
            finish();
            return;
        }
        channel = User.getChannel(id);
        if (channel == null) {
            finish();
            return;
        }
        // The analytics "Play" event is sent only when the starting timestamp is 0.
        if (timestamp == 0) {
            Bundle b3 = new Bundle();
            b3.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "channel");
            b3.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(id));
            Application24htv.sendGAEvent(FirebaseAnalytics.getInstance(this), b3, "Play");
        }
        // One entry per archived day plus today and tomorrow; for example, archived_days 7 gives 9
        // entries.
        Garbage.fillDaysOfSchedule(days, channel.archived_days);
        scheduleDays.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        daysAdapter = new DayOfScheduleAdapter(this, days);
        scheduleDays.setAdapter(daysAdapter);

        adapter = new ScheduleDayListViewAdapter(this, R.layout.schedule_episode_item, schedules_episodes_list, channel);
        epgLayout.setAdapter(adapter);

        try {
            // A non-empty string from isInFav means the channel is a favourite; both the toolbar
            // star and the fullscreen star get the same icon. A JSONException leaves both
            // unchanged.
            if (!User.isInFav(channel).equals("")) {
                mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2));
                favFullscreen.setImageDrawable(getResources().getDrawable(R.drawable.star_2));
            } else {
                mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2_not_fav));
                favFullscreen.setImageDrawable(getResources().getDrawable(R.drawable.star_2_not_fav));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the adapter is attached, using the timestamp taken from the intent.
        daysAdapter.setCurrent(User.current_timestamp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Metrics.sendEvent(this, "play", "init", 0);
        Metrics.sendEvent(this, "epg_show", 0);
        Garbage.reload_channel_rec = true;
        ((Application24htv) this.getApplication()).setCurrentActivity(this);
        // an intent delivered again (onNewIntent) may name another channel or position
        checkAndRefreshIntent();
        // With no current profile, loadData waits for recoverProtocol's callback and runs whether
        // or not it reports an error.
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
