/*
 * Plays a live or archived channel stream in an embedded player fragment, next to a schedule list
 * and a horizontal strip of episode tiles that shows how far each programme has aired. Startup
 * runs initCommonElements, which creates the schedule lists and click handlers, then loadData,
 * which fetches the current day's schedule and, in parallel, the stream description that
 * initPlayer turns into a player. Once the player reports it is ready, the progress runnable ticks
 * every second on mHandler. Each tick advances the shared User.current_timestamp, sends playback
 * metrics and measurement requests, saves watch history and moves the highlight when the position
 * leaves the current episode. The schedule fields, current_episode and User.current_timestamp are
 * shared by all of these steps, and onPause stops the loops and the player.
 */
package ru.ag.a24htv;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.ChannelScheduleDay;
import ru.ag.a24htv.Data.DayOfSchedule;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.Tracker;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.DataAdapters.DayOfScheduleAdapter;
import ru.ag.a24htv.DataAdapters.PacketListAdapter;
import ru.ag.a24htv.DataAdapters.ScheduleDayListViewAdapter;
import ru.ag.a24htv.DataAdapters.ScheduleEpisodeArrayAdapter;
import ru.welsavia.channelone.tv1player.player.PlayerLiveFragmentBuilder;
import ru.welsavia.channelone.tv1player.player.VideoPlayer;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerFragment;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerListener;
import ru.welsavia.channelone.tv1player.player.ValvoroTvPlayerApi;
import ru.welsavia.channelone.tv1player.player.model.OrbitInfo;
import ru.welsavia.channelone.tv1player.widget.LiveStreamControlsView;

