/*
 * Mediates between a VideoPanel of on-screen controls and a VideoPlayer. Events from the player
 * come in through VideoPlayerListener, which updates the panel and forwards them to a Callbacks
 * client. User actions on the panel come in through VideoPanelActionsListener, which notifies the
 * client first and then drives the player. start() must run first: it stores the restore position,
 * the autoplay flag and the callbacks, then installs the player listener before preparation
 * begins. A main-thread Handler keeps at most one pending auto-hide of the panel, and that hide
 * only takes effect while the player is STARTED.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

public class VideoPanelPresenter {

    private static final String TAG = VideoPanelPresenter.class.getSimpleName();
    /**
     * Shortened hide delay in milliseconds, used only when a click ends an interaction with an
     * already visible panel; other paths use DefaultValues.HIDE_PANEL_TIME_IN_MILLIS.
     */
    private static final int DELAY_TO_HIDE_VIDEO_PANEL = 1000;

    /**
     * Bound to the main looper, so mHidePanelTimer always runs on the UI thread, whichever thread
     * scheduled it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts empty, so onPrepared issues no seek unless start() supplied a non-empty position.
     */
    private PlaybackPosition mPlaybackPosition = PlaybackPosition.getEmptyPlaybackPosition();
    /**
     * Null until setCallbacks runs. After that it is never null, because null is replaced by
     * emptyCallbacksListener; the panel action handlers still check for null because clicks can
     * arrive before start().
     */
    private Callbacks mCallbacks;

    private final VideoPanel mVideoPanel;
    protected final VideoPlayer mVideoPlayer;

    /**
     * Read in onPrepared to choose between starting playback and pausing right after preparation.
     */
    private boolean mAutoPlayback = true;
    /**
     * Set by onStartSeek and cleared by onSeekComplete. While it is true, panel interactions keep
     * showing the seek state instead of the play or pause state.
     */
    private boolean mSeekInProgress = false;

    /**
     * Only the panel listener is attached here; player events are not received until start()
     * installs VideoPlayerListener.
     */
    VideoPanelPresenter(VideoPanel videoPanel, VideoPlayer videoPlayer) {
        mVideoPanel = videoPanel;
        mVideoPlayer = videoPlayer;
        videoPanel.setActionsListener(new VideoPanelActionsListener());
    }

    /**
     * The listener is set before prepareVideo so that onPreparing and onPrepared raised during
     * preparation reach this presenter. Any exception from prepareVideo is logged and passed to
     * the callbacks' onError.
     */
    public void start(Context context,
                      SourceInfo sourceInfo,
                      PlaybackPosition playbackPosition,
                      boolean autoPlayback,
                      Callbacks callbacks,
                      DrmInfo drmInfo,
                      boolean needNewPlayerInstance,
                      LoadControlsProperties loadControlsProperties) {
        Loggi.d(TAG, "Start playing video from video data: [" + sourceInfo + "]");
        // Stored before prepareVideo because onPrepared reads both values, and it may run during
        // the prepare call.
        mPlaybackPosition = playbackPosition;
        mAutoPlayback = autoPlayback;
        // Must precede the try block so that the catch handler's mCallbacks.onError always has a
        // non-null target.
        setCallbacks(callbacks);
        mVideoPanel.show();
        // The panel shows the empty state until onPreparing switches it to loading.
        mVideoPanel.showEmptyState();
        mVideoPlayer.setCallbacksListener(new VideoPlayerListener());

        try {
            mVideoPlayer.prepareVideo(
                    context,
                    needNewPlayerInstance,
                    sourceInfo,
                    drmInfo,
                    loadControlsProperties
            );
        } catch (Exception e) {
            Loggi.d(TAG, "start() error=" + e.getMessage());
            mCallbacks.onError(e);
        }
    }

    public void stop() {
        // The listener is cleared before stopping the player, so the presenter does not react to
        // player events from this point on. onPlaybackComplete and onError rely on this when they
        // call stop().
        mVideoPlayer.setCallbacksListener(null);
        mVideoPlayer.stop();

        mVideoPanel.release();
        // Removes any pending auto-hide so it cannot act on the released panel.
        stopPanelTimer();
    }

    public void pause() {
        mVideoPlayer.pause();

        // With the timer cancelled, the panel stays visible while paused.
        stopPanelTimer();
    }

    public void hide() {
        mVideoPanel.gone();
        mVideoPanel.disable();

        // hide() and show() form a pair: hide turns volume off only if it is ENABLED, and show
        // turns it back on only if it is MUTED. Any other volume state is left untouched.
        if (mVideoPlayer.getVolumeState() == VolumeState.ENABLED) {
            mVideoPlayer.setVolumeEnabled(false);
        }
    }

    public void show() {
        mVideoPanel.enable();
        mVideoPanel.show();

        // Only STARTED, PAUSED and STOPPED change the panel here; any other state, such as ADVERT,
        // leaves it as it was. Active buffering takes precedence over the play and pause states.
        switch (mVideoPlayer.getCurrentState()) {
            case STARTED:
                if (mVideoPlayer.isBufferingActive()) {
                    mVideoPanel.showLoading();
                } else {
                    mVideoPanel.showPlayState();
                }
                break;
            case PAUSED:
                if (mVideoPlayer.isBufferingActive()) {
                    mVideoPanel.showLoading();
                } else {
                    mVideoPanel.showPauseState();
                }
                break;
            case STOPPED:
                mVideoPanel.showStopState();
                break;
        }

        // Restarted on every show; the hide still happens only if the player is STARTED when the
        // timer fires.
        startPanelTimer();

        if (mVideoPlayer.getVolumeState() == VolumeState.MUTED) {
            mVideoPlayer.setVolumeEnabled(true);
        }
    }

    protected void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks == null ? emptyCallbacksListener : callbacks;
    }

    private void startPanelTimer() {
        // Removing before posting keeps a single pending hide. Each call moves the deadline to
        // HIDE_PANEL_TIME_IN_MILLIS from now.
        mHandler.removeCallbacks(mHidePanelTimer);
        mHandler.postDelayed(mHidePanelTimer, DefaultValues.HIDE_PANEL_TIME_IN_MILLIS);
    }

    private void stopPanelTimer() {
        mHandler.removeCallbacks(mHidePanelTimer);
    }

    private final Runnable mHidePanelTimer = new Runnable() {
        @Override
        public void run() {
            // A panel shown while paused or stopped is never auto-hidden.
            if (mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED) {
                mVideoPanel.hide();
            }
        }
    };

    /**
     * No-op Callbacks used in place of a null client. Field initializers run before the
     * constructor body, so it already exists whenever setCallbacks is called.
     */
    private final Callbacks emptyCallbacksListener = new Callbacks() {

        @Override
        public void onInitBufferingStart() {
        }

        @Override
        public void onInitBufferingEnd() {
        }

        @Override
        public void updateTime(int currentPosition, int duration) {
        }

        @Override
        public void updateSkipTime(int currentPosition, int duration) {
        }

        @Override
        public void showQualityControl(List<Quality> qualities) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onPauseAfterStart() {
        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onError(Exception ex) {
        }

        @Override
        public void updateBufferingInfo(int buffer) {
        }

        @Override
        public void onMute(boolean mute) {
        }

        @Override
        public void updateMuteState(boolean mute) {
        }

        @Override
        public void onTimeLineChanged(long position) {
        }

        @Override
        public void onSeek(int position) {
        }

        @Override
        public void onPlayClick() {
        }

        @Override
        public void onPauseClick() {
        }

        @Override
        public void onStopClick() {
        }

        @Override
        public void onSubtitlesClick() {
        }

        @Override
        public void onQualityClick() {
        }

        @Override
        public void onNextClick() {
        }

        @Override
        public void onPreviousClick() {
        }
    };

    /**
     * Installed by start() and removed by stop(); it translates player lifecycle events into panel
     * states and client notifications.
     */
    protected class VideoPlayerListener implements PlayerCallbacks {

        @Override
        public void onPreparing() {
            Loggi.d(TAG, "onPreparing()");

            mVideoPanel.showLoading();
            mCallbacks.onInitBufferingStart();
        }

        @Override
        public void onPrepared() {
            Loggi.d(TAG, "onPrepared()");

            mVideoPanel.hideLoading();
            mCallbacks.onInitBufferingEnd();

            // The restore seek is issued before the play or pause decision. It is issued even in
            // the advert state, which returns just below.
            if (!mPlaybackPosition.isEmpty()) {
                mVideoPlayer.seekTo(mPlaybackPosition);
            }

            // During an advert the presenter neither starts nor pauses the player and leaves
            // control with the player.
            if (mVideoPlayer.getCurrentState() == VideoPlayer.State.ADVERT) {
                return;
            }

            if (mAutoPlayback) {
                // Skipping start() when already STARTED avoids restarting a player that began on
                // its own.
                if (mVideoPlayer.getCurrentState() != VideoPlayer.State.STARTED) {
                    mVideoPlayer.start();
                }
            } else {
                // Without autoplay, the timer is cancelled so the panel stays visible in the
                // paused state, and the client is told playback paused straight after preparation.
                stopPanelTimer();
                mVideoPlayer.pause();

                mCallbacks.onPauseAfterStart();
            }
        }

        @Override
        public void onStarted() {
            Loggi.d(TAG, "onStarted()");
            mVideoPanel.showPlayState();
            // onStarted and onResume do the same panel work, but only the first start notifies the
            // client through onStart.
            startPanelTimer();
            mCallbacks.onStart();
        }

        @Override
        public void onResume() {
            Loggi.d(TAG, "play");
            mVideoPanel.showPlayState();
            startPanelTimer();
        }

        @Override
        public void onPause() {
            Loggi.d(TAG, "pause");
            mVideoPanel.showPauseState();
            stopPanelTimer();
        }

        @Override
        public void onStartSeek() {
            Loggi.d(TAG, "start seek");
            mSeekInProgress = true;
            mVideoPanel.showSeekState();
        }

        @Override
        public void onSeekComplete() {
            Loggi.d(TAG, "seek complete");
            mSeekInProgress = false;

            // STARTED restores the play state and restarts auto-hide. PAUSED shows the pause state
            // without a timer. Any other state leaves the seek state on screen.
            if (mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED) {
                mVideoPanel.showPlayState();
                startPanelTimer();
            } else if (mVideoPlayer.getCurrentState() == VideoPlayer.State.PAUSED) {
                mVideoPanel.showPauseState();
            }
        }

        @Override
        public void onTimeLineChanged(long position) {
            mCallbacks.onTimeLineChanged(position);
        }

        @Override
        public void onPlaybackComplete() {
            Loggi.d(TAG, "playback complete");
            // stop() detaches this listener and releases the panel before the client hears of
            // completion.
            stop();
            mCallbacks.onCompletion();
        }

        @Override
        public void onError(Exception ex) {
            Loggi.d(TAG, "video player error");
            // As with completion, the player is stopped and detached before the client receives
            // the exception.
            stop();
            mCallbacks.onError(ex);
        }

        @Override
        public void updateTimeInfo(int duration, int currentPosition) {
            // Integer division truncates for the log only, so 90500 is printed as 90.
            Loggi.d(TAG, "updateTimeInfo() time info: " + currentPosition / 1000 + " / " + duration / 1000);
            mVideoPanel.setTimeInfo(duration, currentPosition);
            // The argument order flips here: the player reports (duration, currentPosition), while
            // Callbacks.updateTime takes (currentPosition, duration).
            mCallbacks.updateTime(currentPosition, duration);
        }

        @Override
        public void updateBufferingInfo(int buffer) {
            Loggi.d(TAG, "updateBufferingInfo() buffer = " + buffer);
            mCallbacks.updateBufferingInfo(buffer);
            mVideoPanel.setBufferInfo(buffer);
        }

        @Override
        public void onMute(boolean mute) {
            Loggi.d(TAG, "onMute() mute = " + mute);
            mVideoPanel.showMuteState(mute);

            if (mCallbacks != null) {
                mCallbacks.onMute(mute);
            }
        }

        @Override
        public void onSubtitlesReceived(boolean hasSubtitles) {
            Loggi.d(TAG, "onSubtitlesReceived()");
            mVideoPanel.hasSubtitles(hasSubtitles);
        }

        @Override
        public void onSubtitlesChanged(Subtitle subtitle) {
            Loggi.d(TAG, "onSubtitlesChanged() to subtitles" + subtitle);
            mVideoPanel.setSubtitle(subtitle);
        }
    }

    /**
     * Each handler notifies the client before acting on the player. onPlayClick and onQualityClick
     * only notify and never touch playback.
     */
    protected class VideoPanelActionsListener implements VideoPanel.Actions {

        /**
         * Captured in onStartInteractionWithPanel and read in onStopInteractionWithPanel to tell a
         * tap on a visible panel from a tap that revealed it.
         */
        private boolean startInteractionWithVisiblePanel;

        @Override
        public void onPlayClick() {
            if (mCallbacks != null) {
                mCallbacks.onPlayClick();
            }
        }

        @Override
        public void onPauseClick() {
            if (mCallbacks != null) {
                mCallbacks.onPauseClick();
            }

            mVideoPlayer.pause();
        }

        @Override
        public void onStopClick() {
            if (mCallbacks != null) {
                mCallbacks.onStopClick();
            }

            mVideoPlayer.stop();
        }

        @Override
        public void onSeek(int progress) {
            if (mCallbacks != null) {
                mCallbacks.onSeek(progress);
            }

            mVideoPlayer.seekTo(progress);
        }

        @Override
        public void onQualityClick() {
            if (mCallbacks != null) {
                mCallbacks.onQualityClick();
                // The available qualities are fetched only when a client is set, and only for
                // showQualityControl.
                mCallbacks.showQualityControl(mVideoPlayer.getAvailableQualities());
            }
        }

        @Override
        public void onSubtitlesClick() {
            if (mCallbacks != null) {
                mCallbacks.onSubtitlesClick();
            }
            if (mVideoPlayer != null) {
                mVideoPlayer.selectNextSubtitle();
            }
        }

        @Override
        public void onNextClick() {
            if (mCallbacks != null) {
                mCallbacks.onNextClick();
            }

            mVideoPlayer.next();
        }

        @Override
        public void onPreviousClick() {
            if (mCallbacks != null) {
                mCallbacks.onPreviousClick();
            }

            mVideoPlayer.previous();
        }

        @Override
        public void onStartInteractionWithPanel() {
            // Records visibility before anything changes. The timer is then stopped so the panel
            // cannot hide mid-touch. While buffering, the play or pause state is not drawn.
            startInteractionWithVisiblePanel = mVideoPanel.isVisible();

            stopPanelTimer();

            if (mSeekInProgress) {
                mVideoPanel.showSeekState();
            } else {
                switch (mVideoPlayer.getCurrentState()) {
                    case STARTED:
                        if (!mVideoPlayer.isBufferingActive()) {
                            mVideoPanel.showPlayState();
                        }
                        break;
                    case PAUSED:
                        if (!mVideoPlayer.isBufferingActive()) {
                            mVideoPanel.showPauseState();
                        }
                        break;
                    case STOPPED:
                        mVideoPanel.showStopState();
                        break;
                }
            }
        }

        @Override
        public void onStopInteractionWithPanel(boolean isClick) {
            if (mSeekInProgress) {
                mVideoPanel.showSeekState();
            } else {
                // The hide is rescheduled only while playing and not buffering; otherwise no timer
                // is set and the panel stays up. For example, a tap on a visible panel during
                // playback hides it after 1000 ms, while a tap that revealed it shows the play
                // state and arms the regular timer.
                if (mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED && !mVideoPlayer.isBufferingActive()) {
                    // A click on an already visible panel hides it sooner than the regular timer
                    if (startInteractionWithVisiblePanel && isClick) {
                        mHandler.removeCallbacks(mHidePanelTimer);
                        mHandler.postDelayed(mHidePanelTimer, DELAY_TO_HIDE_VIDEO_PANEL);
                    } else {
                        mVideoPanel.showPlayState();
                        startPanelTimer();
                    }
                }
            }
        }

        @Override
        public void onContinueInteractionWithPanel() {
            // Ongoing interaction keeps pushing the hide deadline back, but only for a panel that
            // is visible.
            if (mVideoPanel.isVisible()) {
                startPanelTimer();
            }
        }
    }

    /**
     * Client-side events: player progress, errors and completion, and user actions on the panel.
     * The player events are relayed by VideoPlayerListener, and the panel actions by
     * VideoPanelActionsListener.
     */
    public interface Callbacks {
        void onInitBufferingStart();

        void onInitBufferingEnd();

        void updateTime(int time, int duration);

        void updateSkipTime(int time, int duration);

        void showQualityControl(List<Quality> availableQualities);

        void onStart();

        void onPauseAfterStart();

        void onCompletion();

        void onError(Exception ex);

        void updateBufferingInfo(int buffer);

        void onMute(boolean mute);

        void updateMuteState(boolean mute);

        void onTimeLineChanged(long position);

        void onSeek(int position);

        void onPlayClick();

        void onPauseClick();

        void onStopClick();

        void onSubtitlesClick();

        void onQualityClick();

        void onNextClick();

        void onPreviousClick();
    }
}
