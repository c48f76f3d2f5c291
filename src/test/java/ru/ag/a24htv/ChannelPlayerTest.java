/*
 * Drives ChannelActivity for channel 5 under Robolectric. An ApiStandIn is started before each
 * test and stopped after it, and ChannelStreamStandIn records the stream keys and stat reports the
 * screen sends. Most tests open the screen through open(). It waits until the live player has a
 * media item and the schedule adapter has rows, then advances the main looper two seconds. Tests
 * then compare the recorded requests, the player's URI, the schedule rows and the stat reports
 * with what they expect.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.time.Duration;

import com.google.android.exoplayer2.Player;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.ag.a24htv.Data.ChannelScheduleDay;
import ru.ag.a24htv.Data.Subscription;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.stub.ApiStandIn;
import ru.ag.a24htv.stub.ChannelStreamStandIn;

/** Watching a channel on the ExoPlayer screen: stream, today's schedule, archive, stat. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPlayerTest {
    private ApiStandIn api;
    private ChannelStreamStandIn streams;

    @Before
    public void startApi() throws Exception {
        api = ApiStandIn.start();
        streams = ChannelStreamStandIn.of(api);
        ValvoroScreen.signInWithChannel5(api);
    }


    @After
    public void stopApi() {
        api.stop();
    }

    /**
     * These are the extras the screen reads. The timestamp 0 put here is what appears in the first
     * recorded stream request, "5:0".
     */
    private static Intent channel5() {
        return new Intent().putExtra("channel_id", 5).putExtra("timestamp", 0).putExtra("duration", -1)
                .putExtra("channel_name", "Пятый").putExtra("caller", "");
    }

    private ActivityController<ChannelActivity> open() throws Exception {
        ActivityController<ChannelActivity> controller = Robolectric.buildActivity(ChannelActivity.class, channel5()).setup();
        ChannelActivity screen = controller.get();
        // Tests later read and click adapter item 0, so the schedule must have rows before open()
        // returns.
        Settle.until(() -> screen.livePlayer != null && screen.livePlayer.getCurrentMediaItem() != null && screen.adapter.getCount() > 0);
        // the screen's one-second timer finds the programme on air
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller;
    }

    @Test
    public void openingChannelPlaysItsStreamAndListsTodaysSchedule() throws Exception {
        ChannelActivity screen = open().get();
        // Stream requests are recorded as channel:timestamp.
        assertEquals("5:0", streams.streamRequests.get(0));
        assertEquals(ApiStandIn.BASE + "/v2/streams/5.m3u8", screen.livePlayer.getCurrentMediaItem().localConfiguration.uri.toString());
        int now = (int) (System.currentTimeMillis() / 1000);
        // Picks the catalogue entry for the current hour. For example, with a catalogue of 3 and
        // now = 7200, the index is (7200 / 3600) % 3 = 2.
        Object[] program = streams.catalogue.get((now / 3600) % streams.catalogue.size());
        assertEquals(program[1], screen.current_episode.program_title);
        ChannelScheduleDay.Episode first = (ChannelScheduleDay.Episode) screen.adapter.getItem(0);
        // The first schedule row starts no later than now and less than a day (86400 seconds)
        // before it.
        assertTrue(first.timestamp <= now && now - first.timestamp < 86400);
        assertEquals("Пятый", screen.mTitleTextView.getText().toString());
        ValvoroScreen.play(100, () -> screen.livePlayer.getPlaybackState() == Player.STATE_READY);
    }

    @Test
    public void streamTheServerCannotGiveIsToldToTheViewer() throws Exception {
        // Stopping the API before the screen is built makes its stream request fail. The failure
        // must reach the viewer as the server_not_found_message toast.
        api.stop();
        ChannelActivity screen = Robolectric.buildActivity(ChannelActivity.class, channel5()).setup().get();
        String told = screen.getString(R.string.server_not_found_message);
        Settle.until(() -> told.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pastProgrammeNeedsSubscriptionThenRequestsArchivePosition() throws Exception {
        ChannelActivity screen = open().get();
        // With no subscription, a click on a past programme only shows the archive dialog. No
        // stream is requested, so the count stays at one.
        screen.epgLayout.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_channel_name)).getText().toString().contains(screen.getString(R.string.archive)));
        assertEquals(1, streams.streamRequests.size());

        // Any entry in the static User.subscriptions list is enough for the second click to go
        // through to the archive.
        User.subscriptions.add(new Subscription(new JSONObject().put("id", "sub-1")));
        ChannelScheduleDay.Episode first = (ChannelScheduleDay.Episode) screen.adapter.getItem(0);
        screen.epgLayout.performItemClick(null, 0, 0);
        Settle.until(() -> streams.streamRequests.size() == 2 && screen.livePlayer.getCurrentMediaItem().localConfiguration.uri.toString().contains("ts="));
        // The archive request starts ten seconds before the programme. For example,
        // first.timestamp 36000 gives "5:35990".
        assertEquals("5:" + (first.timestamp - 10), streams.streamRequests.get(1));
        assertEquals(first.timestamp, User.current_timestamp);
    }

    @Test
    public void watchedTimeIsPatchedToTheStat() throws Exception {
        ActivityController<ChannelActivity> controller = open();
        // Five seconds of looper time are the watched time, so the reported number must be at
        // least 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // allowPatch comes before pause, because pausing is what sends the report.
        Settle.allowPatch();
        controller.pause();
        Settle.until(() -> !streams.statReports.isEmpty());
        String report = streams.statReports.get(0);
        // A report reads stat id and seconds, here "stat-1:" followed by the watched seconds.
        assertTrue(report, report.startsWith("stat-1:"));
        assertTrue(report, Integer.parseInt(report.substring("stat-1:".length())) >= 5);
    }

    @Test
    public void savedAudioChoicePassesOverAnUnlabelledTrack() throws Exception {
        // The saved preference for channel 5 asks for an English-labelled track. Playback must
        // still reach READY and be playing when the stream's track carries no label.
        User.currentProfileChannelLanguagePreference = new JSONObject().put("5", new JSONObject().put("label", "English").put("language", "en"));
        try {
            ChannelActivity screen = open().get();
            ValvoroScreen.play(100, () -> screen.livePlayer.getPlaybackState() == Player.STATE_READY && screen.livePlayer.isPlaying());
        } finally {
            // Reset in finally because the preference is a static field and would otherwise carry
            // into other tests.
            User.currentProfileChannelLanguagePreference = null;
        }
    }
}
