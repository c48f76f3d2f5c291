/*
 * Plays one channel live or from its archive, with a schedule list and a horizontal strip of the
 * day's episodes kept in step with a playhead held in User.current_timestamp. loadStream asks the
 * server for a stream URL at the live edge or at an earlier moment, and initPlayer feeds that URL
 * to ExoPlayer, or to a connected Cast receiver through castPlayer and mediaItems. The progress
 * runnable ticks once a second while playback is wanted: it advances the playhead, detects episode
 * boundaries, sends metrics and tracker calls, saves watch time and swaps in a blackout stream
 * where catch-up is not allowed. Touch zones over the video turn taps into showing or hiding the
 * controls, and double taps into 10-second jumps or a scale toggle. loadData builds the players
 * from the lists, adapters and cast context that initCommonElements sets up, so it relies on that
 * setup having run first.
 */
package ru.ag.a24htv;

import android.animation.Animator;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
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
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.cast.MediaItemConverter;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.DefaultCompositeSequenceableLoaderFactory;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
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
import ru.ag.a24htv.Data.PlatformConfiguration;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.Tracker;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.DataAdapters.DayOfScheduleAdapter;
import ru.ag.a24htv.DataAdapters.PacketListAdapter;
import ru.ag.a24htv.DataAdapters.ScheduleDayListViewAdapter;
import ru.ag.a24htv.DataAdapters.ScheduleEpisodeArrayAdapter;

/**
 * The overridden showDialog, showParentalDialog, loadCurrentDay, loadDay, loadWholeSchedule and
 * clickOnCurrent methods are the hooks these two interfaces call into. Most state lives in
 * package-private fields shared between the player callbacks, the one-second progress runnable and
 * the gesture listeners, all of which run on the main thread through mHandler or the view system.
 */
public class LivePlayer24htvActivity extends AppCompatActivity implements HasBuyDialog, UsesScheduleDays {
    /**
     * Buffer sizes in milliseconds, passed to DefaultLoadControl in loadData. Playback starts, and
     * restarts after a rebuffer, once 1500 ms is buffered. Because the minimum and maximum are
     * both 20000, the player keeps loading until it holds a fixed 20-second target ahead.
     */
    final int loadControlStartBufferMs = 1500;
    final int loadControlMaxBufferMs = 20000;
    final int loadControlMinBufferMs = 20000;
    final int DEFAULT_MIN_LOADABLE_RETRY_COUNT = 1;
    /**
     * Set by switchToPiP. While true, onPause leaves the player, the handlers and the tracker
     * callbacks running so that the picture-in-picture window keeps playing.
     */
    boolean is_in_pip = false;
    /**
     * Stays true after picture-in-picture was used once. onPause uses it to bring the launcher
     * task back to the front when the activity pauses while not in picture-in-picture.
     */
    private boolean was_in_pip = false;
    /**
     * Static, so it is built once in loadData and shared by every instance. The track selector,
     * the ExoPlayer and the blackout data source factory all read the same meter.
     */
    static DefaultBandwidthMeter BANDWIDTH_METER;
    /**
     * Days parsed from the latest schedule response, one entry for each run of equal "date"
     * values. refreshCurrent searches these first for the episode under the playhead.
     */
    ArrayList<ChannelScheduleDay> epg_days;
    DayOfScheduleAdapter daysAdapter;
    ScheduleEpisodeArrayAdapter gridadapter;
    ArrayList<ChannelScheduleDay.Episode> episodes_list;
    /**
     * countdown starts at 60 and drops by one on each played second in progress. A tracker call is
     * posted at 60 and at 30, and at 0 it resets to 60 and saves history, so history is patched
     * about once a minute. time_watched counts played seconds and is sent as "duration" by
     * updateHostory.
     */
    int countdown = 60, time_watched = 0;
    /**
     * Length in seconds of the requested programme, from the intent. Together with timestamp it
     * bounds the playhead in loadData, and checkAndRefreshIntent compares it to detect a new
     * request.
     */
    int duration;
    /**
     * Seconds value from the "history" object of the latest stream response. It stays -1 until a
     * response carries one.
     */
    int seconds = -1;
    ScheduleDayListViewAdapter adapter;
    /**
     * Four separate detectors, each fed by a touch listener set in initCommonElements:
     * gestureDetector serves current_frame, and the others serve the catchLeft, catchRight and
     * catchCenter zones, so each area gets its own single-tap and double-tap behaviour.
     */
    GestureDetector gestureDetector, leftGestureDetector, rightGestureDetector, centerGestureDetecor;

    @BindView(R.id.epgLayout)
    ListView epgLayout;
    @BindView(R.id.title)
    TextView mTitleTextView;
    @BindView(R.id.media_route_button)
    MediaRouteButton mediaRouteButton;
    @BindView(R.id.media_route_button_fullscreen)
    MediaRouteButton mediaRouteButtonFullscreen;
    @BindView(R.id.soundSettings)
    LinearLayout soundSettings;

    /**
     * Built in loadData. onPause (outside picture-in-picture), onStop and checkAndRefreshIntent
     * release it and set it to null. Asynchronous stream callbacks and key handlers therefore
     * check it for null before use.
     */
    ExoPlayer livePlayer;

    @BindView(R.id.search)
    ImageView mSearchWidget;
    @BindView(R.id.current_frame)
    ImageView current_frame;
    @BindView(R.id.playpause)
    ImageView playpause;

    @BindView(R.id.endTime)
    TextView endTimeView;
    @BindView(R.id.startTime)
    TextView startTimeView;
    @BindView(R.id.current_time)
    TextView current_time;
    @BindView(R.id.episodes_array)
    LinearLayout episodes_array;
    /**
     * Scrolling strip that holds episodes_array. The gesture listeners treat its visibility as the
     * flag for whether the on-screen controls are currently shown.
     */
    @BindView(R.id.progressContainer)
    MyHorizontalScrollView progressContainer;
    @BindView(R.id.current_program_image)
    ImageView current_program_image;
    /**
     * Touch zones over the video. catchLeft and catchRight also serve as the fading overlays for
     * the -10 s and +10 s double-tap feedback.
     */
    @BindView(R.id.catchCenter)
    RelativeLayout catchCenter;
    @BindView(R.id.catchRight)
    RelativeLayout catchRight;
    @BindView(R.id.catchLeft)
    RelativeLayout catchLeft;
    @BindView(R.id.catchLeftText)
    TextView catchLeftText;
    @BindView(R.id.catchRightText)
    TextView catchRightText;
    @BindView(R.id.catchLeftArrow)
    ImageView catchLeftArrow;
    @BindView(R.id.catchRightArrow)
    ImageView catchRightArrow;

    /**
     * Built anew on each showDialog call and cancelled through hideDialog.
     */
    private Dialog dialogPayMe;
    TextView dialog_channel_name;
    private LinearLayout dialogButtonlayout;
    RelativeLayout dialog_to_profile;

    @BindView(R.id.livePlayer)
    StyledPlayerView livePlayerView;
    @BindView(R.id.surfaceContainer)
    FrameLayout surfaceContainer;
    @BindView(R.id.playerScale)
    ImageView playerScale;

    @BindView(R.id.fav_fullscreen)
    ImageView favFullscreen;
    @BindView(R.id.fullscreen_close)
    ImageView fullscreenClose;
    @BindView(R.id.titleFullscreen)
    TextView titleFullscreen;
    @BindView(R.id.fullscreen_toolbar)
    RelativeLayout fullscreenToolbar;
    @BindView(R.id.custom_toolbar)
    RelativeLayout customToolbar;

    @BindView(R.id.toolbar)
    Toolbar toolbar ;
    @BindView(R.id.progressBar2)
    ProgressBar progressBar;
    /**
     * Looked up by id in checkAndRefreshIntent. Its archived_days decides whether archive seeking,
     * the archive window and the filled progress bars are enabled, and ar gives the aspect ratio
     * used for scaling.
     */
    Channel channel;
    String screen_url;
    /**
     * Schedule days used as the load targets. daysAdapter.findCurrentPosition maps a timestamp to
     * an index in this list so that loadCurrentDay can fetch the day that holds the playhead.
     */
    ArrayList<DayOfSchedule> days;
    /**
     * Pixel amount subtracted from the strip's scroll target in rebuildProgress, so the playhead
     * position lines up with the thumb rather than with the strip's left edge.
     */
    int thumb_offset;
    ArrayList<ChannelScheduleDay> progress_days;
    /**
     * Episodes inside the archive window, in response order. They back the schedule list, so a
     * list click position indexes straight into this list. refreshCurrent falls back to it when
     * epg_days gives no match.
     */
    ArrayList<ChannelScheduleDay.Episode> schedules_episodes_list;
    /**
     * Set by initPlayer to a 24-hour span centred on the playhead: 43200 seconds before and after.
     */
    int startTime, endTime;
    /**
     * Channel id from the intent extra "channel_id". A value of -1 makes loadData finish the
     * activity.
     */
    int id;
    /**
     * Episode under the playhead. It drives the titles, the highlighted strip item, the blackout
     * rules, the metrics ids and whether history is sent.
     */
    ChannelScheduleDay.Episode current_episode;

    /**
     * In full screen the titles show the full episode title in both views. Otherwise the toolbar
     * title shows the channel name.
     */
    boolean isFullScreen = false;
    /**
     * True while the video is stretched to MATCH_PARENT. The scale toggle switches it to the
     * computed cover size and back, and stores currentPlayerScaleType (0 for fill, 1 for fit) with
     * it.
     */
    boolean isWide = false;
    boolean shouldAutoplay = false;
    /**
     * While true, the progress tick and the fake seek leave the current_time label alone.
     */
    boolean scrollOn = false;
    /**
     * While true, progress stops advancing the playhead and rebuildProgress stops auto-scrolling
     * the strip.
     */
    boolean finger_on = false;
    /**
     * Running total of the seconds requested by consecutive double taps, shown in the catch
     * labels. setNewCurrentPositionRunnable resets it to 0 once the seek is committed.
     */
    int deltaSeconds = 0;

    CastContext castContext;
    private CastStateListener castStateListener;
    /**
     * Created once in loadData. It is the playback target while a Cast session is connected, and
     * it converts MediaItems through the tag set in initPlayer.
     */
    private CastPlayer castPlayer;
    /**
     * Created empty in initCommonElements. initPlayer clears it and adds a single item on each HLS
     * start, so it holds at most one item, the one that castPlayer is given.
     */
    private List<MediaItem> mediaItems;
    Toast toastArchive;

    /**
     * Built in loadData and shared with the ExoPlayer. Every audio method reads its current mapped
     * track info and writes overrides through it.
     */
    private DefaultTrackSelector trackSelector;
    private int curentAudioTrack;

    /**
     * Id from the "stat" object of the stream response. updateHostory sends nothing while it is
     * empty.
     */
    String stat_id = "";
    String history_id = "";
    /**
     * Most recent stream URL. A failed parse of a later response keeps the previous value, so the
     * JSON error branches in loadStream can replay it. A ".mpd" substring selects DASH in
     * initPlayer.
     */
    String src = "";
    String img = "";
    /**
     * Main-thread handler for the OSD timers, the progress tick, the delayed seek and
     * restoreConnection. onPause clears all of its callbacks when it tears the player down.
     */
    Handler mHandler = new Handler();
    /**
     * Handler for tracker calls. It is set to null during teardown and recreated on demand in
     * initPlayer and progress.
     */
    Handler tnsHandler = new Handler();
    /**
     * True while the substitute blackout stream is playing. It keeps setBlackout and offBlackout
     * from restarting a stream that is already in place.
     */
    boolean isPlayingBlackout = false;
    /**
     * Played seconds since the last initPlayer call. progress compares it against 120, 300 and
     * 600.
     */
    private int metricsCountdown = 0;
    /**
     * Cleared in onPause. The next loadStream then starts the player with the current src without
     * asking the server. Once the flag is set, later loadStream calls fetch a fresh URL, and
     * initPlayer only loads the cast player when it is set.
     */
    boolean onCreateFired = false;
    /**
     * Whether the last requested stream is the live edge. The blackout rules in progress apply
     * only when it is false.
     */
    private boolean is_live = true;

