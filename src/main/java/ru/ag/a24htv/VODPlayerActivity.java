/*
 * Fetches the stream description, builds one HLS or DASH source for the local ExoPlayer and a
 * matching cast queue item, and hands playback to the cast device when a session connects. The
 * stream response sets src and history_id, which initPlayer, resume and updateHistory then read. A
 * Handler runnable ticks every second from initPlayer until onDestroy, refreshing the time labels
 * and counting down to the next history PATCH. The player field also marks whether the screen is
 * alive: callbacks that arrive after onDestroy find it null and return.
 */
package ru.ag.a24htv;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.cast.MediaItemConverter;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;

/**
 * Plays a video or one of its episodes (extras video_id, episode_id, position, title, age) on
 * ExoPlayer: GET /videos/{id}/stream or /videos/{id}/episodes/{e}/stream, resumes from the viewing
 * history item the stream names when a position was asked for, and PATCHes the position back to it
 * every 60 played seconds and on leaving. Casts when a cast context exists, else plays locally.
 */
public class VODPlayerActivity extends AppCompatActivity {
    /**
     * ButterKnife fills these during the bind call in onCreate, and they are null before it.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.custom_toolbar) RelativeLayout customToolbar;
    @BindView(R.id.title) TextView mTitleTextView;
    @BindView(R.id.search) ImageView mSearchWidget;
    @BindView(R.id.ageRating) TextView ageRating;
    @BindView(R.id.fragment_container) RelativeLayout fragment_container;
    @BindView(R.id.surfaceContainer) FrameLayout surfaceContainer;
    @BindView(R.id.osd) RelativeLayout osd;
    @BindView(R.id.progress) RelativeLayout progressBar;
    @BindView(R.id.description_layout) RelativeLayout descriptionLayout;
    @BindView(R.id.current_frame) ImageView current_frame;
    @BindView(R.id.startTime) TextView startTimeView;
    @BindView(R.id.endTime) TextView endTimeView;
    @BindView(R.id.thumb) View thumb;
    @BindView(R.id.plya_pause) ImageView plya_pause;
    @BindView(R.id.videoPlayer) StyledPlayerView videoPlayerView;
    @BindView(R.id.current_program_image) ImageView current_program_image;
    @BindView(R.id.media_route_button) MediaRouteButton mediaRouteButton;
    @BindView(R.id.progressBar2) ProgressBar progressBar2;
    @BindView(R.id.catchLeft) RelativeLayout catchLeft;
    @BindView(R.id.catchLeftArrow) ImageView catchLeftArrow;
    @BindView(R.id.catchLeftText) TextView catchLeftText;
    @BindView(R.id.catchCenter) RelativeLayout catchCenter;
    @BindView(R.id.catchRight) RelativeLayout catchRight;
    @BindView(R.id.catchRightArrow) ImageView catchRightArrow;
    @BindView(R.id.catchRightText) TextView catchRightText;
    @BindView(R.id.playerScale) ImageView playerScale;

    /**
     * Created in onCreate and set to null in onDestroy after release. Every callback that touches
     * it checks for null first.
     */
    ExoPlayer player;
    /**
     * Stays null when the cast setup in onCreate throws. castPlayer is assigned last in that
     * setup, so a non-null castPlayer implies a non-null castContext, which the casting checks
     * rely on.
     */
    CastContext castContext;
    private CastPlayer castPlayer;
    private CastStateListener castStateListener;
    /**
     * Holds at most the one item that initPlayer builds. It is empty until the stream has loaded,
     * which switchToCast checks.
     */
    private final List<MediaItem> mediaItems = new ArrayList<>();
    /**
     * The ids default to -1 when the extra is missing, and episode_id > 0 picks the episode
     * endpoint. position is in seconds, and 0 means start from the beginning.
     */
    int video_id, episode_id, position;
    String src = "";
    /**
     * Stays empty when the stream response has no history object, and resume and updateHistory
     * then do nothing.
     */
    String history_id = "";
    /**
     * Ticks left until the next history update. It counts down only on ticks while play is wanted.
     */
    int countdown = 60;
    /**
     * Tells onPause to keep playing while the window is in picture-in-picture.
     */
    boolean is_in_pip = false;
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vodplayer);
        ButterKnife.bind(this);

        video_id = getIntent().getIntExtra("video_id", -1);
        episode_id = getIntent().getIntExtra("episode_id", -1);
        position = getIntent().getIntExtra("position", 0);
        mTitleTextView.setText(getIntent().getStringExtra("title"));
        mTitleTextView.setTypeface(Garbage.fontSemibold);
        ageRating.setText(getIntent().getStringExtra("age") + "+");

        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        // The PiP button is shown from API 26 on.
        findViewById(R.id.toPiP).setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? View.VISIBLE : View.GONE);

        // Without Google Play services (or a cast configuration) there is no cast context: the
        // screen plays locally and the cast button stays hidden.
        try {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);
            castContext = CastContext.getSharedInstance(this);
            castStateListener = new CastStateListener() {
                @Override
                public void onCastStateChanged(int state) {
                    // The button hides only when no devices are around, and a connected state also
                    // moves playback to the cast device.
                    mediaRouteButton.setVisibility(state == CastState.NO_DEVICES_AVAILABLE ? View.GONE : View.VISIBLE);
                    // If the session connects before the stream has loaded, mediaItems is empty
                    // and switchToCast starts nothing. initPlayer then starts the cast through its
                    // own casting check.
                    if (state == CastState.CONNECTED) switchToCast();
                }
            };
            castContext.addCastStateListener(castStateListener);
            // The converter needs every MediaItem given to castPlayer to carry its MediaQueueItem
            // as its tag, as initPlayer builds them. toMediaItem keeps the queue item as the tag,
            // so the round trip returns the same object.
            castPlayer = new CastPlayer(castContext, new MediaItemConverter() {
                @Override
                public MediaQueueItem toMediaQueueItem(MediaItem mediaItem) {
                    return (MediaQueueItem) mediaItem.localConfiguration.tag;
                }

                @Override
                public MediaItem toMediaItem(MediaQueueItem mediaQueueItem) {
                    return new MediaItem.Builder().setUri(mediaQueueItem.getMedia().getContentUrl()).setTag(mediaQueueItem).build();
                }
            });
        } catch (Exception ex) {
            Log.e("CASTSTATE", "context exception");
            castContext = null;
            ex.printStackTrace();
        }

        // The local player is built even when casting, since initPlayer always prepares it.
        player = new ExoPlayer.Builder(this).build();
        videoPlayerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // The spinner shows in the idle, buffering and ended states and hides only when
                // the player is ready.
                progressBar.setVisibility(state == Player.STATE_READY ? View.GONE : View.VISIBLE);
            }
        });
        loadStream();
    }

    /**
     * Picks the endpoint by episode_id. On success it stores src and history_id and starts
     * playback, and it asks for a resume only when both a start position and a history item exist.
     */
    void loadStream() {
        APICallback success = new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                // The response may arrive after onDestroy, and a null player means the screen is
                // gone.
                if (player == null) return;
                try {
                    JSONObject content = new JSONObject(data.toString());
                    // A missing hls key throws and ends the callback before initPlayer, so nothing
                    // plays. When hls_mbr is present and not null, it replaces the hls value.
                    src = content.getString("hls");
                    if (content.has("hls_mbr") && !content.isNull("hls_mbr")) src = content.getString("hls_mbr");
                    if (content.has("history") && !content.isNull("history"))
                        history_id = content.getJSONObject("history").getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                initPlayer();
                // resume runs after initPlayer, so the seek lands on the prepared source. Example:
                // with position 120 and a history id, the player seeks to the stored seconds, or
                // to 120 000 ms if the history call fails.
                if (position > 0 && !history_id.equals("")) resume();
            }
        };
        APICallback failure = new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                // Only the spinner is hidden. The screen stays open with nothing playing.
                progressBar.setVisibility(View.GONE);
            }
        };
        if (episode_id > 0) Api24htv.getInstance(this).getVideoEpisodeStream(video_id, episode_id, success, failure);
        else Api24htv.getInstance(this).getVideoStream(video_id, success, failure);
    }

    /** Continues where the history item says the viewer stopped. */
    @SuppressWarnings("unchecked")
    void resume() {
        Api24htv2.getInstance(this).getUserHistoryItem(history_id).subscribe(new DisposableSingleObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // The stored seconds take priority over the intent's position. A history item
                // without a seconds field falls back to position.
                int seconds = object.optInt("seconds", position);
                // seconds * 1000L multiplies as a long, so large values do not overflow int.
                if (player != null) player.seekTo(seconds * 1000L);
                // While casting, the cast queue is reloaded at the same offset, since the local
                // seek does not reach the device.
                if (castPlayer != null && castContext.getCastState() == CastState.CONNECTED)
                    castPlayer.setMediaItems(mediaItems, 0, seconds * 1000L);
            }

            @Override
            public void onError(Throwable e) {
                if (player != null) player.seekTo(position * 1000L);
            }
        });
    }

    void initPlayer() {
        HttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        MediaItem item = MediaItem.fromUri(Uri.parse(src));
        // A case-insensitive .mpd anywhere in the URL chooses DASH, and everything else gets HLS.
        // For example, a URL ending in MANIFEST.MPD?t=1 goes to DASH.
        MediaSource mediaSource = src.toLowerCase().contains(".mpd")
                ? new DashMediaSource.Factory(dataSourceFactory).createMediaSource(item)
                : new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(item);

        // The cast queue item is built from the same src. mediaItems is refilled so that later
        // switchToCast and resume calls use the current stream.
        MediaInfo mediaInfo = new MediaInfo.Builder(src).setContentUrl(src).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("application/x-mpegURL").build();
        mediaItems.clear();
        mediaItems.add(new MediaItem.Builder().setUri(src).setMimeType("application/x-mpegURL")
                .setTag(new MediaQueueItem.Builder(mediaInfo).build()).build());

        // When already casting, the device plays from 0, and the local player is prepared but left
        // paused.
        boolean casting = castPlayer != null && castContext.getCastState() == CastState.CONNECTED;
        if (casting) {
            castPlayer.setMediaItems(mediaItems, 0, 0);
            castPlayer.prepare();
            castPlayer.setPlayWhenReady(true);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        player.setMediaSource(mediaSource);
        player.prepare();
        player.setPlayWhenReady(!casting);
        // Removing the runnable before posting keeps a single tick chain even if initPlayer runs
        // again.
        mHandler.removeCallbacks(progress);
        mHandler.post(progress);
    }

    /** Each played second shows the times; every 60 the position goes to the history. */
    Runnable progress = new Runnable() {
        @Override
        public void run() {
            // A null player ends the tick chain.
            if (player == null) return;
            startTimeView.setText(Util.getStringForTime(new StringBuilder(), new Formatter(), player.getCurrentPosition()));
            // Duration is not positive until the source knows it, so the end label waits until
            // then.
            if (player.getDuration() > 0) endTimeView.setText(Util.getStringForTime(new StringBuilder(), new Formatter(), player.getDuration()));
            // The first run happens at once on post, so the first update fires on the 60th tick,
            // about 59 s after initPlayer, and then every 60 ticks. Ticks while paused do not
            // count.
            if (player.getPlayWhenReady() && --countdown == 0) {
                countdown = 60;
                updateHistory();
            }
            mHandler.postDelayed(progress, 1000);
        }
    };

    /**
     * Sends the current position in whole seconds; for example, 125 400 ms becomes 125. It skips
     * when there is no history item or the player is released.
     */
    public void updateHistory() {
        if (history_id.equals("") || player == null) return;
        try {
            JSONObject postData = new JSONObject().put("seconds", (int) (player.getCurrentPosition() / 1000));
            // Neither callback does anything, so the outcome of the request is not acted on.
            Api24htv.getInstance(this).patchUserHistoryItem(history_id, postData, new APICallback() {
                @Override
                public void callback(Object data, Object error) {
                }
            }, new APICallback() {
                @Override
                public void callback(Object data, Object error) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses local playback, starts the cast queue at the local position, and then swaps the video
     * view for the program image.
     */
    private void switchToCast() {
        if (player != null) player.setPlayWhenReady(false);
        if (castPlayer != null && !mediaItems.isEmpty()) {
            // The position is in milliseconds, as CastPlayer takes it.
            castPlayer.setMediaItems(mediaItems, 0, player != null ? player.getCurrentPosition() : 0);
            castPlayer.prepare();
            castPlayer.setPlayWhenReady(true);
        }
        videoPlayerView.setVisibility(View.GONE);
        current_program_image.setVisibility(View.VISIBLE);
    }

    public void playPause() {
        if (player == null) return;
        // Toggles the play intent, then shows play_pause while playing and play while paused.
        player.setPlayWhenReady(!player.getPlayWhenReady());
        plya_pause.setImageDrawable(getResources().getDrawable(player.getPlayWhenReady() ? R.drawable.play_pause : R.drawable.play));
    }

    @OnClick(R.id.toPiP)
    public void switchToPiP() {
        // Enters picture-in-picture only while play is wanted and only on API 24 or later.
        // is_in_pip is set at once, and onPictureInPictureModeChanged corrects it later.
        if (player != null && player.getPlayWhenReady() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            enterPictureInPictureMode();
            is_in_pip = true;
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        // Leaving PiP resets the flag, so onPause pauses again.
        is_in_pip = isInPictureInPictureMode;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Saves the position on every pause. Playback continues only in picture-in-picture, where
        // onPause also runs.
        updateHistory();
        if (!is_in_pip && player != null) player.setPlayWhenReady(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears the tick runnable before the player is released.
        mHandler.removeCallbacksAndMessages(null);
        if (castContext != null && castStateListener != null) castContext.removeCastStateListener(castStateListener);
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
