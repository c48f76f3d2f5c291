/*
 * Contract the player screen codes against. start binds a data source to a statistics tracker and
 * an EPG provider. After that, resume, pause, stop and seekTo drive playback, and the getters
 * report position, state, duration, volume, quality and title. setDisplay attaches the
 * StyledPlayerView that shows the video.
 */
package ru.welsavia.channelone.tv1player.player;

import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.Date;

import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.epg.EpgProvider;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker;

/**
 * The player as its screen and the app drive it: start a data source, play, pause, stop, seek,
 * volume, quality, subtitles, and its state.
 */
public interface ValvoroTVPlayerView {

    void start(PlayerDataSource playerDataSource,
               boolean isPlayerHidden,
               ValvoroStatisticTracker valvoroStatisticTracker,
               EpgProvider epgProvider);

    void resume();

    void pause();

    void stop();

    void setDisplay(StyledPlayerView display);

    void setVolumeEnabled(boolean volumeEnabled);

    void seekTo(long milliseconds);

    long getCurrentPlaybackPosition();

    int getCurrentWindowIndex();

    /**
     * The state is VideoPlayer's nested enum, the one tests compare against
     * VideoPlayer.State.STARTED.
     */
    VideoPlayer.State getState();

    Date getCurrentTime();

    long getDuration();

    VolumeState getVolumeState();

    /**
     * Quality and subtitle changes hand their outcome back to the caller as a boolean.
     */
    boolean setQuality(Quality quality);

    boolean enableSubtitles(Subtitle subtitles);

    boolean disableSubtitles();

    Quality getQuality();

    String getTitle();

    boolean getFullScreenState();

    boolean getSeekState();
}