    /**
     * The home button finishes the activity, saves watch time and stops local playback. finish
     * only schedules the close, so the lines after it still run.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Log.e("BACK", String.valueOf(item.getItemId()));
        Log.e("BACK", String.valueOf(android.R.id.home));
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                updateHostory();
                if (livePlayer != null) {
                    livePlayer.setPlayWhenReady(false);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Saves history and sends a "back" metric on every pause. The full teardown is skipped in
     * picture-in-picture, where playback must continue in the small window.
     */
    @Override
    protected void onPause() {
        updateHostory();
        Metrics.sendEvent(this, "back", 0);
        Log.e("ACTIVITY", "liveplayer onPause");
        onCreateFired = false;
        if (!is_in_pip) {
            if (tnsHandler != null) {
                tnsHandler.removeCallbacksAndMessages(null);
            }
            tnsHandler = null;

            if (livePlayer != null) {
                livePlayer.setPlayWhenReady(false);
                livePlayer.release();
                livePlayer = null;
            }

            isPlayingBlackout = false;
            if (getIntent().getStringExtra("caller") != null) {
                if (getIntent().getStringExtra("caller").equals("program")) {
                    Garbage.returnedFromPlayer = true;
                }
            }

            toastArchive.cancel();
            // Keeps the playhead so that loadData can clamp it against timestamp and duration when
            // the player is rebuilt.
            timestamp = User.current_timestamp;
            mHandler.removeCallbacksAndMessages(null);
        }

        // After picture-in-picture has been left, on API 24 and up, any app task whose base intent
        // has the launcher category is moved to the front.
        if (!is_in_pip && was_in_pip) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
                for (ActivityManager.AppTask task : manager.getAppTasks()) {
                    Intent baseIntent = task.getTaskInfo().baseIntent;
                    Set<String> categories = baseIntent.getCategories();
                    if (categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) {
                        task.moveToFront();
                        super.onPause();
                    }
                }

            }
        }
        super.onPause();
    }

    /**
     * PATCHes the seconds watched so far to the stat record. It only does so when the stream
     * response gave a stat id and an episode is selected.
     */
    public void updateHostory() {
        Api24htv api = Api24htv.getInstance(this);
        JSONObject postData = new JSONObject();
        Log.e("STATID", stat_id);
        if (!stat_id.equals("") && current_episode != null) {
        // Writes the playhead into the intent's "timestamp" extra, which checkAndRefreshIntent
        // reads back.
        getIntent().putExtra("timestamp", User.current_timestamp);
        try {
            postData.put("duration", time_watched);
            Log.e("HISTORY", postData.toString());
            api.patchUserStat(stat_id, postData, new APICallback() {
                @Override
                public void callback(Object data, Object error) {
                    Log.e("SUCCESS", data.toString());
                }
            }, new APICallback() {
                @Override
                public void callback(Object data, Object error) {
                    if (data != null) {
                        Log.e("ERROR", data.toString());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }}
    }

    /**
     * Finds the episode under User.current_timestamp and refreshes the titles and image. The first
     * pass matches an epg_days episode whose start is strictly before the playhead and whose end
     * is at or after it: for start 1000 and duration 600, playhead 1000 does not match and 1600
     * does. When nothing matches, current_episode keeps its previous value.
     */
    void refreshCurrent() {
        Log.e("TITLEBUG", "refresh current");
        Log.e("TITLEBUG", "epg_days.size() = " + String.valueOf(epg_days.size()));
        Log.e("TITLEBUG", "User.current_timestamp = " + String.valueOf(User.current_timestamp));
        boolean is_found = false;
        for (int i = 0; i < epg_days.size(); i++) {
            for (int j = 0; j < epg_days.get(i).episodes.size(); j++) {
                if (epg_days.get(i).episodes.get(j).timestamp < User.current_timestamp && epg_days.get(i).episodes.get(j).timestamp + epg_days.get(i).episodes.get(j).duration >= User.current_timestamp) {
                    current_episode = epg_days.get(i).episodes.get(j);
                    if (isFullScreen) {
                        mTitleTextView.setText(formEpisodeTitle());
                        titleFullscreen.setText(formEpisodeTitle());
                    } else {
                        mTitleTextView.setText(channel.name);
                    }
                    is_found = true;
                    if (mediaItems.size() > 0) {
                        if (mediaItems.get(0) != null) {
                            MediaMetadata mediaMetadata = new MediaMetadata.Builder()
                                    .setTitle(current_episode.episode_title)
                                    .build();
                            mediaItems.get(0).buildUpon().setMediaMetadata(mediaMetadata);
                        }
                    }
                    break;
                }
            }
            if (is_found) break;
        }
        adapter.notifyDataSetChanged();
        // The fallback runs only while no episode has ever been selected. Here entry i covers the
        // interval from its start, exclusive, to the next entry's start, inclusive, so the last
        // entry can never match.
        if (current_episode == null) {
            for (int i = 0; i < schedules_episodes_list.size(); i++) {
                if (i < schedules_episodes_list.size() - 1) {
                    if (schedules_episodes_list.get(i).timestamp < User.current_timestamp && schedules_episodes_list.get(i + 1).timestamp >= User.current_timestamp) {
                        current_episode = schedules_episodes_list.get(i);
                        Log.e("TITLEBUG", "2");
                        if (isFullScreen) {
                            mTitleTextView.setText(formEpisodeTitle());
                            titleFullscreen.setText(formEpisodeTitle());
                        } else {
                            mTitleTextView.setText(channel.name);
                        }
                        if (mediaItems.size() > 0) {
                            if (mediaItems.get(0) != null) {
                                MediaMetadata mediaMetadata = new MediaMetadata.Builder()
                                        .setTitle(current_episode.episode_title)
                                        .build();
                                mediaItems.get(0).buildUpon().setMediaMetadata(mediaMetadata);
                            }
                        }
                        return;
                    }
                }
            }
        }

        // The isDestroyed check keeps Glide from loading into an activity that has already been
        // destroyed, which it rejects.
        if (current_episode != null) if (!isDestroyed()) Glide.with(this).asBitmap().load(current_episode.imageUrl).into(current_program_image);
    }
    /**
     * Same two-pass search as refreshCurrent() but against a given timestamp. It neither touches
     * the cast metadata nor checks isDestroyed.
     */
    void refreshCurrent(int timestamp) {
        boolean is_found = false;
        for (int i = 0; i < epg_days.size(); i++) {
            for (int j = 0; j < epg_days.get(i).episodes.size(); j++) {
                if (epg_days.get(i).episodes.get(j).timestamp < timestamp && epg_days.get(i).episodes.get(j).timestamp + epg_days.get(i).episodes.get(j).duration >= timestamp) {
                    current_episode = epg_days.get(i).episodes.get(j);
                    Log.e("TITLEBUG", "3");
                    if (isFullScreen) {
                        mTitleTextView.setText(formEpisodeTitle());
                        titleFullscreen.setText(formEpisodeTitle());
                    } else {
                        mTitleTextView.setText(channel.name);
                    }
                    is_found = true;
                    break;
                }
            }
            if (is_found) break;
        }

        adapter.notifyDataSetChanged();
        if (current_episode == null) {
            for (int i = 0; i < schedules_episodes_list.size(); i++) {
                if (i < schedules_episodes_list.size() - 1) {
                    if (schedules_episodes_list.get(i).timestamp < timestamp && schedules_episodes_list.get(i + 1).timestamp >= timestamp) {
                        current_episode = schedules_episodes_list.get(i);
                        Log.e("TITLEBUG", "4");
                        if (isFullScreen) {
                            mTitleTextView.setText(formEpisodeTitle());
                            titleFullscreen.setText(formEpisodeTitle());
                        } else {
                            mTitleTextView.setText(channel.name);
                        }
                        return;
                    }
                }
            }
        }

        if (current_episode != null) Glide.with(this).asBitmap().load(current_episode.imageUrl).into(current_program_image);
    }

    /**
     * Swaps in the configured blackout clip once per blackout span. Further ticks inside the span
     * see the flag and do nothing.
     */
    public void setBlackout() {
        if (!isPlayingBlackout) {
            isPlayingBlackout = true;
            initPlayer(PlatformConfiguration.catchupBlackoutMattressUrl);
        }
    }

    /**
     * Requests the real stream again. loadStream is asynchronous, so the flag is cleared before
     * the new URL actually plays.
     */
    public void offBlackout() {
        if (isPlayingBlackout) {
            loadStream();
            isPlayingBlackout = false;
        }
    }

    void rebuildDescription() {
        rebuildProgress();
    }


    /**
     * Posted with a delay by the tap listeners so that a following double tap can cancel them.
     */
    Runnable showOSDRunnable = new Runnable() {
        @Override
        public void run() {
            showOSD();
        }
    };
    Runnable hideOSDRunnable = new Runnable() {
        @Override
        public void run() {
            hideOSD();
        }
    };
    /**
     * Commits an accumulated double-tap seek. The listeners repost it 500 ms after each double
     * tap, so a burst of taps ends in a single stream reload at the final position.
     */
    Runnable setNewCurrentPositionRunnable = new Runnable() {
        @Override
        public void run() {
            deltaSeconds = 0;
            catchLeftText.setText("");
            catchRightText.setText("");
            setNewCurrentPosition(User.current_timestamp);
        }
    };

    /**
     * Shows the toolbar that fits the current mode along with the clock, strip, description, play
     * button and thumb, then restarts the auto-hide timer.
     */
    public void showOSD() {
        if (!isFullScreen) {
            toolbar.setVisibility(View.VISIBLE);
            fullscreenToolbar.setVisibility(View.GONE);
        } else {
            fullscreenToolbar.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);
        }
        current_time.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.description_layout).setVisibility(View.VISIBLE);
        playpause.setVisibility(View.VISIBLE);
        findViewById(R.id.thumb).setVisibility(View.VISIBLE);
        startTimer();
    }

    public void hideOSD() {
        if (!isFullScreen) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        fullscreenToolbar.setVisibility(View.GONE);
        // Cancels any pending auto-hide so that a stale timer cannot fire later.
        mHandler.removeCallbacks(osdTimer);
        current_time.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        findViewById(R.id.description_layout).setVisibility(View.GONE);
        playpause.setVisibility(View.GONE);
        findViewById(R.id.thumb).setVisibility(View.GONE);
    }

    Runnable osdTimer;
    /**
     * Restarts the progress tick at once and arms an 8-second auto-hide. progress reposts itself
     * every second, so removing it before posting keeps a single chain running; two chains would
     * advance the playhead twice per second.
     */
    void startTimer() {
        mHandler.removeCallbacks(osdTimer);
        mHandler.removeCallbacks(progress);
        mHandler.post(progress);
        osdTimer = new Runnable() {
            @Override
            public void run() {
                hideOSD();
            }
        };
        mHandler.postDelayed(osdTimer, 8000);
    }

    /**
     * Result code 1 from a launched activity, such as the profile screen from toProfile, is passed
     * on and closes this player too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Toggles the channel's favourite state on the server. User.isInFav returns "" when the
     * channel is not a favourite, and otherwise a value that removeFromFavorites takes. In both
     * cases the channel list is reloaded and favourites rebuilt before the star icons change.
     */
    public void addToFav() {
        try {
            if (User.isInFav(User.getChannel(id)).equals("")) {
                try {
                    User.addChannelToFavorites(id, LivePlayer24htvActivity.this, new APICallback() {
                        @Override
                        public void callback(Object data, Object error) {
                            User.loadChannels(LivePlayer24htvActivity.this, new APICallback() {
                                @Override
                                public void callback(Object data, Object error) {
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
            } else {
                User.removeFromFavorites(User.isInFav(User.getChannel(id)), LivePlayer24htvActivity.this, new APICallback() {
                    @Override
                    public void callback(Object data, Object error) {
                        User.loadChannels(LivePlayer24htvActivity.this, new APICallback() {
                            @Override
                            public void callback(Object data, Object error) {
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

    @Override
    public void showDialog(ArrayList<Packet> result_packets, String channelName, int channel_id) {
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
        dialog_channel_name.setText(getString(R.string.channel) + " \"" + channelName + "\" " + getString(R.string.in_following_packets, ""));
        PacketListAdapter adapter = new PacketListAdapter(this, R.layout.packet_list_item, result_packets);
        dialogButtonlayout.removeAllViews();
        Log.e("CHANNELCOUNT", String.valueOf(adapter.getCount()));
        for (int i = 0; i < Math.min(adapter.getCount(), 3); i++) {
            View item = adapter.getView(i, null, dialogButtonlayout);
            Log.e("CHANNELCOUNT", String.valueOf(i));
            dialogButtonlayout.addView(item);
        }
        dialogButtonlayout.invalidate();
        Log.e("CHANNELCOUNT", String.valueOf(dialogButtonlayout.getChildCount()));
        dialogPayMe.show();
    }

    /**
     * Setting the playhead to 0 makes loadStream take its live branch, because the archive branch
     * requires a non-zero timestamp.
     */
    public void hideDialog() {
        dialogPayMe.cancel();
        User.current_timestamp = 0;
        loadStream();
    }

    /**
     * Opens the main activity with page -1 and waits for a result. onActivityResult closes this
     * player when that result is 1.
     */
    public void toProfile() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("page", -1);
        startActivityForResult(intent, 0);
    }

    /**
     * Media keys act only while a player exists. Pause acts only if something is playing, locally
     * or on a connected cast device. Play always refetches the stream at the current playhead.
     * Play/pause toggles between the two. Before any pause a tracker call is posted. The event is
     * always passed on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("key down", String.valueOf(keyCode) + ", back code = " + String.valueOf(KeyEvent.KEYCODE_BACK));
        if (livePlayer != null) {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (livePlayer.getPlayWhenReady() || (castContext != null && castContext.getCastState() == CastState.CONNECTED && castPlayer.getPlayWhenReady())) {
                    if (tnsHandler != null) {
                        tnsHandler.post(tnsRequestSingle);
                    }
                    livePlayer.setPlayWhenReady(false);
                    if (castContext != null && castContext.getCastState() == CastState.CONNECTED) {
                        castPlayer.setPlayWhenReady(false);
                    }
                    playpause.setImageDrawable(getResources().getDrawable(R.drawable.play));
                }
                startTimer();
            }
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                loadStream();
                playpause.setImageDrawable(getResources().getDrawable(R.drawable.play_pause));
                startTimer();
            }
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (livePlayer.getPlayWhenReady() || (castContext != null && castContext.getCastState() == CastState.CONNECTED && castPlayer.getPlayWhenReady())) {
                    if (tnsHandler != null) {
                        tnsHandler.post(tnsRequestSingle);
                    }
                    livePlayer.setPlayWhenReady(false);
                    if (castContext != null && castContext.getCastState() == CastState.CONNECTED) {
                        castPlayer.setPlayWhenReady(false);
                    }
                    playpause.setImageDrawable(getResources().getDrawable(R.drawable.play));
                } else {
                    loadStream();
                    playpause.setImageDrawable(getResources().getDrawable(R.drawable.play_pause));
                }
                startTimer();
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                livePlayer.setPlayWhenReady(false);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showParentalDialog(UserProfile userProfile) {

    }

    @Override
    public void showParentalDialog(Channel channel) {

    }

    @Override
    public void showParentalDialog(int channel_id) {

    }

    @Override
    public void showParentalDialog(Program.Episode episode) {

    }

    @Override
    public void showParentalDialog(Video.Episode episode) {

    }

    /**
     * First day of the latest loadCurrentDay response. It defines the episode strip and the range
     * outside which a seek loads another day.
     */
    private ChannelScheduleDay current_day;

    @Override
    public void loadCurrentDay(DayOfSchedule dayOfSchedule) {
        progressBar.setVisibility(View.VISIBLE);
        Api24htv.getInstance(this).getChannelScheduleTimestamp(id, dayOfSchedule.timestamp, dayOfSchedule.timestamp + 86400, new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                Log.e("SUCCESS", data.toString());
                try {
                    JSONArray jsonArray = new JSONArray(data.toString());
                    String date = "";
                    epg_days.clear();
                    // A new day is added each time "date" differs from the previous element, so
                    // dates A, A, B, B give two days. Days split apart by another date would be
                    // added twice.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (!date.equals(jsonArray.getJSONObject(i).getString("date"))) {
                            date = jsonArray.getJSONObject(i).getString("date");
                            epg_days.add(new ChannelScheduleDay(date, jsonArray));
                        }
                    }
                    schedules_episodes_list.clear();
                    // Archive cutoff in epoch seconds. With archived_days 7, episodes starting
                    // before now minus 604800 are left out. Channels without an archive keep the
                    // last 86400 seconds.
                    int timestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                    for (int i = 0; i < epg_days.size(); i++) {
                        ChannelScheduleDay day = epg_days.get(i);
                        // Always the first parsed day. If the response is empty, current_day keeps
                        // its previous value.
                        current_day = epg_days.get(0);
                        for (int j = 0; j < day.episodes.size(); j++) {
                            if (channel.archived_days > 0) {
                                if (day.episodes.get(j).timestamp >= timestamp - channel.archived_days * 24 * 3600) {
                                    schedules_episodes_list.add(day.episodes.get(j));
                                }
                            } else {
                                if (day.episodes.get(j).timestamp >= timestamp - 86400) {
                                    schedules_episodes_list.add(day.episodes.get(j));
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    epgLayout.invalidate();
                    refreshCurrent();
                    buildProgress();
                    rebuildDescription();
                    // Scrolls the list 200 ms after the data change has been announced to the
                    // adapter.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("SCROLLTOCURRENT", "loadCurrentDay");
                            scrollToCurrent();
                        }
                    }, 200);
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object error) {
            }
        });
    }

    @Override
    public void loadDay(DayOfSchedule dayOfSchedule) {
        progressBar.setVisibility(View.VISIBLE);
        Api24htv.getInstance(this).getChannelScheduleTimestamp(id, dayOfSchedule.timestamp, dayOfSchedule.timestamp + 86400, new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                Log.e("SUCCESS", data.toString());
                try {
                    JSONArray jsonArray = new JSONArray(data.toString());
                    String date = "";
                    epg_days.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (!date.equals(jsonArray.getJSONObject(i).getString("date"))) {
                            date = jsonArray.getJSONObject(i).getString("date");
                            epg_days.add(new ChannelScheduleDay(date, jsonArray));
                        }
                    }
                    schedules_episodes_list.clear();
                    int timestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                    for (int i = 0; i < epg_days.size(); i++) {
                        ChannelScheduleDay day = epg_days.get(i);
                        for (int j = 0; j < day.episodes.size(); j++) {
                            if (channel.archived_days > 0) {
                                if (day.episodes.get(j).timestamp >= timestamp - channel.archived_days * 24 * 3600) {
                                    schedules_episodes_list.add(day.episodes.get(j));
                                }
                            } else {
                                if (day.episodes.get(j).timestamp >= timestamp - 86400) {
                                    schedules_episodes_list.add(day.episodes.get(j));
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    epgLayout.invalidate();
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void loadWholeSchedule(int from) {
        int timestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        Api24htv.getInstance(this).getChannelScheduleTimestamp(id, timestamp - channel.archived_days * 24 * 3600, timestamp + 86400, new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                Log.e("SUCCESS", data.toString());
                try {
                    new JSONArray(data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object error) {

            }
        });
    }

    @Override
    public void clickOnCurrent(DayOfSchedule current) {
        loadDay(current);
    }

    /**
     * Selects the list row three above the episode under the playhead so that the current row
     * appears with context above it, clamped at 0: index 5 gives row 2 and index 1 gives row 0. If
     * several rows match, the last one posted wins.
     */
    void scrollToCurrent() {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < epgLayout.getAdapter().getCount(); i++) {
            ChannelScheduleDay.Episode episode = (ChannelScheduleDay.Episode) epgLayout.getAdapter().getItem(i);
            if ((episode.timestamp < User.current_timestamp) && ((episode.timestamp + episode.duration) >= User.current_timestamp)) {
                current_episode = episode;
                int finalI = i;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        epgLayout.setSelection(finalI-3 >= 0 ? finalI-3 : 0);
                    }
                });
            }
        }
        if (current_episode != null) Glide.with(this).asBitmap().load(current_episode.imageUrl).into(current_program_image);
    }

    /**
     * Adds up getLeft along the parent chain until it reaches the root view, which gives the x
     * offset inside the root. A view at 10 inside a parent at 100 gives 110.
     */
    int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    /**
     * Handles taps on the still-frame overlay. Returning true from onDown is what lets
     * GestureDetector receive the rest of the gesture.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (progressContainer.getVisibility() == View.VISIBLE) {
                if (livePlayer != null) {
                    // Flips the User.is_playing flag to the opposite of the current state, where
                    // playing means the local player wants to play or a connected cast player
                    // does. Only the flag and the keep-screen-on flag change here; the player
                    // itself is not paused or started.
                    if (!livePlayer.getPlayWhenReady() && !(castContext != null && castContext.getCastState() == CastState.CONNECTED && castPlayer.getPlayWhenReady())) {
                        User.is_playing = true;
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        User.is_playing = false;
                    }
                }
                shouldAutoplay = User.is_playing;
                current_frame.setImageDrawable(null);
                current_frame.setBackground(null);
                Log.e("SINGLETAP", "center hideosd");
                hideOSD();
            } else {
                current_frame.setImageDrawable(null);
                current_frame.setBackground(null);
                Log.e("SINGLETAP", "center showosd");
                showOSD();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.e("Double Tap", "Tapped at: (" + e.getX() + "," + e.getY() + ")");
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }
    /**
     * Left zone. A single tap toggles the controls after the double-tap timeout plus 100 ms, and a
     * double tap jumps back 10 seconds.
     */
    public class LeftGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (progressContainer.getVisibility() == View.VISIBLE) {
                if (livePlayer != null) {
                    if (!livePlayer.getPlayWhenReady() && !(castContext != null && castContext.getCastState() == CastState.CONNECTED && castPlayer.getPlayWhenReady())) {
                        User.is_playing = true;
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        User.is_playing = false;
                    }
                }
                shouldAutoplay = User.is_playing;
                current_frame.setImageDrawable(null);
                current_frame.setBackground(null);
                Log.e("SINGLETAP", "left showosd");
                mHandler.removeCallbacks(showOSDRunnable);
                mHandler.removeCallbacks(hideOSDRunnable);
                // Delaying the hide or show lets onDoubleTap remove it when the tap turns out to
                // be the first half of a double tap.
                mHandler.postDelayed(hideOSDRunnable, ViewConfiguration.getDoubleTapTimeout() + 100);
            } else {
                current_frame.setImageDrawable(null);
                current_frame.setBackground(null);
                Log.e("SINGLETAP", "left showosd");
                mHandler.removeCallbacks(showOSDRunnable);
                mHandler.removeCallbacks(hideOSDRunnable);
                mHandler.postDelayed(showOSDRunnable, ViewConfiguration.getDoubleTapTimeout() + 100);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Each double tap adds another -10. Three quick double taps show "-30", move the
            // preview playhead back 30 s, and end in one reload 500 ms after the last tap.
            deltaSeconds -= 10;
            catchLeftText.setText(String.valueOf(deltaSeconds) + " " + getResources().getString(R.string.seconds_short));
            // Moves the playhead and pauses without fetching a stream. The delayed
            // setNewCurrentPositionRunnable does the real seek.
            setNewCurrentPositionFake(User.current_timestamp - 10);
            Log.e("DOUBLETAP", "left hideosd");
            mHandler.removeCallbacks(showOSDRunnable);
            mHandler.removeCallbacks(hideOSDRunnable);
            if (progressContainer.getVisibility() == View.VISIBLE) startTimer();
            mHandler.removeCallbacks(setNewCurrentPositionRunnable);
            mHandler.postDelayed(setNewCurrentPositionRunnable, 500);
            catchLeft.clearAnimation();
            catchLeft.setAlpha(0);
            // The overlay fades in over 250 ms, and its end listener fades it out over another 250
            // ms.
            catchLeft.animate().alpha(1).setDuration(250).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    catchLeft.animate().alpha(0).setDuration(250);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            float density = getResources().getDisplayMetrics().density;
            catchLeftArrow.clearAnimation();
            catchLeftArrow.setTranslationX(0);
            // Slides the arrow 24 dp to the left over 500 ms, converted to pixels with the display
            // density.
            catchLeftArrow.animate().translationX(-24 * density).setDuration(500);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }
    /**
     * Mirror of the left zone: a double tap jumps forward 10 seconds. setNewCurrentPositionFake
     * clamps the jump to the present, so at the live edge it cannot go ahead of now.
     */
    public class RightGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (progressContainer.getVisibility() == View.VISIBLE) {
                if (livePlayer != null) {
                    if (!livePlayer.getPlayWhenReady() && !(castContext != null && castContext.getCastState() == CastState.CONNECTED && castPlayer.getPlayWhenReady())) {
                        User.is_playing = true;
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        User.is_playing = false;
                    }
                }
                shouldAutoplay = User.is_playing;
                current_frame.setImageDrawable(null);
                current_frame.setBackground(null);
                mHandler.removeCallbacks(showOSDRunnable);
                mHandler.removeCallbacks(hideOSDRunnable);
                mHandler.postDelayed(hideOSDRunnable, ViewConfiguration.getDoubleTapTimeout() + 100);
            } else {
                current_frame.setImageDrawable(null);
                current_frame.setBackground(null);
                mHandler.removeCallbacks(showOSDRunnable);
                mHandler.removeCallbacks(hideOSDRunnable);
                mHandler.postDelayed(showOSDRunnable, ViewConfiguration.getDoubleTapTimeout() + 100);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            deltaSeconds += 10;
            catchRightText.setText("+" + String.valueOf(deltaSeconds) + " " + getResources().getString(R.string.seconds_short));
            setNewCurrentPositionFake(User.current_timestamp + 10);
            mHandler.removeCallbacks(showOSDRunnable);
            mHandler.removeCallbacks(hideOSDRunnable);
            if (progressContainer.getVisibility() == View.VISIBLE) startTimer();
            mHandler.removeCallbacks(setNewCurrentPositionRunnable);
            mHandler.postDelayed(setNewCurrentPositionRunnable, 500);
            catchRight.clearAnimation();
            catchRight.setAlpha(0);
            catchRight.animate().alpha(1).setDuration(250).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    catchRight.animate().alpha(0).setDuration(250);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            float density = getResources().getDisplayMetrics().density;
            catchRightArrow.clearAnimation();
            catchRightArrow.setTranslationX(0);
            catchRightArrow.animate().translationX(20 * density).setDuration(500);
            return true;        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }
    /**
     * Centre zone. A single tap toggles the controls after the same delay as the side zones, and a
     * double tap toggles the video scale.
     */
    public class CenterGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (progressContainer.getVisibility() == View.VISIBLE) {
                Log.e("SINGLETAP", "center hideosd");
                mHandler.removeCallbacks(showOSDRunnable);
                mHandler.removeCallbacks(hideOSDRunnable);
                mHandler.postDelayed(hideOSDRunnable, ViewConfiguration.getDoubleTapTimeout() + 100);
            } else {
                Log.e("SINGLETAP", "center showosd");
                mHandler.removeCallbacks(showOSDRunnable);
                mHandler.removeCallbacks(hideOSDRunnable);
                mHandler.postDelayed(showOSDRunnable, ViewConfiguration.getDoubleTapTimeout() + 100);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            mHandler.removeCallbacks(showOSDRunnable);
            mHandler.removeCallbacks(hideOSDRunnable);
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(size);
            float width = size.x;
            float height = size.y;
            float channel_width = 16;
            float channel_height = 9;
            // channel.ar is split on ":" into width and height, so "4:3" gives 4 and 3. An empty
            // value falls back to 16:9.
            if (!LivePlayer24htvActivity.this.channel.ar.equals("")) {
                channel_width = Float.parseFloat(LivePlayer24htvActivity.this.channel.ar.split(":")[0]);
                channel_height = Float.parseFloat(LivePlayer24htvActivity.this.channel.ar.split(":")[1]);
            }
            float new_width = 0, new_height = 0;
            // Computes the size that covers the whole screen at the channel's ratio. On a
            // 2400×1080 screen at 16:9, 1080 × 1.78 = 1920 is less than 2400, so the result is
            // 2400×1350, overflowing vertically. On a screen too narrow for that, the height is
            // kept and the width overflows.
            new_width = height*(channel_width/channel_height);
            if (new_width<width) {
                new_width = width;
                new_height = width / (channel_width/channel_height);
            } else {
                new_width = height*(channel_width/channel_height);
                new_height = height;
            }
            // Switches from MATCH_PARENT to the computed cover size (fit icon, type 1), or back
            // (fill icon, type 0).
            if (isWide) {
                RelativeLayout.LayoutParams playerlayoutParams = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
                FrameLayout.LayoutParams playerViewLayoutParams = (FrameLayout.LayoutParams) livePlayerView.getLayoutParams();
                playerlayoutParams.width = (int) new_width;
                playerlayoutParams.height = (int) new_height;
                playerViewLayoutParams.width = (int) new_width;
                playerViewLayoutParams.height = (int) new_height;
                surfaceContainer.setLayoutParams(playerlayoutParams);
                livePlayerView.setLayoutParams(playerViewLayoutParams);
                playerScale.setImageDrawable(getResources().getDrawable(R.drawable.tb_icon_fit));
                LivePlayer24htvActivity.this.currentPlayerScaleType = 1;
                isWide = false;
            } else {
                RelativeLayout.LayoutParams playerlayoutParams = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
                FrameLayout.LayoutParams playerViewLayoutParams = (FrameLayout.LayoutParams) livePlayerView.getLayoutParams();
                playerlayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                playerlayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                playerViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                playerViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                surfaceContainer.setLayoutParams(playerlayoutParams);
                livePlayerView.setLayoutParams(playerViewLayoutParams);
                playerScale.setImageDrawable(getResources().getDrawable(R.drawable.tb_icon_fill));
                LivePlayer24htvActivity.this.currentPlayerScaleType = 0;
                isWide = true;
            }
            // Stores the scale type per channel id in the profile preference, so the choice is
            // kept for this channel.
            try {
                User.currentProfileChannelScreenScalingPreference.put(String.valueOf(channel.id), currentPlayerScaleType);
                User.saveCurrentProfileChannelScreenScalingPreference(LivePlayer24htvActivity.this);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    /**
     * Plays a URL, the blackout clip in the shown calls, looping through a progressive source
     * built with the shared bandwidth meter. It does nothing when no player exists.
     */
    public void initPlayer(String url) {
        new Handler();
        DataSource.Factory mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ru.ag.a24htv"), BANDWIDTH_METER);

        MediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(
                        new MediaItem.Builder()
                                .setUri(Uri.parse(url))
                                .setMimeType("application/x-mpegURL")
                                .build());

        if (livePlayer != null) {
            livePlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
            livePlayer.setMediaSource(mediaSource);
            livePlayer.prepare();
            livePlayer.setPlayWhenReady(true);
            livePlayer.play();
        }

    }
    int currentPlayerScaleType = 0;

    /**
     * Loads src into the players. Each call sends a start playback event and resets
     * metricsCountdown, so the 2-, 5- and 10-minute events are counted from this start.
     */
    public void initPlayer() {
        Metrics.sendPlaybackEvent(this, channel.id, 0, current_episode != null ? current_episode.episode_id : 0, current_episode != null ? current_episode.program_id : 0, User.current_timestamp, 1);
        metricsCountdown = 0;
        new Handler();
        HttpDataSource.Factory mediaDataSourceFactory = new DefaultHttpDataSource.Factory();
        MediaSource mediaSource = null;
        Log.e("PLAYER", "INIT");
        // A case-insensitive ".mpd" anywhere in the URL selects DASH, which plays only locally.
        // Any other URL is treated as HLS and also prepared for Cast.
        if (src.toLowerCase().contains(".mpd")) {
            mediaSource = new DashMediaSource.Factory(mediaDataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(src)));
            livePlayer.setPlayWhenReady(true);
            if (tnsHandler==null) tnsHandler = new Handler();
            tnsHandler.removeCallbacksAndMessages(null);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            livePlayer.setMediaSource(mediaSource);
            livePlayer.prepare();
            livePlayer.play();
            Log.e("PLAYER", "MPD PLAY");
        }
        else {
            HlsPlaylistParser hlsPlaylistParser = new HlsPlaylistParser();
            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(mediaDataSourceFactory)
                    .setAllowChunklessPreparation(false)
                    .setCompositeSequenceableLoaderFactory(new DefaultCompositeSequenceableLoaderFactory());
            factory.setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory());
            mediaSource = factory.createMediaSource(MediaItem.fromUri(Uri.parse(src)));

            com.google.android.gms.cast.MediaMetadata movieMetadata = new com.google.android.gms.cast.MediaMetadata(com.google.android.gms.cast.MediaMetadata.MEDIA_TYPE_MOVIE);
            if (current_episode != null) {
                movieMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE, current_episode.episode_title);
            }
            // The Cast description of the same HLS URL, with the episode title when one is known.
            // It becomes the tag of castMediaItem, which the converter in loadData returns as is.
            MediaInfo mediaInfo = new MediaInfo.Builder(src)
                    .setContentUrl(src)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("application/x-mpegURL")
                    .setMetadata(movieMetadata)
                    .build();
            com.google.android.exoplayer2.MediaMetadata mediaMetadata = new com.google.android.exoplayer2.MediaMetadata.Builder().build();
            if (current_episode != null) {
                mediaMetadata = new com.google.android.exoplayer2.MediaMetadata.Builder()
                        .setTitle(current_episode.episode_title)
                        .build();
            }
            MediaQueueItem mediaItem = new MediaQueueItem.Builder(mediaInfo).build();

            MediaItem castMediaItem = new MediaItem.Builder()
                    .setUri(src)
                    .setMimeType("application/x-mpegURL")
                    .setTag(mediaItem)
                    .build();
            mediaItems.clear();
            mediaItems.add(castMediaItem);

            // The cast player is loaded only when a session is connected and onCreateFired is set.
            // Otherwise the flag is set here, so the next HLS start does load it.
            if (castPlayer != null && castContext.getCastState() == CastState.CONNECTED) {
                if (onCreateFired) {
                    // The cast player starts at the default position of the stream, which is
                    // already requested at the chosen offset.
                    castPlayer.setMediaItems(mediaItems, 0, C.TIME_UNSET);
                    castPlayer.prepare();
                    castPlayer.setPlayWhenReady(true);
                    castPlayer.play();
                } else {
                    onCreateFired = true;
                }
            }

            if (livePlayer!=null) {
                Log.e("PLAYER", "HLS PLAYER NOT NULL");
                livePlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
                // While casting, the local player is prepared but paused. The check below still
                // starts it when the cast player is not set to play.
                if (castContext!=null && castContext.getCastState() == CastState.CONNECTED) {
                    livePlayer.setPlayWhenReady(false);
                } else {
                    livePlayer.setPlayWhenReady(true);
                }
                if (tnsHandler == null) tnsHandler = new Handler();
                tnsHandler.removeCallbacksAndMessages(null);

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Log.e("PLAYER", "BEFORE SETMEDIASOURCE");
                livePlayer.setMediaSource(mediaSource);
                Log.e("PLAYER", "BEFORE PREPARE");
                livePlayer.prepare();
                Log.e("PLAYER", "HLS PLAY");
                if (castContext == null || castContext.getCastState() != CastState.CONNECTED || !castPlayer.getPlayWhenReady()) {
                    livePlayer.play();
                }
            }
            // Replaces an unset or negative playhead with the current time, so the clock starts
            // from now after the first HLS start.
            if (User.current_timestamp<=0) User.current_timestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        }

        // For playhead 100000, startTime is 56800 and endTime 143200.
        startTime = User.current_timestamp- 43200;
        endTime = User.current_timestamp+ 43200;

        Log.e("VIDEO PLAYER", src);
    }

    /**
     * Applies the audio track saved for this channel. The first audio format whose label and
     * language both equal the saved ones is selected through setAudioTrack. checkNotNull throws if
     * the track selector has not mapped any tracks yet.
     */
    private void setPrefferedAudio() throws JSONException {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());
        if (User.currentProfileChannelLanguagePreference.has(String.valueOf(channel.id)) && !User.currentProfileChannelLanguagePreference.isNull(String.valueOf(channel.id))) {
            JSONObject currentChannel = User.currentProfileChannelLanguagePreference.getJSONObject(String.valueOf(channel.id));
            Log.e("AUDIOPREF", "currentChannel = " + currentChannel.toString());
            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                boolean rendererIsAudio = mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO;
                if (rendererIsAudio) {
                    for (int groupIndex = 0; groupIndex < mappedTrackInfo.getTrackGroups(rendererIndex).length; groupIndex++) {
                        TrackGroup trackGroup = mappedTrackInfo.getTrackGroups(rendererIndex).get(groupIndex);
                        for (int formatIndex = 0; formatIndex < trackGroup.length; formatIndex++) {
                            Format format = trackGroup.getFormat(formatIndex);
                            // A saved preference matches only if both label and language equal
                            // exactly; a null label or language on the format does not match.
                            if (currentChannel.getString("label").equals(format.label) && currentChannel.getString("language").equals(format.language)) {
                                setAudioTrack(groupIndex, formatIndex);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * One-time setup of views, listeners, cast hooks and the lists that loadData, loadCurrentDay
     * and refreshCurrent later fill or read. It also resets the watch counter and starts the
     * progress tick through startTimer.
     */
    void initCommonElements() {
        time_watched = 0;

        startTimer();

        // Fills shared month and day-word strings from resources for date formatting elsewhere.
        Garbage.months = getResources().getStringArray(R.array.months);
        Garbage.months_short = getResources().getStringArray(R.array.months_short);
        Garbage.today = getResources().getString(R.string.today);
        Garbage.tomorrow = getResources().getString(R.string.tomorrow);
        Garbage.yesterday = getResources().getString(R.string.yesterday);

        // The picture-in-picture button is shown on API 26 and up. switchToPiP itself checks for
        // API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById(R.id.toPiP).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.toPiP).setVisibility(View.GONE);
        }
        mediaItems = new ArrayList<>();
        // Any exception during Cast setup leaves castContext unset and falls back to the local
        // video view.
        try {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButtonFullscreen);
            castContext = CastContext.getSharedInstance(this);
            castStateListener = new CastStateListener() {
                @Override
                public void onCastStateChanged(int state) {
                    // The route buttons are hidden only when no devices are available. Connecting
                    // moves playback to Cast. Disconnecting returns to the local view and
                    // refetches the stream, provided castPlayer reports a session available.
                    if (state == CastState.NO_DEVICES_AVAILABLE) {
                        mediaRouteButton.setVisibility(View.GONE);
                        mediaRouteButtonFullscreen.setVisibility(View.GONE);
                    } else {
                        mediaRouteButton.setVisibility(View.VISIBLE);
                        mediaRouteButtonFullscreen.setVisibility(View.VISIBLE);
                    }

                    if (state == CastState.CONNECTED) {
                        Log.e("CASTSTATE", "connected, switch to cast");
                        switchToCast();
                    }
                    if (state == CastState.NOT_CONNECTED) {
                        if (castPlayer != null) {
                            if (castPlayer.isCastSessionAvailable()) {
                                Log.e("CASTSTATE", "not connected, switch back to player");
                                switchToPlayer();
                                loadStream();
                            }
                        }
                    }
                }
            };
            castContext.addCastStateListener(castStateListener);

        } catch (Exception ex) {
            Log.e("CASTSTATE", "context exception");
            switchToPlayer();
            ex.printStackTrace();
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = LivePlayer24htvActivity.this.getWindow();

            //noinspection RestrictedApi
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.MainBack));
            window.setNavigationBarColor(getResources().getColor(R.color.MainBack));
        }

        // Picks the starting view from the current cast state.
        if (castContext!=null && castContext.getCastState()==CastState.CONNECTED) {
            Log.e("CASTSTATE", "is connected");
            switchToCast();
        } else {
            Log.e("CASTSTATE", "is not connected");
            switchToPlayer();
        }

        int currentapiVersion = Build.VERSION.SDK_INT;
        if (toolbar != null) {
            setActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            Log.e("TOOLBAR", "setDisplayHomeAsUpEnabled(true);");
            toolbar.bringToFront();
            // Back navigation does the same as the home menu item: finish, save history, stop
            // local playback.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    updateHostory();
                    if (livePlayer != null) {
                        livePlayer.setPlayWhenReady(false);
                    }
                }
            });
        }
        getActionBar().setDisplayUseLogoEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        Log.e("TOOLBAR", "other shite");
        customToolbar.setVisibility(View.VISIBLE);

        toastArchive = Toast.makeText(this, getString(R.string.archive_disabled), Toast.LENGTH_LONG);

        mSearchWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        gestureDetector = new GestureDetector(this, new GestureListener());
        leftGestureDetector = new GestureDetector(this, new LeftGestureListener());
        rightGestureDetector = new GestureDetector(this, new RightGestureListener());
        centerGestureDetecor = new GestureDetector(this, new CenterGestureListener());

        getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        Log.e("UICHANGE", "CALLBACK");
                    }
                });

        epg_days = new ArrayList<>();
        episodes_list = new ArrayList<>();
        schedules_episodes_list = new ArrayList<>();
        days = new ArrayList<>();
        // Schedule row taps seek into the archive. Without an archive the player resumes and a
        // toast is shown. Without subscriptions the buy dialog opens with no packets.
        epgLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (LivePlayer24htvActivity.this.channel.archived_days == 0) {
                    if (livePlayer != null) {
                        livePlayer.setPlayWhenReady(true);
                    }
                    toastArchive.show();
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "program");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(LivePlayer24htvActivity.this.id));
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(LivePlayer24htvActivity.this);
                Application24htv.sendGAEvent(firebaseAnalytics, bundle, "select_content");
                if (User.subscriptions.size() != 0) {
                    ChannelScheduleDay.Episode episode = LivePlayer24htvActivity.this.schedules_episodes_list.get(position);
                    int currentTimestamp = (int) (Calendar.getInstance().getTimeInMillis()/1000);
                    // Only episodes that started in the past and inside the archive window are
                    // playable. With archived_days 3, a start must lie within the 259200 seconds
                    // before now. real_timestamp is used as the seek target when it is non-zero.
                    if (currentTimestamp > episode.timestamp && episode.timestamp > currentTimestamp - channel.archived_days*24*3600) {
                        User.current_timestamp = episode.real_timestamp != 0 ? episode.real_timestamp : episode.timestamp;
                        loadStream();
                        // If the new playhead falls outside the 24 hours after the loaded day's
                        // first episode, the day holding it is loaded.
                        if (current_day != null) {
                            if (User.current_timestamp < current_day.episodes.get(0).timestamp || User.current_timestamp > current_day.episodes.get(0).timestamp + 86400) {
                                loadCurrentDay(days.get(daysAdapter.findCurrentPosition(User.current_timestamp)));
                            }
                        }
                        Application24htv.sendGAEvent(firebaseAnalytics, bundle, "Play");
                    }
                } else {
                    LivePlayer24htvActivity.this.showDialog(new ArrayList<Packet>(), LivePlayer24htvActivity.this.getString(R.string.archive), channel.id);
                }
            }
        });

        // The built-in controls are disabled. Play/pause, the strip and the gestures replace them.
        livePlayerView.setUseController(false);

        current_frame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return LivePlayer24htvActivity.this.gestureDetector.onTouchEvent(event);
            }
        });

        playpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (livePlayer != null) {
                    // Playing counts as the local player wanting to play or a connected cast
                    // player doing so. In that case the button pauses both; otherwise it refetches
                    // the stream at the playhead.
                    if (livePlayer.getPlayWhenReady() || (castContext != null && castContext.getCastState() == CastState.CONNECTED && castPlayer.getPlayWhenReady())) {
                        if (tnsHandler != null) {
                            tnsHandler.post(tnsRequestSingle);
                        }
                        livePlayer.setPlayWhenReady(false);
                        if (castContext != null && castContext.getCastState() == CastState.CONNECTED) {
                            castPlayer.setPlayWhenReady(false);
                        }
                        playpause.setImageDrawable(getResources().getDrawable(R.drawable.play));
                    } else {
                        loadStream();
                        playpause.setImageDrawable(getResources().getDrawable(R.drawable.play_pause));
                    }
                    startTimer();
                }
            }
        });

        soundSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });
        catchCenter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return LivePlayer24htvActivity.this.centerGestureDetecor.onTouchEvent(event);
            }
        });
        catchLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return LivePlayer24htvActivity.this.leftGestureDetector.onTouchEvent(event);
            }
        });
        catchRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return LivePlayer24htvActivity.this.rightGestureDetector.onTouchEvent(event);
            }
        });
        // Same cover-size calculation and toggle as a centre double tap, but from the scale
        // button.
        playerScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Point size = new Point();
                getWindowManager().getDefaultDisplay().getRealSize(size);
                float width = size.x;
                float height = size.y;
                float channel_width = 16;
                float channel_height = 9;
                if (!LivePlayer24htvActivity.this.channel.ar.equals("")) {
                    channel_width = Float.parseFloat(LivePlayer24htvActivity.this.channel.ar.split(":")[0]);
                    channel_height = Float.parseFloat(LivePlayer24htvActivity.this.channel.ar.split(":")[1]);
                }
                float new_width = 0, new_height = 0;
                    new_width = height*(channel_width/channel_height);
                    if (new_width<width) {
                        new_width = width;
                        new_height = width / (channel_width/channel_height);
                    } else {
                        new_width = height*(channel_width/channel_height);
                        new_height = height;
                    }
                if (isWide) {
                    RelativeLayout.LayoutParams playerlayoutParams = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
                    FrameLayout.LayoutParams playerViewLayoutParams = (FrameLayout.LayoutParams) livePlayerView.getLayoutParams();
                    playerlayoutParams.width = (int) new_width;
                    playerlayoutParams.height = (int) new_height;
                    playerViewLayoutParams.width = (int) new_width;
                    playerViewLayoutParams.height = (int) new_height;
                    surfaceContainer.setLayoutParams(playerlayoutParams);
                    livePlayerView.setLayoutParams(playerViewLayoutParams);
                    playerScale.setImageDrawable(getResources().getDrawable(R.drawable.tb_icon_fit));
                    LivePlayer24htvActivity.this.currentPlayerScaleType = 1;
                    isWide = false;
                } else {
                    RelativeLayout.LayoutParams playerlayoutParams = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
                    FrameLayout.LayoutParams playerViewLayoutParams = (FrameLayout.LayoutParams) livePlayerView.getLayoutParams();
                    playerlayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    playerlayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    playerViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    playerViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    surfaceContainer.setLayoutParams(playerlayoutParams);
                    livePlayerView.setLayoutParams(playerViewLayoutParams);
                    playerScale.setImageDrawable(getResources().getDrawable(R.drawable.tb_icon_fill));
                    LivePlayer24htvActivity.this.currentPlayerScaleType = 0;
                    isWide = true;
                }
                try {
                    User.currentProfileChannelScreenScalingPreference.put(String.valueOf(channel.id), currentPlayerScaleType);
                    User.saveCurrentProfileChannelScreenScalingPreference(LivePlayer24htvActivity.this);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        });
        // Loads the profile's scaling preferences if they have not been loaded yet.
        if (User.currentProfileChannelScreenScalingPreference == null) {
            User.setUpUserProfileSSP(this);
        }
    }

    /**
     * Repeating variant: while playing, it makes one call per tracker and reschedules itself every
     * 30 seconds for as long as the channel has trackers.
     */
    Runnable tnsRequest = new Runnable() {
        @Override
        public void run() {
            if (channel.trackers.size() > 0) {
                Api24htv api24htv = Api24htv.getInstance(LivePlayer24htvActivity.this);
                if (livePlayer.getPlayWhenReady() || (castContext != null && castContext.getCastState() == CastState.CONNECTED && castPlayer.getPlayWhenReady())) {
                    for (int i = 0; i < channel.trackers.size(); i++) {
                        Tracker tracker = channel.trackers.get(i);
                        Calendar calendar = Calendar.getInstance();
                        int local_t_sec = (int) (calendar.getTimeInMillis() / 1000);
                        long local_offset = calendar.getTimeZone().getRawOffset()/1000;
                        calendar.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                        long moscow_offset = calendar.getTimeZone().getRawOffset()/1000;
                        api24htv.tnsCall(tracker.CatID, tracker.VcID, tracker.VcVersion, String.valueOf(User.current_timestamp), String.valueOf(local_t_sec), "1", tracker.Account, tracker.Tmsec, new APICallback() {
                            @Override
                            public void callback(Object data, Object error) {
                            }
                        }, new APICallback() {
                            @Override
                            public void callback(Object data, Object error) {
                                Log.e("TNSERROR", data.toString());
                            }
                        });
                    }
                }
                tnsHandler.postDelayed(tnsRequest, 30000);
            }
        }
    };


    /**
     * One call per channel tracker, sent only for live playback, since loadStream sets sendsTns to
     * false for archive requests. It passes the playhead and the local epoch seconds.
     */
    Runnable tnsRequestSingle = new Runnable() {
        @Override
        public void run() {
            if (channel.trackers.size() > 0 && sendsTns) {
                Api24htv api24htv = Api24htv.getInstance(LivePlayer24htvActivity.this);
                for (int i = 0; i < channel.trackers.size(); i++) {
                    Tracker tracker = channel.trackers.get(i);
                    Calendar calendar = Calendar.getInstance();
                    int local_t_sec = (int) (calendar.getTimeInMillis() / 1000);
                    long local_offset = calendar.getTimeZone().getRawOffset()/1000;
                    calendar.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                    long moscow_offset = calendar.getTimeZone().getRawOffset()/1000;
                    api24htv.tnsCall(tracker.CatID, tracker.VcID, tracker.VcVersion, String.valueOf(User.current_timestamp), String.valueOf(local_t_sec), "1", tracker.Account, tracker.Tmsec, new APICallback() {
                        @Override
                        public void callback(Object data, Object error) {
                            Log.e("TNSSUCCESS", data.toString());
                        }
                    }, new APICallback() {
                        @Override
                        public void callback(Object data, Object error) {
                            Log.e("TNSERROR", data.toString());
                        }
                    });
                }
            }
        }
    };

    /**
     * Fetches a stream URL for the playhead and starts it through initPlayer. A playhead of 0, or
     * one within 5 seconds of now, counts as live. Anything older asks for the archive starting 10
     * seconds before the playhead, floored at 0.
     */
    public void loadStream() {
        Log.e("playerbug", "loadStream");
        Api24htv api = Api24htv.getInstance(this);
        Calendar calendar = Calendar.getInstance();
        // Without an archive, the clock label shows a notice instead of a time.
        if (channel.archived_days == 0) current_time.setText(getString(R.string.archive_disabled));
        int currentTimestamp = (int) (calendar.getTimeInMillis() / 1000);

        // The first call after onCreateFired is cleared makes no request and plays whatever src
        // already holds.
        if (!onCreateFired) {
            Log.e("playerbug", "onCreateFired = false");
            onCreateFired = true;
            initPlayer();
        } else {
            Log.e("playerbug", "if (onCreateFired)");
            // With now at 1000000, playhead 999990 is more than 5 s behind and requests 999980
            // from the archive, while playhead 999997 takes the live branch.
            if ((User.current_timestamp < (currentTimestamp - 5)) && User.current_timestamp != 0) {
                sendsTns = false;
                is_live = false;
                api.getChannelStream(id, User.current_timestamp - 10 >= 0 ? User.current_timestamp - 10 : 0, new APICallback() {
                    @Override
                    public void callback(Object data, Object error) {
                        // The player may have been released while the request was in flight, for
                        // example by onPause.
                        if (livePlayer == null) return;
                        // True only when the requested start was clamped to 0, that is when the
                        // playhead was 10 or less.
                        is_live = (User.current_timestamp - 10 >= 0 ? User.current_timestamp - 10 : 0) == 0;
                        try {
                            JSONObject content = new JSONObject(data.toString());
                            src = content.getString("hls");
                            // The "hls_mbr" URL, when present and non-null, replaces the "hls"
                            // one.
                            if (content.has("hls_mbr") && !content.isNull("hls_mbr")) src = content.getString("hls_mbr");
                            Log.e("SCROLL", "stream: " + src);
                            img = content.getString("img");
                            screen_url = img;
                            if (!content.isNull("history")) {
                                history_id = content.getJSONObject("history").getString("id");
                                seconds = content.getJSONObject("history").getInt("seconds");
                            }
                            if (!content.isNull("stat")) {
                                stat_id = content.getJSONObject("stat").getString("id");
                            }
                            Log.e("TRACKERS", String.valueOf(content));
                            // Tracker definitions in the response replace the channel's trackers.
                            if (content.has("trackers") && !content.isNull("trackers")) channel.setTrackers(content);
                            Log.e("HISTORY ID", String.valueOf(history_id));
                            initPlayer();
                        } catch (JSONException e) {
                            // On a parse error, the previous src is replayed if there is one. A
                            // first-ever failure plays nothing.
                            if (!src.equals("")) {
                                initPlayer();
                            }
                            e.printStackTrace();
                        }
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object data, Object error) {
                        Toast.makeText(LivePlayer24htvActivity.this, R.string.server_not_found_message, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                sendsTns = true;
                is_live = true;
                api.getChannelStream(id, 0, new APICallback() {
                    @Override
                    public void callback(Object data, Object error) {
                        if (livePlayer == null) return;
                        is_live = true;
                        try {
                            JSONObject content = new JSONObject(data.toString());
                            src = content.getString("hls");
                            if (content.has("hls_mbr") && !content.isNull("hls_mbr")) src = content.getString("hls_mbr");
                            // In the live branch a missing or null "img" keeps the previous image
                            // instead of throwing.
                            if (content.has("img") && !content.isNull("img")) img = content.getString("img");
                            screen_url = img;
                            if (!content.isNull("history")) {
                                history_id = content.getJSONObject("history").getString("id");
                                seconds = content.getJSONObject("history").getInt("seconds");
                            }
                            if (!content.isNull("stat")) {
                                stat_id = content.getJSONObject("stat").getString("id");
                            }
                            if (content.has("trackers") && !content.isNull("trackers")) channel.setTrackers(content);
                            Log.e("HISTORY ID", String.valueOf(history_id));
                            initPlayer();
                        } catch (JSONException e) {
                            if (!src.equals("")) {
                                initPlayer();
                            }
                            e.printStackTrace();
                        }
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object data, Object error) {
                        Toast.makeText(LivePlayer24htvActivity.this, R.string.server_not_found_message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * True for live requests and false for archive requests. It gates tnsRequestSingle.
     */
    boolean sendsTns = true;
    /**
     * Start of the requested programme from the intent, or the playhead saved at pause or stop.
     * Together with duration it bounds the playhead in loadData.
     */
    int timestamp;


    public LivePlayer24htvActivity() {
    }

    /**
     * Builds the track selector, the cast player, the buffer policy and the ExoPlayer with its
     * listeners. It then clamps the playhead, loads or refreshes the schedule and requests the
     * stream.
     */
    void loadData() {
        if (BANDWIDTH_METER == null) BANDWIDTH_METER = new DefaultBandwidthMeter.Builder(this).build();
        trackSelector = new DefaultTrackSelector(this);
        // Allows adaptive switching across audio and video formats that differ in mime type,
        // channel count, sample rate or decoder support, and non-seamless video switches, so that
        // streams with mixed renditions can still adapt.
        trackSelector.setParameters(
                trackSelector
                        .buildUponParameters()
                        .setAllowMultipleAdaptiveSelections(true)
                        .setAllowAudioMixedMimeTypeAdaptiveness(true)
                        .setAllowAudioMixedChannelCountAdaptiveness(true)
                        .setAllowAudioMixedDecoderSupportAdaptiveness(true)
                        .setAllowAudioMixedSampleRateAdaptiveness(true)
                        .setAllowVideoMixedDecoderSupportAdaptiveness(true)
                        .setAllowVideoNonSeamlessAdaptiveness(true)
                        .setAllowVideoMixedMimeTypeAdaptiveness(true)
                        .build());
        trackSelector.init(new TrackSelector.InvalidationListener() {
            @Override
            public void onTrackSelectionsInvalidated() {
                Log.e("TRACKSELECTOR", "fired");
            }
        }, BANDWIDTH_METER);

        try {
            // Built only once per activity instance, so listeners are not added twice when
            // loadData runs again.
            if (castPlayer == null) {
                castPlayer = new CastPlayer(castContext, new MediaItemConverter() {
                    @Override
                    public MediaQueueItem toMediaQueueItem(MediaItem mediaItem) {
                        // Relies on every item handed to castPlayer carrying a MediaQueueItem tag,
                        // as the items built in initPlayer do.
                        return (MediaQueueItem) mediaItem.localConfiguration.tag;
                    }

                    @Override
                    public MediaItem toMediaItem(MediaQueueItem mediaQueueItem) {
                        // Wraps the receiver's item back into a MediaItem with its content URL and
                        // keeps the queue item as the tag, so converting it again gives the same
                        // queue item.
                        return new MediaItem.Builder()
                                .setUri(mediaQueueItem.getMedia().getContentUrl())
                                .setTag(mediaQueueItem)
                                .build();
                    }
                });
                castPlayer.addListener(new Player.Listener() {
                    @Override
                    public void onTimelineChanged(@NonNull Timeline timeline, int reason) {
                        Log.e("CASTPLAYER", "onTimelineChanged");
                        Player.Listener.super.onTimelineChanged(timeline, reason);
                    }

                    @Override
                    public void onPlaybackStateChanged(@Player.State int state) {
                        Log.e("CASTPLAYER", "onPlaybackStateChanged");
                        Log.e("CASTPLAYER", "state = " + String.valueOf(state));
                        Player.Listener.super.onPlaybackStateChanged(state);
                    }

                    @Override
                    public void onPlayerError(@NonNull PlaybackException error) {
                        Log.e("CASTPLAYER", "onPlayerError");
                        Log.e("CASTPLAYER", "error: " + error.getMessage());
                        Player.Listener.super.onPlayerError(error);
                    }

                    @Override
                    public void onPlayerErrorChanged(@Nullable PlaybackException error) {
                        Log.e("CASTPLAYER", "onPlayerErrorChanged");
                        Log.e("CASTPLAYER", "error: " + (error != null ? error.getMessage() : null));
                        Player.Listener.super.onPlayerErrorChanged(error);
                    }
                });
                castPlayer.setSessionAvailabilityListener(new SessionAvailabilityListener() {
                    @Override
                    public void onCastSessionAvailable() {
                        Log.e("CASTPLAYER", "session available");
                        // mediaItems holds an entry only once initPlayer filled it on the HLS
                        // path; otherwise nothing is cast.
                        if (mediaItems.isEmpty()) return;
                        Log.e("CASTPLAYER", "mediaItems[0] = " + mediaItems.get(0).toString());
                        castPlayer.setMediaItems(mediaItems);
                        // playWhenReady is set before prepare so that the cast item starts once it
                        // is ready.
                        castPlayer.setPlayWhenReady(true);
                        castPlayer.prepare();
                        Log.e("CASTPLAYER", "Prepare");
                        Log.e("CASTPLAYER", "count = " + String.valueOf(castPlayer.getMediaItemCount()));
                        Log.e("CASTPLAYER", "getContentPosition = " + String.valueOf(castPlayer.getContentPosition()));
                        castPlayer.play();
                        Log.e("CASTPLAYER", "Play");
                        Log.e("CASTPLAYER", "count = " + String.valueOf(castPlayer.getMediaItemCount()));
                        Log.e("CASTPLAYER", "getContentPosition = " + String.valueOf(castPlayer.getContentPosition()));
                        Log.e("CASTPLAYER", "getCurrentMediaItemIndex = " + String.valueOf(castPlayer.getCurrentMediaItemIndex()));
                        Log.e("CASTPLAYER", "getCurrentMediaItem = " + String.valueOf(castPlayer.getCurrentMediaItem()));
                        Log.e("CASTPLAYER", "getCurrentPosition = " + String.valueOf(castPlayer.getCurrentPosition()));
                    }

                    @Override
                    public void onCastSessionUnavailable() {
                        Log.e("CAST", "session unavailable");
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CAST", "exception");
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("CAST", "throwable");
        }

        // Applies the buffer constants. The start threshold is used both for the first start and
        // for the restart after a rebuffer.
        DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
        builder.setBufferDurationsMs(loadControlMinBufferMs, loadControlMaxBufferMs, loadControlStartBufferMs, loadControlStartBufferMs);
        DefaultLoadControl loadControl = builder .build();
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory()
                .setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS)
                .setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);
        // The ExoPlayer shares the track selector and the bandwidth meter, so the audio methods
        // and the language dialog act on this player's selections.
        livePlayer = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(this, extractorsFactory))
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setBandwidthMeter(BANDWIDTH_METER)
                .build();
        livePlayer.addAnalyticsListener(new EventLogger(trackSelector));

        livePlayer.addListener(new Player.Listener() {
            @Override
            public void onTimelineChanged(@NonNull Timeline timeline, int reason) {
                Object currentManifest = livePlayer.getCurrentManifest();
                // DASH streams deliver a different manifest type
                if (currentManifest instanceof HlsManifest) {
                    HlsManifest hlsManifest = (HlsManifest) currentManifest;
                    if (hlsManifest.mediaPlaylist != null) {
                        for (int i = 0; i < hlsManifest.mediaPlaylist.tags.size(); i++) {
                        }
                    }

                    if (hlsManifest.multivariantPlaylist != null) {
                        for (int i = 0; i < hlsManifest.multivariantPlaylist.tags.size(); i++) {
                        }
                    }
                }
            }

            @Override
            public void onPlaybackStateChanged(@Player.State int state) {
                // The loading indicator is shown in the buffering state only.
                if (state == Player.STATE_BUFFERING) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                // Once ready and set to play, the button shows pause, the still frame is cleared
                // 500 ms later, and the sound button is shown only when several audio tracks
                // exist.
                if ((state == Player.STATE_READY) && livePlayer.getPlayWhenReady()) {
                    playpause.setImageDrawable(getResources().getDrawable(R.drawable.play_pause));
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            current_frame.setImageDrawable(null);
                            current_frame.setBackground(null);
                        }
                    }, 500);
                    checkAudioTracksCount();
                }
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Each time playback starts, a per-channel saved audio choice is applied if there
                // is one, or else the priority language list. Reloads therefore keep the chosen
                // language.
                if (isPlaying) {
                    try {
                        if (User.currentProfileChannelLanguagePreference != null && User.currentProfileChannelLanguagePreference.has(String.valueOf(channel.id)) && !User.currentProfileChannelLanguagePreference.isNull(String.valueOf(channel.id))) {
                            setPrefferedAudio();
                        } else {
                            setPriorityAudio();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onRenderedFirstFrame() {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Log.e("PLAYERERROR", "PLAYERLISTENER + " + error.getMessage());
                // A failed network connection starts restoreConnection, which polls every second
                // until the device is online and then reloads.
                if (error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED) {
                    mHandler.post(restoreConnection);
                } else if (error.getMessage().contains("BehindLiveWindowException")) {
                    livePlayer.prepare();
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(LivePlayer24htvActivity.this);
                    String dialogMessage = String.valueOf(error.getMessage());
                    // A failure whose cause mentions the software HEVC decoder shows a dialog
                    // whose only button closes the player.
                    if (error.getCause().getMessage() != null && error.getCause().getMessage().contains("hevcswvdec")) {
                        alertDialog
                                .setTitle(getResources().getString(R.string.error))
                                .setMessage(getString(R.string.vod_player_hevc_error))
                                .setCancelable(false)
                                .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        finish();
                                    }
                                });
                        alertDialog.create().show();
                        return;
                    }
                    dialogMessage = dialogMessage + error.getMessage();

                    alertDialog
                            .setTitle(getString(R.string.video_playback_error))
                            .setMessage(dialogMessage)
                            .setCancelable(false)
                            .setNegativeButton(getString(R.string.close),new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    finish();
                                    dialog.cancel();
                                }
                            })
                            .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                                // Retry sets the player to play and runs onResume again. Close
                                // finishes the activity.
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                    livePlayer.setPlayWhenReady(true);
                                    onResume();
                                }
                            });
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }
            }

            @Override
            public void onTracksChanged(Tracks tracks) {

            }
        });
        livePlayerView.setPlayer(livePlayer);


        // Channel id -1 means no channel was given, so the activity closes without playing.
        if (id == -1) {
            finish();
        } else {
            hideOSD();
            shouldAutoplay = User.is_playing;
            // With timestamp 5000 and duration 1800, playhead 4000 becomes 5000, 7000 (after 6800)
            // becomes 5000, and 6000 is kept.
            if (timestamp > 0 && duration > 0 && User.current_timestamp < timestamp) {
                User.current_timestamp = timestamp;
            } else if ((User.current_timestamp > timestamp + duration) && timestamp > 0 && duration > 0) {
                User.current_timestamp = timestamp;
            }
            Api24htv.getInstance(this);
            int currentTimestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
            // Channels without an archive always start at the live edge.
            if (channel.archived_days == 0) {
                User.current_timestamp = currentTimestamp;
            }
            // With no schedule yet, the day holding the playhead is fetched asynchronously.
            // Otherwise the current episode and strip are refreshed at once.
            if (schedules_episodes_list == null || schedules_episodes_list.size() == 0) {
                Log.e("SCROLLTOCURRENT", "loadCurrentDay in loadData");
                loadCurrentDay(days.get(daysAdapter.findCurrentPosition(User.current_timestamp)));
            } else {
                refreshCurrent();
                buildProgress();
                rebuildDescription();
            }
            loadStream();
        }
    }

    /**
     * Rebuilds the strip's item views from current_day. A padding entry of 10000 seconds, titled
     * with the date, is placed at both ends, so the child index of episodes_array matches the
     * dayEpisodes index that rebuildProgress relies on.
     */
    void buildProgress() {
        float density = getResources().getDisplayMetrics().density;
        ArrayList<ChannelScheduleDay.Episode> dayEpisodes = new ArrayList<>();
        if (current_day != null) {
            for (int i = 0; i < current_day.episodes.size(); i++) {
                dayEpisodes.add(current_day.episodes.get(i));
                int duration = current_day.episodes.get(i).duration;
            }
            ChannelScheduleDay.Episode emptyEpisode = current_day.generateEmpty();
            emptyEpisode.program_title = current_day.date;
            emptyEpisode.duration = 10000;
            dayEpisodes.add(0, emptyEpisode);
            dayEpisodes.add(emptyEpisode);
        }
        gridadapter = new ScheduleEpisodeArrayAdapter(this, R.layout.episode_array_item, dayEpisodes);
        episodes_array.removeAllViews();
        for (int i = 0; i < gridadapter.getCount(); i++) {
            View item = gridadapter.getView(i, null, episodes_array);
            // The current episode is highlighted and has no filled bar. Other episodes get borders
            // and a bar showing how much of them has already aired.
            if (current_episode != null && dayEpisodes.get(i).id == current_episode.id) {
                item.findViewById(R.id.episodeContainer).setBackgroundColor(getResources().getColor(R.color.SemiTransparentWhite));
                View buffered = item.findViewById(R.id.buffered);
                RelativeLayout.LayoutParams bufferedParams = (RelativeLayout.LayoutParams) buffered.getLayoutParams();
                bufferedParams.width = 0;
                buffered.setLayoutParams(bufferedParams);
            } else {
                if (current_episode != null && dayEpisodes.get(i).id != current_episode.id) {
                    item.findViewById(R.id.episodeContainer).setBackgroundDrawable(getResources().getDrawable(R.drawable.episodes_grid_borders));
                }
                View buffered = item.findViewById(R.id.buffered);
                RelativeLayout.LayoutParams bufferedParams = (RelativeLayout.LayoutParams) buffered.getLayoutParams();
                int currentTimestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                // Episodes that have ended get a full bar, and others get a width derived from
                // elapsed time. A negative width, or a channel without archive, gives an empty
                // bar.
                bufferedParams.width = dayEpisodes.get(i).timestamp + dayEpisodes.get(i).duration < currentTimestamp ? ViewGroup.LayoutParams.MATCH_PARENT
                        : (int) ((currentTimestamp - dayEpisodes.get(i).timestamp) / 3600 * 480 * density);
                if (bufferedParams.width < 0 || channel.archived_days == 0) {
                    bufferedParams.width = 0;
                }
                buffered.setLayoutParams(bufferedParams);
            }
            episodes_array.addView(item);
        }
        if (dayEpisodes.size() > 0) {
            int current_timestamp = User.current_timestamp;
            int firstTimestamp = dayEpisodes.get(0).timestamp;
        }
    }

    /**
     * Updates the existing strip in place, without inflating views, and scrolls it to the
     * playhead. It rebuilds the same padded list as buildProgress so that child i and
     * dayEpisodes[i] refer to the same episode, and returns early if the strip has never been
     * built.
     */
    void rebuildProgress() {
        float density = getResources().getDisplayMetrics().density;
        ArrayList<ChannelScheduleDay.Episode> dayEpisodes = new ArrayList<>();
        if (current_day != null) {
            for (int i = 0; i < current_day.episodes.size(); i++) {
                dayEpisodes.add(current_day.episodes.get(i));
                int duration = current_day.episodes.get(i).duration;
            }
            ChannelScheduleDay.Episode emptyEpisode = current_day.generateEmpty();
            emptyEpisode.program_title = current_day.date;
            emptyEpisode.duration = 10000;
            dayEpisodes.add(0, emptyEpisode);
            dayEpisodes.add(emptyEpisode);
        }
        if (gridadapter == null) {
            return;
        }
        View currentView = null;
        for (int i = 0; i < episodes_array.getChildCount(); i++) {
            View item = episodes_array.getChildAt(i);
            if (current_episode != null && dayEpisodes.get(i).id == current_episode.id) {
                item.findViewById(R.id.episodeContainer).setBackgroundColor(getResources().getColor(R.color.SemiTransparentWhite));
                View buffered = item.findViewById(R.id.buffered);
                RelativeLayout.LayoutParams bufferedParams = (RelativeLayout.LayoutParams) buffered.getLayoutParams();
                bufferedParams.width = 0;
                buffered.setLayoutParams(bufferedParams);
                buffered.invalidate();
                if (i != 0) {
                    episodes_array.getChildCount();
                }
                // Start and end labels as zero-padded 24-hour times, so 9:05 becomes "09:05".
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(current_episode.timestamp * 1000L);
                startTimeView.setText((calendar.get(Calendar.HOUR_OF_DAY) > 9 ? "" : "0") + String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))
                        + ":" + (calendar.get(Calendar.MINUTE) > 9 ? "" : "0") + String.valueOf(calendar.get(Calendar.MINUTE)));
                calendar.setTimeInMillis((current_episode.timestamp + current_episode.duration) * 1000L);
                endTimeView.setText((calendar.get(Calendar.HOUR_OF_DAY) > 9 ? "" : "0") + String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))
                        + ":" + (calendar.get(Calendar.MINUTE) > 9 ? "" : "0") + String.valueOf(calendar.get(Calendar.MINUTE)));
                RelativeLayout.LayoutParams startTimeParams = (RelativeLayout.LayoutParams) startTimeView.getLayoutParams();
                // The start label ends where the item starts. The end label sits at item left plus
                // duration × 480 × density / 3600, where one hour is 480 dp: 1800 s at density 2
                // gives 480 px.
                startTimeParams.setMargins(getRelativeLeft(item) - startTimeView.getWidth(), 0, 0, 0);
                startTimeView.setLayoutParams(startTimeParams);
                RelativeLayout.LayoutParams endTimeParams = (RelativeLayout.LayoutParams) endTimeView.getLayoutParams();
                endTimeParams.setMargins((int) (getRelativeLeft(item) + current_episode.duration * 480 * density / 3600.0F), 0, 0, 0);
                endTimeView.setLayoutParams(endTimeParams);
                startTimeView.bringToFront();
                endTimeView.bringToFront();
                adapter.notifyDataSetChanged();
                currentView = item;
            } else {
                if (current_episode != null && dayEpisodes.get(i).id != current_episode.id) {
                    item.findViewById(R.id.episodeContainer).setBackgroundDrawable(getResources().getDrawable(R.drawable.episodes_grid_borders));
                }
                View buffered = item.findViewById(R.id.buffered);
                RelativeLayout.LayoutParams bufferedParams = (RelativeLayout.LayoutParams) buffered.getLayoutParams();
                int currentTimestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                // Episodes that have ended are filled when the channel has an archive. Running
                // ones are filled to 480 dp per elapsed hour, so 30 minutes at density 2 gives 480
                // px. Future episodes keep their width.
                if (dayEpisodes.get(i).timestamp + dayEpisodes.get(i).duration < currentTimestamp) {
                    if (channel.archived_days > 0) {
                        bufferedParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else {
                        bufferedParams.width = 0;
                    }
                    buffered.setLayoutParams(bufferedParams);
                    buffered.invalidate();
                } else if (dayEpisodes.get(i).timestamp < currentTimestamp) {
                    if (channel.archived_days > 0) {
                        bufferedParams.width = currentTimestamp - dayEpisodes.get(i).timestamp >= 0
                                ? (int) (480.0F * density * (currentTimestamp - dayEpisodes.get(i).timestamp) / 3600.0F) : 0;
                    } else {
                        bufferedParams.width = 0;
                    }
                    buffered.setLayoutParams(bufferedParams);
                    buffered.invalidate();
                    buffered.bringToFront();
                }
            }
            item.invalidate();
            epgLayout.invalidate();
        }
        episodes_array.invalidate();
        // Scrolls so that the playhead within the current item lines up with the thumb: 900 s into
        // the episode at density 3 adds 360 px. This is skipped while a finger is on the strip.
        if (dayEpisodes.size() > 0 && currentView != null && !finger_on) {
            int relativeLeft = getRelativeLeft(currentView);
            progressContainer.smoothScrollTo((int) (relativeLeft - thumb_offset
                    + (User.current_timestamp - current_episode.timestamp) * density / 3600.0F * 480.0F), 0);
        }
    }

    /**
     * While casting, the local player is paused and the programme image replaces the video.
     */
    private void switchToCast() {
        if (livePlayer != null) {
            livePlayer.setPlayWhenReady(false);
        }
        livePlayerView.setVisibility(View.GONE);
        current_program_image.setVisibility(View.VISIBLE);
    }

    private void switchToPlayer() {
        livePlayerView.setVisibility(View.VISIBLE);
        current_program_image.setVisibility(View.GONE);
    }

    /**
     * Joins program, series and episode titles with ". ", leaving out an empty series, and adds
     * the age rating in brackets when present, as in "Program. Series. Episode (12+)". It returns
     * "" when no episode is selected.
     */
    public String formEpisodeTitle() {
        if (current_episode != null) {
            String title;
            if (current_episode.episode_series.equals("")) {
                title = current_episode.program_title + ". " + current_episode.episode_title;
            } else {
                title = current_episode.program_title + ". " + current_episode.episode_series + ". " + current_episode.episode_title;
            }
            if (!current_episode.program_age_rating.equals("")) {
                return title + " (" + current_episode.program_age_rating + ")";
            }
            return title;
        }
        return "";
    }

    /**
     * Commits a seek: the playhead is set one second before the position and clamped to the
     * present. It loads another day when the playhead leaves current_day, refetches the stream (or
     * resumes the blackout clip), and restarts the progress tick.
     */
    private void setNewCurrentPosition(int position) {
        User.current_timestamp = position - 1;
        Log.e("SCROLL", String.valueOf(User.current_timestamp));
        int currentTimestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        if (User.current_timestamp > currentTimestamp) {
            User.current_timestamp = currentTimestamp;
        }
        // Before the first episode or after the end of the last one, the day adapter is moved and
        // that day is loaded.
        if (current_day != null && User.current_timestamp < current_day.episodes.get(0).timestamp) {
            daysAdapter.setCurrent(User.current_timestamp);
            loadCurrentDay(days.get(daysAdapter.findCurrentPosition(User.current_timestamp)));
        } else if (current_day != null && User.current_timestamp > current_day.episodes.get(current_day.episodes.size() - 1).timestamp + current_day.episodes.get(current_day.episodes.size() - 1).duration) {
            daysAdapter.setCurrent(User.current_timestamp);
            loadCurrentDay(days.get(daysAdapter.findCurrentPosition(User.current_timestamp)));
        }
        if (!isPlayingBlackout) {
            loadStream();
        } else {
            livePlayer.setPlayWhenReady(true);
        }
        mHandler.removeCallbacks(progress);
        mHandler.post(progress);
    }

    /**
     * Preview for a double tap: the clock stops and the player pauses while the playhead, time
     * label, current episode and strip move. The stream is not refetched here.
     */
    private void setNewCurrentPositionFake(int position) {
        mHandler.removeCallbacks(progress);
        User.current_timestamp = position;
        livePlayer.setPlayWhenReady(false);
        Log.e("SCROLL", String.valueOf(User.current_timestamp));
        int currentTimestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        if (User.current_timestamp > currentTimestamp) {
            User.current_timestamp = currentTimestamp;
        }
        if (current_day != null && User.current_timestamp < current_day.episodes.get(0).timestamp) {
            daysAdapter.setCurrent(User.current_timestamp);
            loadCurrentDay(days.get(daysAdapter.findCurrentPosition(User.current_timestamp)));
        } else if (current_day != null && User.current_timestamp > current_day.episodes.get(current_day.episodes.size() - 1).timestamp + current_day.episodes.get(current_day.episodes.size() - 1).duration) {
            daysAdapter.setCurrent(User.current_timestamp);
            loadCurrentDay(days.get(daysAdapter.findCurrentPosition(User.current_timestamp)));
        }
        if (!scrollOn && channel.archived_days > 0) {
            current_time.setText(Garbage.secondsToTimestr(User.current_timestamp));
        }
        // Leaving the current episode past its end saves history and clears history_id before a
        // new episode is picked. Inside the same episode only the strip is updated.
        if (current_episode != null && (User.current_timestamp < current_episode.timestamp || User.current_timestamp > current_episode.timestamp + current_episode.duration)) {
            if (User.current_timestamp > current_episode.timestamp + current_episode.duration) {
                updateHostory();
                history_id = "";
            }
            refreshCurrent();
            rebuildDescription();
        } else {
            if (current_episode == null) {
                refreshCurrent();
            }
            rebuildProgress();
        }
        livePlayer.setPlayWhenReady(false);
    }

    @OnClick(R.id.toPiP)
    public void switchToPiP() {
        if (livePlayer.getPlayWhenReady() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            hideOSD();
            enterPictureInPictureMode();
            startActivity(
                    new Intent(Intent.ACTION_MAIN)
                            .addCategory(Intent.CATEGORY_HOME)
            );
            is_in_pip = true;
            was_in_pip = true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("ACTIVITY", "onNewIntent");
        setIntent(intent);
    }

    /**
     * The one-second clock, rescheduled on every run. Title and cast button refresh on each tick.
     * The playhead, counters, episode tracking and blackout checks advance only while something is
     * playing and no finger is on the strip.
     */
    Runnable progress = new Runnable() {
        long duration, startDate, current;
        @Override
        public void run() {
            // Puts the favourite star back in view on every tick.
            if (findViewById(R.id.search).getVisibility()!=View.VISIBLE) findViewById(R.id.search).setVisibility(View.VISIBLE);
            if (isFullScreen) {
                mTitleTextView.setText(formEpisodeTitle());
                titleFullscreen.setText(formEpisodeTitle());
            } else {
                mTitleTextView.setText(channel.name);
            }

            if (castContext != null && castContext.getCastState() != CastState.NO_DEVICES_AVAILABLE) {
                mediaRouteButton.setVisibility(View.VISIBLE);
                mediaRouteButtonFullscreen.setVisibility(View.VISIBLE);
            } else {
                mediaRouteButton.setVisibility(View.GONE);
                mediaRouteButtonFullscreen.setVisibility(View.GONE);
            }

            if (livePlayer != null) {
                if (livePlayer.getPlayWhenReady() || (castContext != null && castContext.getCastState() == CastState.CONNECTED && castPlayer.getPlayWhenReady())) {
                    if (!finger_on) {
                        User.current_timestamp++;
                        // Played seconds since initPlayer: the playback events fire once each
                        // at 2, 5 and 10 minutes. countdown, lowered after the tracker check,
                        // fires the tracker at the first tick and again 30 ticks later.
                        metricsCountdown++;
                        switch (metricsCountdown) {
                            case 120:
                                Metrics.sendPlaybackEvent(LivePlayer24htvActivity.this, LivePlayer24htvActivity.this.channel.id, 0, current_episode != null ? current_episode.episode_id : 0, current_episode != null ? current_episode.program_id : 0 , User.current_timestamp, 2);
                                break;
                            case 300:
                                Metrics.sendPlaybackEvent(LivePlayer24htvActivity.this, LivePlayer24htvActivity.this.channel.id, 0, current_episode != null ? current_episode.episode_id : 0, current_episode != null ? current_episode.program_id : 0 , User.current_timestamp, 3);
                                break;
                            case 600:
                                Metrics.sendPlaybackEvent(LivePlayer24htvActivity.this, LivePlayer24htvActivity.this.channel.id, 0, current_episode != null ? current_episode.episode_id : 0, current_episode != null ? current_episode.program_id : 0 , User.current_timestamp, 4);
                                break;
                        }
                        if (countdown == 60 || countdown == 30) {
                            if (tnsHandler==null) tnsHandler = new Handler();
                            if (tnsHandler != null) {
                                tnsHandler.post(tnsRequestSingle);
                            }
                        }
                        countdown--;
                        time_watched++;
                        if (!scrollOn && channel.archived_days > 0)
                            current_time.setText(Garbage.secondsToTimestr(User.current_timestamp));
                        // Leaving the current episode past its end saves history and clears
                        // history_id before the next episode is picked. With no episode yet, the
                        // strip is built from scratch.
                        if (current_episode != null && (User.current_timestamp < current_episode.timestamp || User.current_timestamp > current_episode.timestamp + current_episode.duration)) {
                            if (User.current_timestamp > current_episode.timestamp + current_episode.duration) {
                                updateHostory();
                                history_id = "";
                            }
                            refreshCurrent();
                            rebuildDescription();
                        } else if (current_episode == null) {
                            refreshCurrent();
                            rebuildDescription();
                            buildProgress();
                        } else {
                            rebuildProgress();
                        }
                        // Blackout applies only to archive playback of an episode without
                        // catch-up. Exact real_timestamp and real_duration bounds are used when
                        // present. Otherwise the scheduled bounds are narrowed by the safe area on
                        // both ends: start 1000, duration 3600 and safe area 60 give a blackout
                        // from 1060 to 4540.
                        if (current_episode != null) {
                            if (!current_episode.is_catchup_available && !is_live) {
                                if (current_episode.real_timestamp != 0) {
                                    if (current_episode.real_duration != 0) {
                                        if (User.current_timestamp >= current_episode.real_timestamp && User.current_timestamp <= current_episode.real_timestamp + current_episode.real_duration) {
                                            setBlackout();
                                        } else {
                                            offBlackout();
                                        }
                                    } else {
                                        if (User.current_timestamp >= current_episode.real_timestamp && User.current_timestamp <= current_episode.real_timestamp + current_episode.duration) {
                                            setBlackout();
                                        } else {
                                            offBlackout();
                                        }
                                    }
                                } else {
                                    if (current_episode.real_duration != 0) {
                                        if (User.current_timestamp >= current_episode.timestamp + PlatformConfiguration.catchupBlackoutSafeArea && User.current_timestamp <= current_episode.timestamp + current_episode.real_duration - PlatformConfiguration.catchupBlackoutSafeArea) {
                                            setBlackout();
                                        } else {
                                            offBlackout();
                                        }
                                    } else {
                                        if (User.current_timestamp >= current_episode.timestamp + PlatformConfiguration.catchupBlackoutSafeArea && User.current_timestamp <= current_episode.timestamp + current_episode.duration - PlatformConfiguration.catchupBlackoutSafeArea) {
                                            Log.e("BLACKOUT", "start blackout");
                                            setBlackout();
                                        } else {
                                            offBlackout();
                                        }
                                    }
                                }
                            } else {
                                offBlackout();
                            }
                        } else {
                            offBlackout();
                        }
                        // Every 60 played seconds the watch time is patched to the server.
                        if (countdown == 0) {
                            countdown = 60;
                            updateHostory();
                        }
                    }
                }
            }
            mHandler.postDelayed(progress, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        if (castContext != null && castStateListener != null) {
            castContext.removeCastStateListener(castStateListener);
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("ACTIVITY", "phonechannel onstop");
        if (is_in_pip || livePlayer != null) {
            Log.e("ACTIVITY", "phonechannel onstop is_in_pip");
            if (tnsHandler != null) {
                tnsHandler.removeCallbacksAndMessages(null);
            }
            tnsHandler = null;

            if (livePlayer != null) {
                livePlayer.setPlayWhenReady(false);
                livePlayer.release();
                livePlayer = null;
            }

            isPlayingBlackout = false;
            if (getIntent().getStringExtra("caller") != null) {
                if (getIntent().getStringExtra("caller").equals("program")) {
                    Garbage.returnedFromPlayer = true;
                }
            }

            toastArchive.cancel();
            timestamp = User.current_timestamp;
        }
    }

    /**
     * Compares the intent's extras with the current request and, when they differ, switches to the
     * new channel or start time and drops the current player and schedule so that the next
     * loadData rebuilds them.
     */
    void checkAndRefreshIntent() {
        int channelId = getIntent().getIntExtra("channel_id", -1);
        int timestamp = getIntent().getIntExtra("timestamp", 0);
        // Writing -1 back consumes the timestamp, so a later check with the same intent does not
        // seek to it again.
        getIntent().putExtra("timestamp", -1);
        int duration = getIntent().getIntExtra("duration", -1);
        String channelName = getIntent().getStringExtra("channel_name");
        String channelAr = getIntent().getStringExtra("channel_ar");
        Log.e("ACTIVITY", "checkAndRefreshIntent. id = " + String.valueOf(channelId) + "; this.id = " + String.valueOf(id));
        Log.e("ACTIVITY", "checkAndRefreshIntent. timestamp = " + String.valueOf(timestamp) + "; this.timestamp = " + String.valueOf(this.timestamp));
        Log.e("ACTIVITY", "checkAndRefreshIntent. duration = " + String.valueOf(duration) + "; this.duration = " + String.valueOf(this.duration));
        Log.e("ACTIVITY", "checkAndRefreshIntent. name = " + channelName);
        // A different channel, or a different duration, always counts as a change. A different
        // timestamp counts only when the new one is not -1 and the stored one is not 0.
        if (id != channelId || (this.timestamp != timestamp && timestamp != -1 && this.timestamp != 0) || this.duration != duration) {
            id = channelId;
            this.timestamp = timestamp;
            this.duration = duration;
            // The playhead moves only for a real start time. -1 (already consumed) and 0 keep the
            // current playhead.
            if (timestamp != -1 && timestamp != 0) User.current_timestamp = timestamp;
            channel = User.getChannel(channelId);
            mTitleTextView.setText(channelName);
            // Clearing the list makes loadData fetch the day again. Setting onCreateFired makes
            // the next loadStream fetch a fresh URL.
            schedules_episodes_list.clear();
            onCreateFired = true;
            daysAdapter.setCurrent(User.current_timestamp);
            if (livePlayer != null) {
                livePlayer.release();
                livePlayer = null;
            }
        }
    }

    private void showLoaderConditions() {
        if (livePlayer.getPlaybackState() != Player.STATE_READY) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the sound button only when an audio renderer has more than one track group.
     */
    private void checkAudioTracksCount() {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            boolean rendererIsAudio = mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO;
            if (rendererIsAudio) {
                if (mappedTrackInfo.getTrackGroups(rendererIndex).length <= 1) {
                    soundSettings.setVisibility(View.GONE);
                } else {
                    soundSettings.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Walks the shared language list in order and selects the first audio format whose
     * three-letter ISO code, such as "eng" for "en", equals the entry's key, ignoring case. List
     * order therefore acts as priority.
     */
    private void setPriorityAudio() {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());
        if (Garbage.audioLanguages != null) {
            for (int i = 0; i < Garbage.audioLanguages.size(); i++) {
                String language = Garbage.audioLanguages.get(i).key;
                if (language != null) {
                    for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                        boolean rendererIsAudio = mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO;
                        if (rendererIsAudio) {
                            for (int groupIndex = 0; groupIndex < mappedTrackInfo.getTrackGroups(rendererIndex).length; groupIndex++) {
                                TrackGroup trackGroup = mappedTrackInfo.getTrackGroups(rendererIndex).get(groupIndex);
                                for (int formatIndex = 0; formatIndex < trackGroup.length; formatIndex++) {
                                    if (trackGroup.getFormat(formatIndex).language != null && new Locale(trackGroup.getFormat(formatIndex).language).getISO3Language().toLowerCase().equals(language.toLowerCase())) {
                                        setAudioTrack(groupIndex, formatIndex);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Lists one row for each audio format. The name is the text before the first comma of the
     * track name, capitalised, so "english, stereo" becomes "English". A format with no label is
     * shown as "Default". Rows whose language matches a current selection are highlighted.
     */
    private void showLanguageDialog() {
        float density = getResources().getDisplayMetrics().density;
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.language_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setDimAmount(0.9f);

        LinearLayout languageButtons = dialog.findViewById(R.id.language_buttons);
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            boolean rendererIsAudio = mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO;
            if (rendererIsAudio) {
                for (int groupIndex = 0; groupIndex < mappedTrackInfo.getTrackGroups(rendererIndex).length; groupIndex++) {
                    TrackGroup trackGroup = mappedTrackInfo.getTrackGroups(rendererIndex).get(groupIndex);
                    for (int formatIndex = 0; formatIndex < trackGroup.length; formatIndex++) {
                        Format format = trackGroup.getFormat(formatIndex);
                        DefaultTrackNameProvider t = new DefaultTrackNameProvider(getResources());
                        String language = t.getTrackName(format).split(",")[0];
                        language = language.substring(0, 1).toUpperCase() + language.substring(1).toLowerCase();
                        View item = LayoutInflater.from(LivePlayer24htvActivity.this).inflate(R.layout.dialog_language_item, null);
                        final TextView language_name = item.findViewById(R.id.language_name);
                        language_name.setText(language);
                        // Every group except the last gets a bottom border. The check uses the
                        // group index, so no format of the last group gets one.
                        if (groupIndex < mappedTrackInfo.getTrackGroups(rendererIndex).length-1) {
                            item.setBackground(getResources().getDrawable(R.drawable.language_border_bottom_white));
                        }
                        if (format.label==null || format.label.equals("")) {
                            language_name.setText("Default");
                        }
                        for (int i = 0; i < livePlayer.getCurrentTrackSelections().length; i++) {
                            TrackSelection trackSelection = livePlayer.getCurrentTrackSelections().get(i);
                            if (trackSelection != null) {
                                for (int trackSelectionFormatIndex = 0; trackSelectionFormatIndex < trackSelection.length(); trackSelectionFormatIndex++) {
                                    if (trackSelection.getFormat(trackSelectionFormatIndex).language != null) {
                                        if (trackSelection.getFormat(trackSelectionFormatIndex).language.equals(format.language)) {
                                            language_name.setTextColor(getResources().getColor(R.color.TextBlue));
                                            item.findViewById(R.id.is_current).setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }


                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        final int finalGroupIndex = groupIndex;
                        final int finalFormatIndex = formatIndex;
                        // Choosing a row selects the track and saves its label and language under
                        // the channel id, creating the profile preference and the channel entry if
                        // missing, so that setPrefferedAudio picks it on the next start.
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setAudioTrack(finalGroupIndex, finalFormatIndex);
                                try {
                                    if (User.currentProfileChannelLanguagePreference == null) {
                                        User.setUpUserProfileCLP(LivePlayer24htvActivity.this);
                                    }
                                    if (!User.currentProfileChannelLanguagePreference.has(String.valueOf(channel.id)) || User.currentProfileChannelLanguagePreference.isNull(String.valueOf(channel.id))) {
                                        User.currentProfileChannelLanguagePreference.put(String.valueOf(channel.id), new JSONObject());
                                    }
                                    JSONObject currentChannel = User.currentProfileChannelLanguagePreference.getJSONObject(String.valueOf(channel.id));
                                    currentChannel.put("label", format.label).put("language", format.language);
                                    User.saveCurrentProfileChannelLanguagePreference(LivePlayer24htvActivity.this);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                dialog.cancel();
                            }
                        });
                        languageButtons.addView(item, layoutParams);
                    }
                }
            }
        }

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Sets a preferred audio language and leaves the choice of track to the selector.
     */
    public void setAudioTrack(String language) {
        trackSelector.setParameters(
                trackSelector.getParameters().buildUpon()
                        .setPreferredAudioLanguage(language)
        );
    }

    /**
     * Forces one format of one track group on every audio renderer: old overrides are cleared, the
     * renderer is enabled, and the override is set. The same indices are applied to each audio
     * renderer.
     */
    public void setAudioTrack(int groupIndex, int formatIndex) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());
        DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector.getParameters().buildUpon();
        for (int rndex = 0; rndex < mappedTrackInfo.getRendererCount(); rndex++) {
            boolean rendererIsAudio = mappedTrackInfo.getRendererType(rndex) == C.TRACK_TYPE_AUDIO;
            if (rendererIsAudio) {
                boolean disableRenderer = false;
                parametersBuilder.clearSelectionOverrides(rndex);
                parametersBuilder.setRendererDisabled(rndex, disableRenderer);

                DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, formatIndex);
                parametersBuilder.setSelectionOverride(rndex, mappedTrackInfo.getTrackGroups(rndex), selectionOverride);
            }
        }
        trackSelector.setParameters(parametersBuilder);
    }

    private void setCurrentDayForProgressBar(DayOfSchedule dayOfSchedule) {
    }


    /**
     * Reloads the stream once the device is online again, otherwise retries every second.
     */
    Runnable restoreConnection = new Runnable() {
        @Override
        public void run() {
            // Api24htv.isOnline decides whether to retry. Because the runnable reposts itself on
            // mHandler, onPause's removeCallbacksAndMessages stops the polling.
            Api24htv api = Api24htv.getInstance(LivePlayer24htvActivity.this);
            if (api.isOnline()) {
                loadStream();
            } else {
                mHandler.postDelayed(restoreConnection, 1000);
            }
        }
    };

}
