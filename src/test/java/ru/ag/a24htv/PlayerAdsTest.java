/*
 * Tests the player library's adverts inside ChannelValvoroActivity, using open, play, api and
 * controller inherited from ValvoroScreen. Each test places one ad of a given kind for channel "5"
 * with AdServerStandIn.place and opens the screen. It then advances playback with play until the
 * player's State, the tracked hits or the requests reach the expected point. Checks cover
 * ad_container visibility, the activity's adsPlaying flag, tracking counts from hitCount(creative,
 * event), and the stream's position on the wall clock.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ag.a24htv.stub.AdServerStandIn;
import ru.welsavia.channelone.tv1player.player.VideoPlayer.State;
import ru.welsavia.channelone.tv1player.widget.NonLinearContainerView;

/** The player library's ads: pre-roll, its skip, a scheduled mid-roll, a pause-roll, a TVIS overlay, a broken ad URL. */
@RunWith(RobolectricTestRunner.class)
public class PlayerAdsTest extends ValvoroScreen {
    private AdServerStandIn ads;

    @Before
    public void standIn() {
        // The ad server comes from the API the base class started for this test.
        ads = api.ads;
    }

    @Override
    protected ChannelValvoroActivity open() throws InterruptedException {
        // The screen is returned only once valvoroTVPlayer exists, so every test can read its
        // state at once.
        ChannelValvoroActivity screen = super.open();
        Settle.until(() -> screen.valvoroTVPlayer != null);
        return screen;
    }