public class LivePlayer24htvValvoroActivity extends AppCompatActivity implements HasBuyDialog, UsesScheduleDays {
    @BindView(R.id.fav_fullscreen) ImageView favFullscreen;
    @BindView(R.id.search) ImageView mSearchWidget;
    @BindView(R.id.fullscreen_close) ImageView fullscreenClose;
    /**
     * Episode that contains the playback position; stays null until a schedule has loaded and
     * refreshCurrent or scrollToCurrent finds a match, and every null-guarded use below depends on
     * that.
     */
    ChannelScheduleDay.Episode current_episode;
    @BindView(R.id.current_frame) ImageView current_frame;
    @BindView(R.id.episodes_array) LinearLayout episodes_array;
    @BindView(R.id.epgLayout) ListView epgLayout;
    @BindView(R.id.playpause) ImageView playpause;
    @BindView(R.id.startTime) TextView startTimeView;
    @BindView(R.id.endTime) TextView endTimeView;
    @BindView(R.id.title) TextView mTitleTextView;
    @BindView(R.id.titleFullscreen) TextView titleFullscreen;
    @BindView(R.id.current_time) TextView current_time;
    @BindView(R.id.progressContainer) MyHorizontalScrollView progressContainer;
    @BindView(R.id.custom_toolbar) RelativeLayout customToolbar;
    @BindView(R.id.fullscreen_toolbar) RelativeLayout fullscreenToolbar;
    @BindView(R.id.progressBar2) ProgressBar progressBar;
    @BindView(R.id.surfaceContainer) FrameLayout surfaceContainer;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Created by buildProgress; rebuildProgress does nothing while it is still null.
     */
    ScheduleEpisodeArrayAdapter gridadapter;
    /**
     * Flattened episodes of epg_days that fall inside the archive window; the schedule list's
     * click handler indexes this list by the clicked row position.
     */
    ArrayList<ChannelScheduleDay.Episode> schedules_episodes_list;
    private Dialog dialogPayMe;
    TextView dialog_channel_name;
    RelativeLayout dialog_to_profile;
    ScheduleDayListViewAdapter adapter;
    DayOfScheduleAdapter daysAdapter;
    /**
     * Replaced with a new instance on every startTimer call, so only the latest pending hide is
     * ever removed.
     */
    Runnable osdTimer;
    ArrayList<DayOfSchedule> days;
    /**
     * Set from the player's advert callback; while true, single taps do not toggle the on-screen
     * controls.
     */
    public boolean adsPlaying;
    /**
     * One ChannelScheduleDay per date found in the last schedule response; buildProgress and
     * rebuildProgress both rebuild their tile lists from it.
     */
    ArrayList<ChannelScheduleDay> epg_days;
    int id;
    Toast toastArchive;
    /**
     * Screen distance, in pixels, from the strip's left edge to the point where the current
     * playback moment should sit after auto-scrolling; set to half the full-screen width minus
     * one.
     */
    int thumb_offset;
    int seconds = -1;
    private LinearLayout dialogButtonlayout;
    ArrayList<ChannelScheduleDay.Episode> episodes_list;
    /**
     * Offset of the position into the current episode, written by updateHostory; loadData also
     * treats it, together with duration, as a bound for the start position.
     */
    int timestamp;
    /**
     * Ticks left before the next history save; counts down from 60 and is reset to 60 on reaching
     * zero.
     */
    int countdown = 60;
    /**
     * Seconds counted while the player was STARTED; sent as the watched duration on each history
     * update and reset only in initCommonElements.
     */
    int time_watched = 0;
    static DefaultBandwidthMeter BANDWIDTH_METER;
    /**
     * Window of twelve hours either side of the start position, set in initPlayer.
     */
    int startTime, endTime;
    int duration;
    boolean scrollOn = false;
    boolean sendsTns = true;
    /**
     * While true the progress tick neither advances time nor auto-scrolls the strip.
     */
    boolean finger_on = false;
    /**
     * Tracks the resize mode picked by double tap: true after switching to fit, false after
     * switching to zoom.
     */
    boolean isWide = false;
    boolean shouldAutoplay = false;
    Channel channel;
    boolean isFullScreen = false;
    /**
     * The three ids and the stream source stay empty until loadStream fills them from the server
     * response; updateHostory skips work while stat_id is empty.
     */
    String stat_id = "";
    String history_id = "";
    String src = "";
    String img = "";
    String screen_url;
    /**
     * Runs the progress loop, the controls-hide timer and short delayed UI updates; onPause clears
     * all of them at once.
     */
    Handler mHandler = new Handler();
    /**
     * Set to null in onPause and created again on demand by the progress tick, so every use checks
     * it first.
     */
    Handler tnsHandler = new Handler();
    LiveStreamControlsView liveStreamControlsView;
    /**
     * Shows the full-screen title bar only in full-screen mode and only while the player's own
     * play or pause button is visible, so it appears and disappears with the player's control
     * overlay.
     */
    ViewTreeObserver.OnGlobalLayoutListener liveStreamControlsViewListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            liveStreamControlsView.getVisibility();
            // Looked up by id on each layout pass because these buttons belong to the player's
            // custom controls layout, not to this activity's bound views.
            if(isFullScreen && (findViewById(R.id.play_button).getVisibility() == View.VISIBLE || findViewById(R.id.pause_button).getVisibility() == View.VISIBLE)){
                fullscreenToolbar.setVisibility(View.VISIBLE);
                titleFullscreen.setText(formEpisodeTitle());
            }else{
                fullscreenToolbar.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Fragment built in initPlayer; valvoroTVPlayer below is the control object it hands back once
     * ready, and is null before that and after onPause.
     */
    ValvoroTVPlayerFragment valvoroTVPlayerFragment;
    ValvoroTvPlayerApi valvoroTVPlayer;
    String confugUrl = "https://player.mediavitrina.ru/ctc_ext/platform24_android_app/APP_ID/sdk.json";


    @Override
    protected void onPause() {
        // History is sent before the player and loops are torn down, while stat_id and
        // current_episode still hold this session's values.
        updateHostory();
        if(tnsHandler != null){
            tnsHandler.removeCallbacksAndMessages(null);
        }
        // Nulled so that any later progress tick has to create a fresh handler before posting a
        // request.
        tnsHandler = null;
        if(valvoroTVPlayer != null){
            valvoroTVPlayer.stop();
            valvoroTVPlayer = null;
        }
        // Raises a shared flag when the launching intent marks the caller as the programme screen.
        if(getIntent().getStringExtra("caller") != null && getIntent().getStringExtra("caller").equals("program")){
            Garbage.returnedFromPlayer = true;
        }
        // toastArchive is created in initCommonElements, so this pause path assumes that setup has
        // already run.
        toastArchive.cancel();
        // Stops the progress loop and the controls-hide timer, which keep reposting themselves
        // until removed here.
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Sends the number of seconds watched so far to the stat record obtained from loadStream. It
     * also stores how far the position is into the current episode, both as an intent extra and in
     * the timestamp field. For example, an episode starting at 1000 with the position at 1300
     * stores 300.
     */
    public void updateHostory(){
        Api24htv api = Api24htv.getInstance(this);
        final JSONObject body = new JSONObject();
        Log.e("STATID", stat_id);
        // Without a stat id from the server or a known episode there is nothing to report, so the
        // call is skipped entirely.
        if(!stat_id.equals("") && current_episode != null){
            getIntent().putExtra("timestamp", User.current_timestamp - current_episode.timestamp);
            timestamp = User.current_timestamp - current_episode.timestamp;
            try {
                body.put("duration", time_watched);
                Log.e("HISTORY", body.toString());
                // Both callbacks only log; a failed update leaves time_watched unchanged, so the
                // next update resends the larger running total.
                api.patchUserStat(stat_id, body, new APICallback() {
                    @Override
                    public void callback(Object response, Object error) {
                        Log.e("SUCCESS", response.toString());
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object response, Object error) {
                        if(response != null){
                            Log.e("ERROR", response.toString());
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One-second heartbeat that treats each tick of STARTED playback as one second of stream time,
     * because the position is counted here rather than read from the player.
     */
    Runnable progress = new Runnable() {
        private long startDate;
        private long duration;
        private long current;
        @Override
        public void run() {
            // While the player is missing or not playing nothing is counted, but the loop still
            // reschedules itself below, so it resumes counting as soon as playback starts.
            if(valvoroTVPlayer == null || valvoroTVPlayer.getState() != VideoPlayer.State.STARTED){
            }else{
                if(!finger_on && valvoroTVPlayer != null){
                    // Advances the shared position clock that the schedule, strip and history code
                    // all read.
                    User.current_timestamp++;
                    metricsCountdown += 1;
                    // metricsCountdown is reset to 0 in initPlayer, which sends event 1; events 2,
                    // 3 and 4 follow after 120, 300 and 600 counted seconds of that playback.
                    switch (metricsCountdown){
                        case 120:
                            Metrics.sendPlaybackEvent(LivePlayer24htvValvoroActivity.this, channel.id, 0, current_episode != null ? current_episode.episode_id : 0, current_episode != null ? current_episode.program_id : 0, User.current_timestamp, 2);
                            break;
                        case 300:
                            Metrics.sendPlaybackEvent(LivePlayer24htvValvoroActivity.this, channel.id, 0, current_episode != null ? current_episode.episode_id : 0, current_episode != null ? current_episode.program_id : 0, User.current_timestamp, 3);
                            break;
                        case 600:
                            Metrics.sendPlaybackEvent(LivePlayer24htvValvoroActivity.this, channel.id, 0, current_episode != null ? current_episode.episode_id : 0, current_episode != null ? current_episode.program_id : 0, User.current_timestamp, 4);
                            break;
                    }
                    // countdown is lowered after this test; the single measurement request
                    // goes out on the ticks where it equals 60 or 30.
                    if(countdown == 60 || countdown == 30){
                        // onPause nulls this handler, so it is recreated here before posting the
                        // one-shot request.
                        if(tnsHandler == null){
                            tnsHandler = new Handler();
                        }
                        if(tnsHandler != null){
                            tnsHandler.post(tnsRequestSingle);
                        }
                    }
                    // Trace from 60: the first tick sends and leaves 59, tick 31 sends at 30 and
                    // leaves 29, and tick 60 leaves 0, which triggers the history save and a reset
                    // to 60. That gives one request every 30 ticks and one history update every
                    // 60.
                    countdown--;
                    time_watched++;
                    // The clock label is updated only for channels with an archive and while the
                    // user is not scrolling the strip; otherwise it keeps the text set elsewhere.
                    if(!scrollOn && channel.archived_days > 0){
                        current_time.setText(Garbage.secondsToTimestr(User.current_timestamp));
                    }
                    // When the position leaves the current episode, a new one is looked up. For
                    // example, with an episode at 1000 lasting 1800, position 2801 is past 2800
                    // and so counts as leaving it.
                    if(current_episode != null && (User.current_timestamp < current_episode.timestamp || User.current_timestamp > current_episode.timestamp + current_episode.duration)){
                        // Passing the end of an episode closes its history first and clears
                        // history_id, so the next episode's history is not mixed with the finished
                        // one.
                        if(User.current_timestamp > current_episode.timestamp + current_episode.duration){
                            updateHostory();
                            history_id = "";
                        }
                        refreshCurrent();
                        rebuildDescription();
                    }else{
                        // Position is still inside the same episode, so only the strip's bars,
                        // labels and scroll are refreshed.
                        rebuildProgress();
                    }
                    // Runs after the measurement check above, so on the tick that reaches 0 both
                    // the request test and this save use the same countdown sequence.
                    if(countdown == 0){
                        countdown = 60;
                        updateHostory();
                    }
                }
            }
            // Reposted unconditionally, so the loop lives until mHandler's callbacks are removed
            // in onPause or startTimer.
            mHandler.postDelayed(progress, 1000);
        }
    };

    /**
     * Repeating form of the measurement call: while the channel has trackers it sends one call per
     * tracker when the player is STARTED, and then reschedules itself 30 seconds later.
     */
    Runnable tnsRequest = new Runnable() {
        @Override
        public void run() {
            if(channel.trackers.size() > 0){
                Api24htv api = Api24htv.getInstance(LivePlayer24htvValvoroActivity.this);
                // The playing check gates only the calls; the 30-second repost below still happens
                // while paused, so reporting resumes without a restart.
                if(valvoroTVPlayer.getState() == VideoPlayer.State.STARTED){
                    for(int i = 0; i < channel.trackers.size(); i++){
                        Tracker tracker = channel.trackers.get(i);
                        Calendar c = Calendar.getInstance();
                        int time = (int) (c.getTimeInMillis() / 1000);
                        long offset = (c.getTimeZone().getRawOffset())/1000;
                        c.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                        long offsetMsk = (c.getTimeZone().getRawOffset())/1000;
                        // Each tracker receives the stream position from User.current_timestamp
                        // and the device wall-clock time, both as whole seconds.
                        api.tnsCall(tracker.CatID, tracker.VcID, tracker.VcVersion, String.valueOf(User.current_timestamp), String.valueOf(time), "1", tracker.Account, tracker.Tmsec, new APICallback() {
                            @Override
                            public void callback(Object response, Object error) {

                            }
                        }, new APICallback() {
                            @Override
                            public void callback(Object response, Object error) {
                                Log.e("TNSERROR", response.toString());
                            }
                        });
                    }
                }
                // Stops repeating only when the channel has no trackers or the handler's callbacks
                // are removed.
                tnsHandler.postDelayed(tnsRequest, 30000);
            }
        }
    };

    /**
     * One-shot form of the measurement call, posted by the progress tick; sendsTns is set back to
     * true on each loadStream.
     */
    Runnable tnsRequestSingle = new Runnable() {
        @Override
        public void run() {
            // With no trackers, or with sendsTns false, the tick's post does nothing.
            if(channel.trackers.size() > 0 && sendsTns){
                Api24htv api = Api24htv.getInstance(LivePlayer24htvValvoroActivity.this);
                for(int i = 0; i < channel.trackers.size(); i++){
                    Tracker tracker = channel.trackers.get(i);
                    Calendar c = Calendar.getInstance();
                    int time = (int) (c.getTimeInMillis() / 1000);
                    long offset = (c.getTimeZone().getRawOffset())/1000;
                    c.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                    long offsetMsk = (c.getTimeZone().getRawOffset())/1000;
                    api.tnsCall(tracker.CatID, tracker.VcID, tracker.VcVersion, String.valueOf(User.current_timestamp), String.valueOf(time), "1", tracker.Account, tracker.Tmsec, new APICallback() {
                        @Override
                        public void callback(Object response, Object error) {
                            Log.e("TNSSUCCESS", response.toString());
                        }
                    }, new APICallback() {
                        @Override
                        public void callback(Object response, Object error) {
                            Log.e("TNSERROR", response.toString());
                        }
                    });
                }
            }
        }
    };

    /**
     * Finds the episode at User.current_timestamp in two passes and updates the title: the episode
     * title in full screen, the channel name otherwise.
     */
    void refreshCurrent(){
        boolean found = false;
        for(int i = 0; i < epg_days.size(); i++){
            for(int j = 0; j < epg_days.get(i).episodes.size(); j++){
                // An episode matches when its start is strictly before the position and its end is
                // at or after it; with start 1000 and duration 600, positions 1001 to 1600 match.
                // The first match across all days wins.
                if(epg_days.get(i).episodes.get(j).timestamp < User.current_timestamp && epg_days.get(i).episodes.get(j).timestamp + epg_days.get(i).episodes.get(j).duration >= User.current_timestamp){
                    current_episode = epg_days.get(i).episodes.get(j);
                    if(isFullScreen){
                        mTitleTextView.setText(formEpisodeTitle());
                        titleFullscreen.setText(formEpisodeTitle());
                    }else{
                        mTitleTextView.setText(channel.name);
                    }
                    found = true;
                    break;
                }
            }
            if(found) break;
        }
        // The fallback runs only when no episode has ever been set; if an earlier current_episode
        // exists and the first pass finds nothing, the old one is kept.
        if(current_episode == null){
            for(int k = 0; k < schedules_episodes_list.size(); k++){
                if(k < schedules_episodes_list.size() - 1){
                    // Fallback matching uses consecutive start times instead of durations: with
                    // starts 100 and 200, position 150 selects the first. The last entry can never
                    // be chosen because it has no successor.
                    if(schedules_episodes_list.get(k).timestamp < User.current_timestamp && schedules_episodes_list.get(k + 1).timestamp >= User.current_timestamp){
                        current_episode = schedules_episodes_list.get(k);
                        if(isFullScreen){
                            mTitleTextView.setText(formEpisodeTitle());
                            titleFullscreen.setText(formEpisodeTitle());
                        }else{
                            mTitleTextView.setText(channel.name);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }


    /**
     * Same two-pass lookup as refreshCurrent, but against the given time instead of
     * User.current_timestamp.
     */
    void refreshCurrent(int time){
        boolean found = false;
        for(int i = 0; i < epg_days.size(); i++){
            for(int j = 0; j < epg_days.get(i).episodes.size(); j++){
                if(epg_days.get(i).episodes.get(j).timestamp < time && epg_days.get(i).episodes.get(j).timestamp + epg_days.get(i).episodes.get(j).duration >= time){
                    current_episode = epg_days.get(i).episodes.get(j);
                    if(isFullScreen){
                        mTitleTextView.setText(formEpisodeTitle());
                        titleFullscreen.setText(formEpisodeTitle());
                    }else {
                        mTitleTextView.setText(channel.name);
                    }
                    found = true;
                    break;
                }
            }
            if(found) break;
        }
        if(current_episode == null){
            for(int k = 0; k < schedules_episodes_list.size(); k++){
                if(k < schedules_episodes_list.size() - 1){
                    if(schedules_episodes_list.get(k).timestamp < time && schedules_episodes_list.get(k + 1).timestamp >= time){
                        current_episode = schedules_episodes_list.get(k);
                        if(isFullScreen){
                            mTitleTextView.setText(formEpisodeTitle());
                            titleFullscreen.setText(formEpisodeTitle());
                        }else{
                            mTitleTextView.setText(channel.name);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Delegates wholly to rebuildProgress; called wherever the description has to follow a change
     * of current episode.
     */
    void rebuildDescription(){
        rebuildProgress();
    }

    /**
     * The action toolbar stays visible in both modes; the separate title bar appears only in full
     * screen.
     */
    public void showOSD(){
        if(!isFullScreen){
            toolbar.setVisibility(View.VISIBLE);
            fullscreenToolbar.setVisibility(View.GONE);
        }else{
            fullscreenToolbar.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        }
        current_time.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.description_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.thumb).setVisibility(View.VISIBLE);
        // Also restarts the progress loop and the eight-second auto-hide, so each show keeps the
        // controls on screen for eight seconds from the latest tap.
        startTimer();
    }

    /**
     * In windowed mode the toolbar remains, while full screen hides every overlay, leaving only
     * the video.
     */
    public void hideOSD(){
        if(!isFullScreen) {
            toolbar.setVisibility(View.VISIBLE);
        }else{
            toolbar.setVisibility(View.GONE);
        }
        fullscreenToolbar.setVisibility(View.GONE);
        current_time.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        findViewById(R.id.description_layout).setVisibility(View.GONE);
        findViewById(R.id.thumb).setVisibility(View.GONE);
    }

    /**
     * Removing pending callbacks first keeps exactly one progress chain alive; each extra chain
     * would add another increment per second and make the clock run faster than real time.
     */
    void startTimer(){
        mHandler.removeCallbacks(osdTimer);
        mHandler.removeCallbacks(progress);
        mHandler.post(progress);
        // Only hides the controls; the progress loop it shares a handler with keeps running.
        osdTimer = new Runnable() {
            @Override
            public void run() {
                    hideOSD();
            }
        };
        mHandler.postDelayed(osdTimer, 8000);
    }

    /**
     * A result code of 1 from a launched screen is passed back to this activity's own caller and
     * closes the player.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 1){
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Toggles the channel's favourite state on the server. User.isInFav returns an empty string
     * when the channel is not a favourite, and otherwise the value that removal needs.
     */
    public void addToFav(){
        try {
            if(User.isInFav(User.getChannel(id)).equals("")){
                try {
                    User.addChannelToFavorites(id, this, new APICallback() {
                        @Override
                        public void callback(Object response, Object error) {
                            // After either change the channel list is reloaded and favourites are
                            // rebuilt before both star icons switch, so the icons follow server
                            // state rather than the tap.
                            User.loadChannels(LivePlayer24htvValvoroActivity.this, new APICallback() {
                                @Override
                                public void callback(Object response, Object error) {
                                    User.formFavChannels();
                                    mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2));
                                    favFullscreen.setImageDrawable(getResources().getDrawable(R.drawable.star_2));
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                User.removeFromFavorites(User.isInFav(User.getChannel(id)), this, new APICallback() {
                    @Override
                    public void callback(Object response, Object error) {
                        User.loadChannels(LivePlayer24htvValvoroActivity.this, new APICallback() {
                            @Override
                            public void callback(Object response, Object error) {
                                User.formFavChannels();
                                mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2_not_fav));
                                favFullscreen.setImageDrawable(getResources().getDrawable(R.drawable.star_2_not_fav));
                            }
                        });
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-screen dialog naming the channel and up to three packets that include it, with
     * rows inflated from PacketListAdapter straight into a linear layout instead of a list view.
     */
    @Override
    public void showDialog(ArrayList<Packet> packets, String title, int pid) {
        dialogPayMe = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialogPayMe.setContentView(R.layout.dialog_to_profile);
        dialogPayMe.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog_channel_name = dialogPayMe.findViewById(R.id.dialog_channel_name);
        dialog_channel_name.setTypeface(Garbage.fontRegular);
        dialogButtonlayout = dialogPayMe.findViewById(R.id.dialog_button_layout);
        dialog_to_profile = dialogPayMe.findViewById(R.id.dialog_to_profile);
        dialog_to_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
        // The packet string resource is formatted with an empty argument and placed after the
        // quoted channel title.
        dialog_channel_name.setText(getString(R.string.channel) + " \"" + title + "\" " + getString(R.string.in_following_packets, ""));
        PacketListAdapter adapter = new PacketListAdapter(this, R.layout.packet_list_item, packets);
        dialogButtonlayout.removeAllViews();
        Log.e("CHANNELCOUNT", String.valueOf(adapter.getCount()));
        // With five packets only the first three rows are added; with none, the dialog shows just
        // its text.
        for(int i = 0; i < Math.min(adapter.getCount(), 3); i++){
            View v = adapter.getView(i, null, dialogButtonlayout);
            Log.e("CHANNELCOUNT", String.valueOf(i));
            dialogButtonlayout.addView(v);
        }
        dialogButtonlayout.invalidate();
        Log.e("CHANNELCOUNT", String.valueOf(dialogButtonlayout.getChildCount()));
        dialogPayMe.show();
    }

    /**
     * Closing the dialog restarts the stream at the live moment: the timestamp is zeroed and
     * initPlayer later replaces any non-positive value with the current time.
     */
    public void hideDialog(){
        dialogPayMe.cancel();
        User.current_timestamp = 0;
        loadStream();
    }

    /**
     * Opens the main screen with page -1 under request code 0; its result is handled in
     * onActivityResult.
     */
    public void toProfile(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("page", -1);
        this.startActivityForResult(intent, 0);
    }

    /**
     * Only logs the key and passes it on, so back and other keys keep their default behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("key down", String.valueOf(keyCode) + ", back code = " + String.valueOf(KeyEvent.KEYCODE_BACK));
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads one 24-hour span starting at the day's timestamp, rebuilds the schedule, selects the
     * current episode and scrolls the list to it.
     */
    @Override
    public void loadCurrentDay(DayOfSchedule dayOfSchedule) {
        progressBar.setVisibility(View.VISIBLE);
        int start = dayOfSchedule.timestamp;
        // 24*3600 is 86400 seconds, so a day starting at T covers T to T+86400.
        int end = start + 24*3600;
        Api24htv api = Api24htv.getInstance(this);
        api.getChannelScheduleTimestamp(id, start, end, new APICallback() {
            @Override
            public void callback(Object response, Object error) {
                Log.e("SUCCESS", response.toString());
                try {
                    JSONArray jsonArray = new JSONArray(response.toString());
                    String currentDate = "";
                    epg_days.clear();
                    // A new day object starts whenever the date field changes between consecutive
                    // entries; each receives the whole array and is given only its date.
                    for(int i = 0; i < jsonArray.length(); i++){
                        if(!currentDate.equals(jsonArray.getJSONObject(i).getString("date"))){
                            currentDate = jsonArray.getJSONObject(i).getString("date");
                            epg_days.add(new ChannelScheduleDay(currentDate, jsonArray));
                        }
                    }
                    // Keeps episodes that start no earlier than now minus archived_days days, or
                    // minus one day when the archive is off. With 3 archive days and now T, the
                    // cut-off is T−259200.
                    schedules_episodes_list.clear();
                    Calendar c = Calendar.getInstance();
                    int time = (int) (c.getTimeInMillis() / 1000);
                    Log.e("schedulets2", "DAY START = " + String.valueOf(dayOfSchedule.timestamp));
                    for(int k = 0; k < epg_days.size(); k++){
                        ChannelScheduleDay schedule_day = epg_days.get(k);
                        for(int g = 0; g < schedule_day.episodes.size(); g++){
                            if(channel.archived_days > 0){
                                if(schedule_day.episodes.get(g).timestamp >=  (time - channel.archived_days * 24 * 3600)){
                                    schedules_episodes_list.add(schedule_day.episodes.get(g));
                                    Log.e("schedulets2", "EPISODE START = " + String.valueOf(schedule_day.episodes.get(g).timestamp));
                                }
                            }else{
                                if(schedule_day.episodes.get(g).timestamp >=  (time - 24 * 3600)){
                                    schedules_episodes_list.add(schedule_day.episodes.get(g));
                                    Log.e("schedulets2", "EPISODE START = " + String.valueOf(schedule_day.episodes.get(g).timestamp));
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    epgLayout.invalidate();
                    // Order matters: the current episode must be known before buildProgress
                    // highlights its tile and rebuildDescription places the time labels around it.
                    refreshCurrent();
                    buildProgress();
                    rebuildDescription();
                    // Posted so that the selection runs after the list has taken the new data.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollToCurrent();
                        }
                    });
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object error) {

            }
        });
    }

    /**
     * Same fetch and filtering as loadCurrentDay, but it neither picks a current episode nor
     * scrolls, and it hides the spinner on parse or request errors.
     */
    @Override
    public void loadDay(DayOfSchedule dayOfSchedule) {
        progressBar.setVisibility(View.VISIBLE);
        int start = dayOfSchedule.timestamp;
        int end = start + 24*3600;
        Api24htv api = Api24htv.getInstance(this);
        api.getChannelScheduleTimestamp(id, start, end, new APICallback() {
            @Override
            public void callback(Object response, Object error) {
                Log.e("SUCCESS", response.toString());
                try {
                    JSONArray jsonArray = new JSONArray(response.toString());
                    String currentDate = "";
                    epg_days.clear();
                    for(int i = 0; i < jsonArray.length(); i++){
                        if(!currentDate.equals(jsonArray.getJSONObject(i).getString("date"))){
                            currentDate = jsonArray.getJSONObject(i).getString("date");
                            epg_days.add(new ChannelScheduleDay(currentDate, jsonArray));
                        }
                    }
                    schedules_episodes_list.clear();
                    Calendar c = Calendar.getInstance();
                    int time = (int) (c.getTimeInMillis() / 1000);
                    for(int k = 0; k < epg_days.size(); k++){
                        ChannelScheduleDay schedule_day = epg_days.get(k);
                        for(int g = 0; g < schedule_day.episodes.size(); g++){
                            if(channel.archived_days > 0){
                                if(schedule_day.episodes.get(g).timestamp >=  (time - channel.archived_days * 24 * 3600)){
                                    schedules_episodes_list.add(schedule_day.episodes.get(g));
                                }
                            }else{
                                if(schedule_day.episodes.get(g).timestamp >=  (time - 24 * 3600)){
                                    schedules_episodes_list.add(schedule_day.episodes.get(g));
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    epgLayout.invalidate();
                    // Tiles are rebuilt from the new epg_days so their positions match the list
                    // that rebuildProgress walks later.
                    buildProgress();
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object error) {
                    progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The requested span runs from archived_days days before now to one day after now, as Unix
     * seconds.
     */
    @Override
    public void loadWholeSchedule(int expired_archive) {
        int start = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        int end = start + 24*3600;
        start = start - channel.archived_days * 24 * 3600;
        Api24htv api = Api24htv.getInstance(this);
        api.getChannelScheduleTimestamp(id, start, end, new APICallback() {
            @Override
            public void callback(Object response, Object error) {
                Log.e("SUCCESS", response.toString());
                try {
                    new JSONArray(response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object error) {

            }
        });
    }

    /**
     * Selecting the current day simply reloads it.
     */
    @Override
    public void clickOnCurrent(DayOfSchedule dayOfSchedule) {
        loadDay(dayOfSchedule);
    }

    /**
     * Finds the list row containing the position, makes it current and selects the row three
     * places above it (never below 0) so the current row sits a little down the list. If several
     * rows match, the last one processed wins.
     */
    void scrollToCurrent(){
        float density = getResources().getDisplayMetrics().density;
        for(int i = 0; i < epgLayout.getAdapter().getCount(); i++){
            ChannelScheduleDay.Episode episode = (ChannelScheduleDay.Episode) epgLayout.getAdapter().getItem(i);
            if(episode.timestamp < User.current_timestamp && episode.timestamp + episode.duration >= User.current_timestamp){
                current_episode = episode;
                final int finalI = i;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        epgLayout.setSelection(finalI - 3 >= 0 ? finalI - 3 : 0);
                    }
                });
            }
        }
    }

    /**
     * Seconds of counted playback since the last initPlayer, compared against 120, 300 and 600 in
     * the progress tick.
     */
    private int metricsCountdown = 0;

    /**
     * Adds up getLeft up the parent chain until the parent is the root view, giving an x offset in
     * root coordinates. Scroll offsets are not included, so for a tile inside the strip it is the
     * tile's position in the strip content plus the strip's own offset.
     */
    int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    /**
     * One-time setup of window colours, toolbars, favourite buttons, fonts, gestures and the
     * schedule lists; it must run before loadData, because the loaders clear and fill the lists
     * created here.
     */
    void initCommonElements(){
        // Starting the timer here begins the progress loop early; until a player exists and is
        // STARTED its ticks only reschedule.
        time_watched = 0;
        startTimer();
        // Status and navigation bar colours can be set only from API 21 on, so older devices keep
        // their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.MainBack));
            window.setNavigationBarColor(this.getResources().getColor(R.color.MainBack));
        }

        int ver = Build.VERSION.SDK_INT;
        if(toolbar != null){
            setSupportActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.bringToFront();
        }
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        customToolbar.setVisibility(View.VISIBLE);
        findViewById(R.id.toPiP).setVisibility(View.GONE);
        // Created once here so repeated archive taps reuse one toast and onPause can cancel it.
        toastArchive = Toast.makeText(this,
                getString(R.string.archive_disabled),
                Toast.LENGTH_LONG);
        mSearchWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToFav();
            }
        });
        favFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToFav();
            }
        });
        mTitleTextView.setTypeface(Garbage.fontSemibold);
        titleFullscreen.setTypeface(Garbage.fontSemibold);
        startTimeView.setTypeface(Garbage.fontRegular);
        endTimeView.setTypeface(Garbage.fontRegular);
        current_time.setTypeface(Garbage.fontRegular);
        playpause.setVisibility(View.GONE);
        gestureDetector = new GestureDetector(this, new GestureListener());
        // In full screen, each system UI change resizes the video container to the full physical
        // display, nav-bar area included.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        Log.e("UICHANGE", "CALLBACK");
                        if(isFullScreen){
                            Point size = new Point();
                            getWindowManager().getDefaultDisplay().getRealSize(size);
                            float width = size.x;
                            float height = size.y;
                            Log.e("UIWIDTH", String.valueOf(width));
                            Log.e("UIHEIGHT", String.valueOf(height));
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
                            // in portrait the container is laid out rotated, so the sides are swapped
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                // For a 1080×1920 portrait display, thumb_offset becomes 959 and
                                // the container is set to 1920 wide by 1080 high; landscape uses
                                // the width directly.
                                thumb_offset = (int) ((height - 2) / 2);
                                lp.width = (int) height;
                                lp.height = (int) width;
                            }else{
                                thumb_offset = (int) ((width - 2) / 2);
                                lp.width = (int) width;
                                lp.height = (int) height;
                            }
                            surfaceContainer.setLayoutParams(lp);
                        }
                    }
                });
        // Schedule collections start empty here; loadData relies on schedules_episodes_list being
        // empty to trigger the first day load.
        epg_days = new ArrayList<>();
        episodes_list = new ArrayList<>();
        schedules_episodes_list = new ArrayList<>();
        days = new ArrayList<>();
        // Row clicks seek to archived episodes; the row position is used as an index into
        // schedules_episodes_list.
        epgLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Channels without an archive cannot seek, so the tap only resumes playback and
                // shows the archive-disabled toast.
                if(channel.archived_days == 0){
                    valvoroTVPlayer.resume();
                    toastArchive.show();
                    return;
                }
                // Users with any subscription may seek; anyone else sees the purchase dialog
                // instead.
                if(User.subscriptions.size() != 0){
                    ChannelScheduleDay.Episode en = schedules_episodes_list.get(i);
                    Log.e("EPISODE", "ONCLICK");
                    Calendar c = Calendar.getInstance();
                    int time = (int) (c.getTimeInMillis() / 1000);
                    // Only past starts inside the archive window qualify: with 2 archive days and
                    // now T, a start at T−3600 plays, while one at T−200000 is older than T−172800
                    // and is ignored.
                    if(time > en.timestamp && en.timestamp > (time - channel.archived_days * 24 * 3600)){
                        User.current_timestamp = en.timestamp;
                        loadStream();
                    }
                }else{
                    // An empty packet list means the dialog shows only its heading text.
                    showDialog(new ArrayList<Packet>(), getString(R.string.archive), channel.id);
                }
            }
        });
    }

    /**
     * Requests the stream description for stream type 0 and builds a new player from it; every
     * caller first sets User.current_timestamp to the position to play.
     */
    public void loadStream(){
        final Api24htv api = Api24htv.getInstance(this);
        Log.e("VALVORO", "loadStream");
        Calendar c = Calendar.getInstance();
        if(channel.archived_days == 0){
            current_time.setText(getString(R.string.archive_disabled));
        }
        int type = 0;
        long ct = (c.getTimeInMillis() / 1000);
        // Re-enables the one-shot measurement request for this stream.
        sendsTns = true;

            // Missing keys leave earlier values in place, so img, history_id, stat_id and src can
            // carry over from a previous load.
            api.getChannelStreamWithType(id, type, new APICallback() {
                @Override
                public void callback(Object response, Object error) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        if(jsonObject.has("img") && !jsonObject.isNull("img")){
                            img = jsonObject.getString("img");
                        }
                        // screen_url follows img, including an img kept from an earlier response.
                        screen_url = img;
                        // The history block supplies the resume id and seconds; the stat block
                        // supplies the id that updateHostory patches.
                        if(!jsonObject.isNull("history")){
                            history_id = jsonObject.getJSONObject("history").getString("id");
                            seconds = jsonObject.getJSONObject("history").getInt("seconds");
                        }
                        if(!jsonObject.isNull("stat")){
                            stat_id = jsonObject.getJSONObject("stat").getString("id");
                        }
                        // Trackers are replaced only when the response includes them; otherwise
                        // the channel's earlier trackers stay in use.
                        if(jsonObject.has("trackers") && !jsonObject.isNull("trackers")){
                            channel.setTrackers(jsonObject);
                        }
                        // src comes from the config object's android_mobile entry and is passed to
                        // the player builder as its remote configuration.
                        if(jsonObject.has("config") && !jsonObject.isNull("config")){
                            JSONObject config = jsonObject.getJSONObject("config");
                            if(config.has("android_mobile") && !config.isNull("android_mobile")){
                                src = config.getString("android_mobile");
                            }
                        }
                        Log.e("HISTORY ID", String.valueOf(history_id));
                        // Called whenever the response parses, even when no config was present and
                        // src is still empty.
                        initPlayer();
                    } catch (JSONException e) {
                        // On a parse error, playback is attempted only when an earlier response
                        // left a source behind.
                        if(!src.equals("")){
                            initPlayer();
                        }
                        e.printStackTrace();
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object response, Object error) {
                    // A failed request only shows a toast; no player is built.
                    Toast.makeText(LivePlayer24htvValvoroActivity.this, R.string.server_not_found_message, Toast.LENGTH_LONG).show();
                }
            });
    }

    /**
     * Keeps the screen on, sends the start metric, then builds the player fragment, installs it in
     * surfaceContainer and fixes the start position and window.
     */
    public void initPlayer(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Metric event 1 marks a playback start; metricsCountdown is zeroed so events 2 to 4 are
        // timed from this start.
        Metrics.sendPlaybackEvent(LivePlayer24htvValvoroActivity.this, channel.id, 0, current_episode != null ? current_episode.episode_id : 0, current_episode != null ? current_episode.program_id : 0, User.current_timestamp, 1);
        metricsCountdown = 0;
        // The builder takes the remote config source plus the custom overlay layout whose play and
        // pause buttons the layout listener watches.
        PlayerLiveFragmentBuilder b = new PlayerLiveFragmentBuilder();
        b.buildWithRemoteConfig(
                src
        );
        b.addCustomControlsResource(R.layout.valvoro_clear_osd);
        valvoroTVPlayerFragment = b.getResult();
        // Releasing the player must not close this activity, because a new stream can replace it
        // within the same screen.
        valvoroTVPlayerFragment.setCloseActivityOnRelease(false);

        // Only the init, buffering and advert callbacks do work here; the other listener methods
        // are empty.
        valvoroTVPlayerFragment.setValvoroTVPlayerListener(new ValvoroTVPlayerListener() {
            @Override
            public void onInitValvoroTVPlayer(ValvoroTvPlayerApi valvoroTVPlayer) {
                Log.e("VALVORO", "initPlayer on init");
                // The progress loop restarts once the player exists, so its first tick can already
                // see the player.
                mHandler.removeCallbacks(progress);
                mHandler.post(progress);
                adsPlaying = false;
                liveStreamControlsView = findViewById(R.id.live_stream_controls);
                liveStreamControlsView.setTag(liveStreamControlsView.getVisibility());
                // Removing the listener before adding it prevents duplicates when a new player is
                // initialised on the same controls view.
                liveStreamControlsView.getViewTreeObserver().removeOnGlobalLayoutListener(liveStreamControlsViewListener);
                liveStreamControlsView.getViewTreeObserver().addOnGlobalLayoutListener(liveStreamControlsViewListener);
                valvoroTVPlayerFragment.setPlayerViewFillType(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                // Stored in the activity field only now; until this point the tick, tap and click
                // handlers see null or an older player.
                LivePlayer24htvValvoroActivity.this.valvoroTVPlayer = valvoroTVPlayer;
                LivePlayer24htvValvoroActivity.this.valvoroTVPlayer.setOnBufferingChangedListener(new VideoPlayer.OnBufferingChangedListener() {
                    @Override
                    public void onBufferingChanged(boolean hasStates) {
                        // The spinner follows buffering state.
                        if(hasStates){
                            progressBar.setVisibility(View.VISIBLE);
                        }else{
                            progressBar.setVisibility(View.GONE);
                        }
                        // Once playback is running, the still frame over the video is cleared half
                        // a second later.
                        if(LivePlayer24htvValvoroActivity.this.valvoroTVPlayer.getState() == VideoPlayer.State.STARTED){
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    current_frame.setImageDrawable(null);
                                    current_frame.setBackground(null);
                                }
                            }, 500);
                        }
                    }
                });
                // Starts playback right after setup instead of waiting for a user action.
                LivePlayer24htvValvoroActivity.this.valvoroTVPlayer.resume();
            }

            @Override
            public void onPreviousClick() {
            }

            @Override
            public void onPlayClick() {
            }

            @Override
            public void onPauseClick() {
            }

            @Override
            public void onSeek(int position) {
            }

            @Override
            public void onNextClick() {
            }

            @Override
            public void onStopClick() {
            }

            @Override
            public void onMute(boolean isMuting) {
            }

            @Override
            public void onQualityClick() {
            }

            @Override
            public void onPlaylistNext() {
            }

            @Override
            public void onVideoResolutionChanged(int width, int height) {
            }

            @Override
            public void onTimelineChanged(long timestamp) {
            }

            @Override
            public void onErrorValvoroTVPlayer(String error, VideoPlayer.ErrorCode errorCode) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(LivePlayer24htvValvoroActivity.this);
                builder1.setTitle(getString(R.string.video_playback_error)).setMessage(String.valueOf(errorCode)).setCancelable(false)
                        .setNegativeButton(getString(R.string.close),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                        dialog.cancel();
                                    }
                                })
                        .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                valvoroTVPlayer.resume();
                                onResume();
                            }
                        });
            }

            // Remembers whether an advert is playing so single taps are ignored during it.
            @Override
            public void onAdvertValvoroTVPlayer(boolean isAdvertPlaying){
                Log.e("VALVORO", "onAdvertValvoroTVPlayer");
                Log.e("VALVORO", "b = " + String.valueOf(isAdvertPlaying));
                adsPlaying = isAdvertPlaying;
            }

            @Override
            public void onPausedAdvertValvoroTVPlayer(){

            }
            @Override
            public void onOrbitChanged(OrbitInfo orbitInfo) {
            }

            @Override
            public void onSkipNext() {
            }

            @Override
            public void onSkipPrevious() {
            }

            @Override
            public void onSubtitlesButtonClick() {
            }
        });
        // Replacing the fragment in surfaceContainer discards any previous player view.
        getSupportFragmentManager().beginTransaction().replace(R.id.surfaceContainer, valvoroTVPlayerFragment).commit();
        // A position of zero or less means live, so the current Unix time is used.
        if(User.current_timestamp <= 0){
            User.current_timestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        }
        // For example, at position 50000 the window is 6800 to 93200.
        startTime = User.current_timestamp - 12 * 3600;
        endTime = User.current_timestamp + 12 * 3600;
        Log.e("VIDEO PLAYER", src);
    }

    /**
     * Prepares the start position, then starts the first day load (if needed) and the stream load;
     * their callbacks run independently.
     */
    void loadData(){
        Log.e("VALVORO", "loadData");
        // An id of -1 closes the screen without loading anything.
        if (id == -1) {
            finish();
        } else {
            hideOSD();
            shouldAutoplay = User.is_playing;
            // When both bounds are positive, a start outside the episode snaps to its beginning
            // from either side: with timestamp 1000 and duration 600, both 500 and 2000 become
            // 1000.
            if(timestamp > 0 && duration > 0 && User.current_timestamp < timestamp){
                User.current_timestamp = timestamp;
            }else if(User.current_timestamp > (timestamp + duration) && timestamp > 0 && duration > 0){
                User.current_timestamp = timestamp;
            }
            Api24htv api = Api24htv.getInstance(this);
            Calendar c = Calendar.getInstance();
            int time = (int) (c.getTimeInMillis() / 1000);
            // Channels without an archive always start at the live moment, overriding the snapping
            // above.
            if(channel.archived_days == 0){
                User.current_timestamp = time;
            }

            // The day containing the start position is chosen through the days adapter; this runs
            // only when no schedule has been loaded yet.
            if(schedules_episodes_list == null || schedules_episodes_list.size() == 0){
                loadCurrentDay(days.get(daysAdapter.findCurrentPosition(User.current_timestamp)));
            }
            // Runs right after the schedule request is sent, without waiting for it, so the player
            // can start before the list is filled.
            loadStream();
        }
    }

    /**
     * Recreates one strip tile per episode across all loaded days, between two placeholder tiles,
     * and sets each tile's highlight and elapsed bar.
     */
    void buildProgress(){
        float density = getResources().getDisplayMetrics().density;
        ArrayList<ChannelScheduleDay.Episode> episodes_list = new ArrayList<>();
        int duration = 0;
        // duration collects the total length of all tiles; it is used here only for logging.
        for(int i = 0; i < epg_days.size(); i++){
            for(int j = 0; j < epg_days.get(i).episodes.size(); j++){
                episodes_list.add(epg_days.get(i).episodes.get(j));
                duration += epg_days.get(i).episodes.get(j).duration;
            }
        }
        if(epg_days.size() > 0){
            // the same placeholder episode pads the strip at both ends
            ChannelScheduleDay.Episode empty = epg_days.get(0).generateEmpty();
            // The placeholder carries the first day's date as its title and counts as 10000
            // seconds.
            empty.program_title = epg_days.get(0).date;
            empty.duration = 10000;
            episodes_list.add(0, empty);
            episodes_list.add(empty);
            duration += empty.duration + empty.duration;
        }
        Log.e("WHOLE", String.valueOf((int)(duration / 3600f * 480 * density)));
        gridadapter = new ScheduleEpisodeArrayAdapter(this, R.layout.episode_array_item, episodes_list);
        Log.e("CURRENT", "BUILD PROGRESS");
        episodes_array.removeAllViews();
        // Tile views come from the adapter and are added by hand, so their child indexes in
        // episodes_array follow this list's order; rebuildProgress depends on that.
        for(int t = 0; t < gridadapter.getCount(); t++){
            View v = gridadapter.getView(t, null, episodes_array);
            // Matching uses episode ids; the current tile gets the highlight colour and an empty
            // elapsed bar.
            if(current_episode != null && episodes_list.get(t).id == current_episode.id){
                Log.e("CURRENT", String.valueOf(current_episode.program_title));
                v.findViewById(R.id.episodeContainer).setBackgroundColor(getResources().getColor(R.color.SemiTransparentWhite));
                Log.e("CURRENT", "HIGHLIGHT");
                View buff = v.findViewById(R.id.buffered);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) buff.getLayoutParams();
                lp.width = 0;
                buff.setLayoutParams(lp);
                Log.e("CURRENT", "REMOVE BUFFERED");
            }else{
                // Border styling is reset only when a current episode exists; the elapsed bar is
                // computed for every other tile.
                if(current_episode != null && episodes_list.get(t).id != current_episode.id){
                    v.findViewById(R.id.episodeContainer).setBackgroundDrawable(getResources().getDrawable(R.drawable.episodes_grid_borders));
                    Log.e("NOT CURRENT", "REMOVE WHITE");
                }
                View buff = v.findViewById(R.id.buffered);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) buff.getLayoutParams();
                Calendar c = Calendar.getInstance();
                int time = (int) (c.getTimeInMillis() / 1000);
                // Finished episodes get a full bar and ongoing ones a partial bar; future episodes
                // give a negative width, which becomes zero, as does every bar when the archive is
                // off.
                if(episodes_list.get(t).timestamp + episodes_list.get(t).duration < time){
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }else{
                    lp.width = (int) ((time - episodes_list.get(t).timestamp) / 3600 * 480 * density);
                }
                if(lp.width < 0 || channel.archived_days == 0){
                    lp.width = 0;
                }
                Log.e("NOT CURRENT BUF", String.valueOf(lp.width));
                buff.setLayoutParams(lp);
                Log.e("NOT CURRENT", "ADD BUFFERED");
            }
            episodes_array.addView(v);
        }
        if(episodes_list.size() > 0){
            int current = User.current_timestamp;
            int first = episodes_list.get(0).timestamp;
        }
    }

    /**
     * Updates the tiles made by buildProgress in place, without inflating, and keeps the strip
     * scrolled to the playback moment. It rebuilds the same padded list so that list index t
     * matches child t, which holds only while epg_days is unchanged since the last buildProgress.
     */
    void rebuildProgress(){
        float density = getResources().getDisplayMetrics().density;
        int duration = 0;
        ArrayList<ChannelScheduleDay.Episode> episodes_list = new ArrayList<>();
        for(int i = 0; i < epg_days.size(); i++){
            for(int j = 0; j < epg_days.get(i).episodes.size(); j++){
                episodes_list.add(epg_days.get(i).episodes.get(j));
                duration += epg_days.get(i).episodes.get(j).duration;
            }
        }
        if(epg_days.size() > 0){
            ChannelScheduleDay.Episode empty = epg_days.get(0).generateEmpty();
            empty.program_title = epg_days.get(0).date;
            empty.duration = 10000;
            episodes_list.add(0, empty);
            episodes_list.add(empty);
            duration += empty.duration + empty.duration;
        }
        // Before the first buildProgress there are no tiles to update.
        if(gridadapter == null) return;
        View v = null;
        // Walks existing children rather than the list, so any tile count mismatch surfaces here.
        for(int t = 0; t < episodes_array.getChildCount(); t++){
            View view = episodes_array.getChildAt(t);
            if(current_episode != null && episodes_list.get(t).id == current_episode.id){
                Log.e("CURRENT", String.valueOf(current_episode.program_title));
                view.findViewById(R.id.episodeContainer).setBackgroundColor(getResources().getColor(R.color.SemiTransparentWhite));
                Log.e("CURRENT", "HIGHLIGHT");
                View buff = view.findViewById(R.id.buffered);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) buff.getLayoutParams();
                lp.width = 0;
                buff.setLayoutParams(lp);
                buff.invalidate();
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(((long) current_episode.timestamp) * 1000);
                // Times are formatted as zero-padded HH:mm in the device time zone: 9:05 becomes
                // "09:05".
                startTimeView.setText((c.get(Calendar.HOUR_OF_DAY) > 9 ? "" : "0") + String.valueOf(c.get(Calendar.HOUR_OF_DAY)) + ":" + (c.get(Calendar.MINUTE) > 9 ? "" : "0") + String.valueOf(c.get(Calendar.MINUTE)));
                c.setTimeInMillis(((long) current_episode.timestamp + current_episode.duration) * 1000);
                endTimeView.setText((c.get(Calendar.HOUR_OF_DAY) > 9 ? "" : "0") + String.valueOf(c.get(Calendar.HOUR_OF_DAY)) + ":" + (c.get(Calendar.MINUTE) > 9 ? "" : "0") + String.valueOf(c.get(Calendar.MINUTE)));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) startTimeView.getLayoutParams();
                // The start label's right edge lines up with the current tile's left edge by
                // subtracting the label's measured width.
                params.setMargins(getRelativeLeft(view) - startTimeView.getWidth(), 0, 0, 0);
                Log.e("CURRENT LEFT", String.valueOf(params.leftMargin));
                startTimeView.setLayoutParams(params);
                params = (RelativeLayout.LayoutParams) endTimeView.getLayoutParams();
                // The end label sits one episode length to the right at 480 dp per hour: 1800
                // seconds at density 2 gives 1800×480×2/3600 = 480 px.
                params.setMargins((int) (getRelativeLeft(view) + current_episode.duration * 480 * density / 3600f), 0, 0, 0);
                Log.e("CURRENT LEFT", String.valueOf(params.leftMargin));
                endTimeView.setLayoutParams(params);
                startTimeView.bringToFront();
                endTimeView.bringToFront();
                adapter.notifyDataSetChanged();
                v = view;
            }else{
                if(current_episode != null && episodes_list.get(t).id != current_episode.id){
                    view.findViewById(R.id.episodeContainer).setBackgroundDrawable(getResources().getDrawable(R.drawable.episodes_grid_borders));
                }
                View buff = view.findViewById(R.id.buffered);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) buff.getLayoutParams();
                Calendar c = Calendar.getInstance();
                int time = (int) (c.getTimeInMillis() / 1000);
                // Past episodes show a full bar only when the archive is on; a start before now
                // with an end after now gets a partial bar; future tiles are left untouched.
                if(episodes_list.get(t).timestamp + episodes_list.get(t).duration < time){
                    if(channel.archived_days > 0){
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    }else{
                        lp.width = 0;
                    }
                    buff.setLayoutParams(lp);
                    buff.invalidate();
                }else if(episodes_list.get(t).timestamp < time){
                    if(channel.archived_days > 0){
                        // Elapsed seconds scale at 480 dp per hour: 900 seconds at density 2 gives
                        // 2×480×900/3600 = 240 px.
                        lp.width = time - episodes_list.get(t).timestamp >= 0 ?  (int) (density * 480 * (time - episodes_list.get(t).timestamp) / 3600f) : 0;
                    }else{
                        lp.width = 0;
                    }
                    Log.e("BUFFED", String.valueOf(lp.width));
                    buff.setLayoutParams(lp);
                    buff.invalidate();
                    buff.bringToFront();
                }
            }
            view.invalidate();
            epgLayout.invalidate();
        }
        episodes_array.invalidate();
        // Auto-scroll runs only when a current tile was found and the user is not touching the
        // strip.
        if(episodes_list.size() > 0 && v != null && !finger_on){
            int left = getRelativeLeft(v);
            // Puts the playback moment at thumb_offset: tile left 5000, offset 959 and 600 seconds
            // into the episode at density 2 gives 5000−959+160 = 4201.
            int scrollTo = (int) (left - thumb_offset + ((User.current_timestamp - current_episode.timestamp) / 3600f * 480 * density));
            progressContainer.smoothScrollTo(scrollTo, 0);
        }
    }

    /**
     * Builds "Programme. Title", or "Programme. Series. Title" when a series is set, then appends
     * " (rating)" when an age rating is present; for example "News. Evening. (16+)" has an empty
     * episode title and rating 16+. Returns an empty string without a current episode.
     */
    public String formEpisodeTitle(){
        Log.e("GLOBAL", "formEpisodeTitle");
        String episodeTitle = "";
        if(current_episode != null){
            episodeTitle = current_episode.program_title;
            String full_title = "";
            if(current_episode.episode_series.equals("")){
                full_title = episodeTitle + ". " + current_episode.episode_title;
            }else{
                full_title = episodeTitle + ". " + current_episode.episode_series + ". " + current_episode.episode_title;
            }
            if(!current_episode.program_age_rating.equals("")){
                full_title = full_title + " " + "(" + current_episode.program_age_rating + ")";
            }
            Log.e("GLOBAL", full_title);
            return full_title;
        }
        return episodeTitle;
    }

    @Override
    public void showParentalDialog(int i) {
    }

    @Override
    public void showParentalDialog(Channel channel) {
    }

    @Override
    public void showParentalDialog(Program.Episode episode) {
    }

    @Override
    public void showParentalDialog(UserProfile profile) {
    }

    @Override
    public void showParentalDialog(Video.Episode episode) {
    }

    /**
     * Created in initCommonElements with the listener below.
     */
    GestureDetector gestureDetector;

    /**
     * Handles single taps by toggling the controls and double taps by switching the video's resize
     * mode.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps during an advert are consumed with no effect.
            if(adsPlaying){
                return true;
            }
            // Visible controls mean this tap hides them; the playing flag is first set to the
            // opposite of the current player state.
            if(progressContainer.getVisibility() == View.VISIBLE){
                // No player, or a player that is not STARTED, records playing as wanted and keeps
                // the screen on; a running player records it as not wanted.
                if(valvoroTVPlayer == null || valvoroTVPlayer.getState() != VideoPlayer.State.STARTED){
                    User.is_playing = true;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    User.is_playing = false;
                }
                shouldAutoplay = User.is_playing;
                current_frame.setImageDrawable(null);
                current_frame.setBackground(null);
                hideOSD();
            }else{
                current_frame.setImageDrawable(null);
                current_frame.setBackground(null);
                showOSD();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // double tap fired.
            Log.e("Double Tap", "Tapped at: (" + e.getX() + "," + e.getY() + ")");
            // Alternates between zoom, which crops the video and the still frame to fill the view,
            // and fit, which shows the whole video with the still frame stretched to the view.
            if (isWide){
                valvoroTVPlayerFragment.setPlayerViewFillType(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                current_frame.setScaleType(ImageView.ScaleType.CENTER_CROP);
                isWide = false;
            }else{
                valvoroTVPlayerFragment.setPlayerViewFillType(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                current_frame.setScaleType(ImageView.ScaleType.FIT_XY);
                isWide = true;
            }
            return true;
        }
    }
}
