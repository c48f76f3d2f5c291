/*
 * Drives ChannelValvoroActivity, built by the inherited open(), with the player library's
 * ValvoroTVPlayer. PlayerContentStandIn serves configs, sessions and programmes and records every
 * request. Each test waits for the screen's player or fragment to exist. It then checks one thing:
 * the config and timezone requests, the regional stream URI and its session, buffer settings, how
 * player state drives User.current_timestamp, the quality dialog, the library's error dialogs, or
 * the current EPG programme. Config edits and blockUser are set before open() so they are in place
 * when the screen fetches them.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.stub.PlayerContentStandIn;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayer;
import ru.welsavia.channelone.tv1player.player.VideoPlayer;
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;

/** Watching a channel on the player library's screen: config, region, stream, EPG. */
@RunWith(RobolectricTestRunner.class)
public class ValvoroPlayerTest extends ValvoroScreen {
    private PlayerContentStandIn player;

    @Before
    public void standIn() {
        // api is started by ValvoroScreen's @Before, which JUnit runs before this subclass method.
        player = api.player;
    }

    @Test
    public void configChoosesTheViewersRegionWhoseStreamPlaysWithItsSessionToken() throws Exception {
        ChannelValvoroActivity screen = open();
        Settle.until(() -> screen.valvoroTVPlayer != null);
        StyledPlayerView view = screen.findViewById(R.id.player_view);
        // The channel's config is fetched first, then the timezone.
        assertEquals("/sdk/5.json", player.requests.get(0));
        assertEquals("/timezone", player.requests.get(1));
        String uri = view.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString();
        // The ural region's stream is chosen, and its s parameter must be a session the API
        // issued.
        assertTrue(uri, uri.startsWith(PlayerContentStandIn.BASE + "/live/5/ural.m3u8?s="));
        // Adding 3 skips past "?s=" itself, leaving only the token.
        assertTrue(player.sessions.contains(uri.substring(uri.indexOf("?s=") + 3)));
    }

    @Test
    public void configsBufferSettingsReachThePlayer() throws Exception {
        // Set before open() so the config the screen fetches already carries these values.
        player.config("5").put("min_buffer_sec", 10).put("max_buffer_sec", 30)
                .put("buffer_for_playback_sec", 2).put("buffer_for_playback_after_rebuffer_sec", 5);
        ChannelValvoroActivity screen = open();
        Settle.until(() -> screen.valvoroTVPlayer != null);
        // The data source has no public getter, so reflection reads the private playerDataSource.
        Field source = ValvoroTVPlayer.class.getDeclaredField("playerDataSource");
        source.setAccessible(true);
        LoadControlsProperties buffers = ((PlayerDataSource) source.get(screen.valvoroTVPlayer)).getLoadControlsProperties();
        // Seconds become milliseconds: 2 s gives 2000 and 5 s gives 5000.
        assertEquals(2000, buffers.getBufferForPlaybackMs());
        assertEquals(5000, buffers.getBufferForPlaybackAfterRebufferMs());
    }

    @Test
    public void listenerGetsThePlayerWhoseStateDrivesTheScreensClock() throws Exception {
        ChannelValvoroActivity screen = open();
        Settle.until(() -> screen.valvoroTVPlayer != null);
        assertEquals(VideoPlayer.State.PREPARING, screen.valvoroTVPlayer.getState());
        screen.valvoroTVPlayer.pause();
        assertEquals(VideoPlayer.State.PAUSED, screen.valvoroTVPlayer.getState());
        int paused = User.current_timestamp;
        // While the player is paused, three seconds of looper time leave the clock unchanged. Once
        // the player is started, the clock moves one per second, so it ends at paused + 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(paused, User.current_timestamp);
        screen.valvoroTVPlayer.resume();
        assertEquals(VideoPlayer.State.STARTED, screen.valvoroTVPlayer.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(paused + 3, User.current_timestamp);
    }

    @Test
    public void qualityButtonOfThePlayingChannelOpensTheQualityDialog() throws Exception {
        ChannelValvoroActivity screen = open();
        Settle.until(() -> screen.valvoroTVPlayer != null);
        play(100, () -> screen.valvoroTVPlayer.getState() == VideoPlayer.State.STARTED);
        View quality = screen.findViewById(R.id.qualityButton);
        assertTrue(quality.isShown());
        quality.performClick();
        Settle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(screen.getString(R.string.quality_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void blockedViewerGetsTheLibrarysErrorDialog() throws Exception {
        // A blocked viewer gets the library's error dialog before any /streams/ request is made.
        player.blockUser = true;
        ChannelValvoroActivity screen = open();
        Settle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.proxy_type_dialog_title), shadowOf(dialog).getTitle().toString());
        assertTrue(player.requests.stream().noneMatch(r -> r.startsWith("/streams/")));
    }

    @Test
    public void streamWithoutAConfigUrlGetsTheLibrarysErrorDialog() throws Exception {
        ChannelValvoroActivity screen = open();
        Settle.until(() -> screen.valvoroTVPlayer != null);
        // An empty src followed by another initPlayer call must bring up the live stream error
        // dialog.
        screen.src = "";
        screen.initPlayer();
        Settle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(screen.getString(R.string.video_live_stream_error_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void epgGivesTheRegionsCurrentProgramme() throws Exception {
        ChannelValvoroActivity screen = open();
        Settle.until(() -> screen.valvoroTVPlayerFragment != null && !screen.valvoroTVPlayerFragment.getCurrentClientProgram().getTitles().isEmpty());
        long hour = System.currentTimeMillis() / 3600000;
        // Takes the hour, adds two and reduces it modulo the list size. For example, hour 10 with
        // 5 programmes gives 12 % 5 = 2.
        String title = player.programmes.get((int) ((hour + 2) % player.programmes.size()));
        assertEquals(title, screen.valvoroTVPlayerFragment.getCurrentClientProgram().getTitles().get(0).getTitle());
    }
}