    @Test
    public void preRollPlaysBeforeTheStreamWithItsImpressionAndQuartilesTracked() throws Exception {
        ads.place("5", "preroll", "bank");
        ChannelValvoroActivity screen = open();
        // The player must be in ADVERT before any stream state, with the ad container shown.
        play(100, () -> screen.valvoroTVPlayer.getState() == State.ADVERT);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ad_container).getVisibility());
        assertTrue(screen.adsPlaying);
        // The stream reaches STARTED only after the ad reports complete.
        play(100, () -> screen.valvoroTVPlayer.getState() == State.STARTED && ads.hitCount("bank", "complete") == 1);
        // Each tracking event must arrive exactly once. A duplicate hit fails as surely as a
        // missing one.
        for (String event : new String[]{"impression", "start", "firstQuartile", "midpoint", "thirdQuartile"}) {
            assertEquals(event, 1, ads.hitCount("bank", event));
        }
        assertEquals(View.GONE, screen.findViewById(R.id.ad_container).getVisibility());
        assertFalse(screen.adsPlaying);
    }

    @Test
    public void skippingASkippableAdResumesTheStream() throws Exception {
        ads.place("5", "preroll", "juice");
        ChannelValvoroActivity screen = open();
        // The skip button may not be inflated yet, so null is checked before visibility.
        play(100, () -> screen.findViewById(R.id.skipAdV) != null && screen.findViewById(R.id.skipAdV).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.skipAdV).performClick();
        play(100, () -> screen.valvoroTVPlayer.getState() == State.STARTED && ads.hitCount("juice", "skip") == 1);
        // A skipped ad reports skip and must never also report complete.
        assertEquals(0, ads.hitCount("juice", "complete"));
        assertEquals(View.GONE, screen.findViewById(R.id.ad_container).getVisibility());
        assertFalse(screen.adsPlaying);
    }

    @Test
    public void midRollStartsAtItsScheduledTime() throws Exception {
        // This start timeout key is zeroed for channel 5. The mid-roll is then expected at the
        // scheduled break time.
        api.player.config("5").put("midroll_on_start_timeout_sec", 0);
        ads.place("5", "midroll", "juice");
        // The break began 12 seconds before now and runs for 60 seconds, in Unix seconds.
        long begin = System.currentTimeMillis() / 1000 - 12;
        ads.scheduleBreak("5", begin, begin + 60);
        ChannelValvoroActivity screen = open();
        play(0, () -> ads.requests.contains("/vast/juice.xml"));
        Player stream = ((StyledPlayerView) screen.findViewById(R.id.player_view)).getPlayer();
        // Wall-clock stream time is the live window's start plus the playback position within it.
        long at = stream.getCurrentTimeline().getWindow(stream.getCurrentMediaItemIndex(), new Timeline.Window()).windowStartTimeMs + stream.getCurrentPosition();
        // With begin at 1000 s, the stream time must fall in [1,000,000, 1,010,000) ms. That means
        // within 10 s after the break starts.
        assertTrue(at + " against " + begin, at >= begin * 1000 && at < begin * 1000 + 10000);
        play(100, () -> screen.valvoroTVPlayer.getState() == State.ADVERT);
        assertTrue(screen.adsPlaying);
    }

    @Test
    public void pauseLongerThanTheDelayShowsAPauseRollBeforeTheStreamResumes() throws Exception {
        // The player times the pause on the real clock; 1 s in place of the config's 5 keeps the test short.
        api.player.config("5").put("pauseroll_delay_sec", 1);
        ads.place("5", "pauseroll", "bank");
        ChannelValvoroActivity screen = open();
        play(0, () -> screen.valvoroTVPlayer.getState() == State.STARTED);
        screen.findViewById(R.id.pause_button).performClick();
        // The pause is timed on the real clock, and 1500 ms is safely past the 1 s delay set
        // above.
        long paused = System.currentTimeMillis();
        play(0, () -> System.currentTimeMillis() - paused > 1500);
        // A long pause alone does not start the pause-roll. The player stays PAUSED until play is
        // pressed.
        assertEquals(State.PAUSED, screen.valvoroTVPlayer.getState());
        screen.findViewById(R.id.play_button).performClick();
        Player stream = ((StyledPlayerView) screen.findViewById(R.id.player_view)).getPlayer();
        play(100, () -> screen.valvoroTVPlayer.getState() != State.PAUSED);
        // Pressing play goes to ADVERT first, with the stream held by playWhenReady set to false.
        assertEquals(State.ADVERT, screen.valvoroTVPlayer.getState());
        assertFalse(stream.getPlayWhenReady());
        assertTrue(screen.adsPlaying);
        play(100, () -> screen.valvoroTVPlayer.getState() == State.STARTED && ads.hitCount("bank", "complete") == 1);
        assertEquals(1, ads.hitCount("bank", "impression"));
        // After the pause-roll completes, the stream resumes and the ads flag clears.
        assertTrue(stream.getPlayWhenReady());
        assertFalse(screen.adsPlaying);
    }

    @Test
    public void tvisOverlayShowsAtItsDisplayTimeWhereItsExtensionsPlaceIt() throws Exception {
        ads.place("5", "overlay", "mall");
        // Its display-at is 12 s before the request on the real clock, which the live stream reaches later.
        ads.overlayDelaySec = -12;
        ChannelValvoroActivity screen = open();
        NonLinearContainerView overlay = screen.findViewById(R.id.non_linear_ad_container);
        // The stand-in's stream is sound only, so the player never gives the container a video size.
        overlay.setVideoResolution(16, 9, NonLinearContainerView.STRETCH_TO_CONTAINER);
        play(0, () -> ads.requests.contains("/tvis/5.xml"));
        // The expected display time is 12 s before the request on the wall clock, matching
        // overlayDelaySec.
        long displayAt = System.currentTimeMillis() - 12000;
        play(0, () -> overlay.getVisibility() == View.VISIBLE && overlay.getChildCount() > 0);
        Player stream = ((StyledPlayerView) screen.findViewById(R.id.player_view)).getPlayer();
        long at = stream.getCurrentTimeline().getWindow(stream.getCurrentMediaItemIndex(), new Timeline.Window()).windowStartTimeMs + stream.getCurrentPosition();
        // The overlay may appear from 1 s before to 3 s after its display time in stream time.
        assertTrue(at + " against " + displayAt, at >= displayAt - 1000 && at < displayAt + 3000);
        play(0, () -> ads.hitCount("mall", "impression") == 1 && ads.hitCount("mall", "creativeView") == 1);
        // Left 5 %, top 80 %, width 90 %, height 15 % of the 320x180 player.
        ViewGroup ad = (ViewGroup) overlay.getChildAt(0);
        // 16 = 5 % of 320, 144 = 80 % of 180, 288 = 90 % of 320, and 27 = 15 % of 180.
        assertEquals("16,144 288x27", ad.getLeft() + "," + ad.getTop() + " " + ad.getWidth() + "x" + ad.getHeight());
        // The banner is the overlay's last child, a WebView loading the creative's page.
        assertEquals(AdServerStandIn.BASE + "/banner/mall.html", shadowOf((WebView) ad.getChildAt(ad.getChildCount() - 1)).getLastLoadedUrl());
    }

    @Test
    public void adUrlAnsweringAnErrorFallsThroughToTheStream() throws Exception {
        // The "withdrawn" creative's URL answers with an error.
        ads.place("5", "preroll", "withdrawn");
        ChannelValvoroActivity screen = open();
        play(100, () -> screen.valvoroTVPlayer.getState() == State.STARTED);
        // The VAST document was requested, but no tracking hit was sent and the stream plays
        // without an ad.
        assertTrue(ads.requests.contains("/vast/withdrawn.xml"));
        assertTrue(ads.hits.isEmpty());
        assertFalse(screen.adsPlaying);
    }
}
