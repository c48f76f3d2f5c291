/*
 * Checks what the player library reports to PlayerStatsStandIn while channel 5 plays: its start
 * and heartbeat events, a geo restriction window, and the AdFox lpdid. Like PlayerAdsTest, it
 * extends ValvoroScreen for open, play, api and controller. Each hit is a map of request
 * parameters. The hits helper picks those with a given "from" and "event" and copies them under
 * the lock on stats.hits, since other threads may add to that list while a test reads it.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ag.a24htv.stub.PlayerContentStandIn;
import ru.ag.a24htv.stub.PlayerStatsStandIn;
import ru.welsavia.channelone.tv1player.player.VideoPlayer;
import ru.welsavia.channelone.tv1player.providers.AdFoxProvider;

/** The player library's statistics, geo restrictions and AdFox id. */
@RunWith(RobolectricTestRunner.class)
public class PlayerStatisticsTest extends ValvoroScreen {
    private PlayerStatsStandIn stats;

    @Before
    public void standIn() {
        stats = api.player.stats;
    }

    private List<Map<String, String>> hits(String from, String event) {
        // The copy is taken under the list's own lock so the player cannot add to it mid-stream.
        synchronized (stats.hits) {
            return stats.hits.stream().filter(h -> from.equals(h.get("from")) && event.equals(h.get("event"))).collect(Collectors.toList());
        }
    }

    @Test
    public void playingChannelSendsItsStartAndHeartbeatsWithTheirUrlsFilled() throws Exception {
        open();
        Settle.until(() -> hits("config", "heartbeat").size() == 1);
        Map<String, String> start = hits("config", "init_end").get(0);
        Map<String, String> beat = hits("config", "heartbeat").get(0);
        assertEquals("1486209", start.get("epg"));
        assertEquals(start.get("sid"), beat.get("sid"));
        // Thirty-six characters of hex digits and hyphens is the length and alphabet of a UUID
        // string.
        assertTrue(start.get("uid").matches("[0-9a-f-]{36}"));
        assertEquals("hls", beat.get("fmt"));
        assertEquals("127.0.0.1", beat.get("cdn"));
        // The heartbeat's URL fields are filled from the stream actually played: the HLS format,
        // the local host, and channel 5's path.
        assertEquals("/live/5/ural.m3u8", beat.get("path"));
        // A second config heartbeat and an epg heartbeat are needed for the checks on the next
        // beat.
        play(100, () -> hits("config", "heartbeat").size() == 2 && !hits("epg", "heartbeat").isEmpty());
        Map<String, String> next = hits("config", "heartbeat").get(1);
        // The second beat reports init_ms as 0, because start-up time is counted only once.
        assertEquals("0", next.get("init_ms"));
        // the initial buffering was counted until the stream started, not through the 10 s between the beats
        int buffering = Integer.parseInt(next.get("buffering_ms"));
        // Below 9000 ms rules out buffering having been counted across the 10 s gap between beats.
        assertTrue(next.get("buffering_ms"), buffering > 0 && buffering < 9000);
        assertEquals("ural", hits("epg", "heartbeat").get(0).get("region"));
    }

    @Test
    public void restrictionWindowInForceSwapsToTheReplacement() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // A restriction window from one hour before to one hour after now, for region RU, is in
        // force when the channel opens.
        stats.restrict("5", now - 3600, now + 3600, "RU");
        ChannelValvoroActivity screen = open();
        Settle.until(() -> screen.valvoroTVPlayer != null);
        Settle.until(() -> {
            // Each check idles the main looper by 500 ms so the player's scheduled work runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return screen.valvoroTVPlayer.getState() == VideoPlayer.State.RESTRICTION;
        });
        StyledPlayerView view = screen.findViewById(R.id.player_view);
        // Under restriction, the player's current item is the replacement stream for channel 5.
        assertEquals(PlayerContentStandIn.BASE + "/replacement/5.m3u8", view.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void adFoxIdIsFetchedOnceAndKept() throws Exception {
        ChannelValvoroActivity screen = open();
        Settle.until(() -> screen.valvoroTVPlayer != null);
        // Exactly one lpdid request reached the stats server, and the provider returns that id.
        assertEquals(1, stats.lpdids.size());
        assertEquals(stats.lpdids.get(0), AdFoxProvider.INSTANCE.getLpdid(screen));
        // The first screen is fully destroyed before a second one is opened.
        controller.pause().stop().destroy();
        ChannelValvoroActivity again = open();
        Settle.until(() -> again.valvoroTVPlayer != null);
        // Still one request after reopening, so the id was kept rather than fetched again.
        assertEquals(1, stats.lpdids.size());
        assertEquals(stats.lpdids.get(0), AdFoxProvider.INSTANCE.getLpdid(again));
    }
}
