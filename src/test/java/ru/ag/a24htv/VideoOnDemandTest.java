/*
 * Checks the video-on-demand screens while signed in. A MainScreenTest instance's signedIn and
 * stopApi wrap each test, and VideoStandIn serves videos and keeps watch history keyed by history
 * id. card() builds a VODActivity for a video id and waits for its video; film 31 and series 32
 * are used. Tests follow each tap to the intent it starts, then build the started activity from
 * that intent, so the extras arrive exactly as the app passes them. Garbage.packets is emptied
 * after each test, since some tests fill it through openMain.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.DataAdapters.SeasonEpisodesAdapter;
import ru.ag.a24htv.stub.ApiStandIn;
import ru.ag.a24htv.stub.VideoStandIn;

/** Video on demand: a genre's films, the video card, watching a film or resuming a series, the player resuming from history, the buy dialog. */
@RunWith(RobolectricTestRunner.class)
public class VideoOnDemandTest {
    private final MainScreenTest main = new MainScreenTest();
    private VideoStandIn vod;

    @Before
    public void signedIn() throws Exception {
        main.signedIn();
        // VideoStandIn attaches to the same API as main, so streams and history go through one
        // server.
        vod = VideoStandIn.of(main.api());
    }

    @After
    public void stopApi() {
        main.stopApi();
        Garbage.packets = new ArrayList<>();
    }

    private static VODActivity card(int id) throws InterruptedException {
        VODActivity card = Robolectric.buildActivity(VODActivity.class, new Intent().putExtra("video_id", id)).setup().get();
        // The card loads its video asynchronously, and later code reads card.video.
        Settle.until(() -> card.video != null);
        return card;
    }

    @Test
    public void genreListsItsFilms() throws Exception {
        Intent intent = new Intent().putExtra("genre_id", 2011).putExtra("genre_name", "Комедии").putExtra("template", "genres");
        GenreActivity genre = Robolectric.buildActivity(GenreActivity.class, intent).setup().get();
        GridView grid = genre.findViewById(R.id.videosList);
        // Genre 2011 holds three films, the first of them "Комедия стенда".
        Settle.until(() -> grid.getCount() == 3);
        assertEquals("Комедия стенда", ((Video) grid.getItemAtPosition(0)).title);
        assertEquals("Комедии", ((TextView) genre.findViewById(R.id.title)).getText().toString());
        // its event name ends in a space, sent raw, and the collector still finds it signed
        Settle.until(() -> main.api().metricsHits.stream().anyMatch(h -> h.contains("\"t\":\"filter_view \"")));
    }

    @Test
    public void videoCardListsSeasonsAndEpisodes() throws Exception {
        VODActivity card = card(32);
        LinearLayout seasons = card.findViewById(R.id.seasonsList);
        assertEquals(2, seasons.getChildCount());
        for (int i = 0; i < 2; i++) {
            // Season titles end in their number, 1 and then 2.
            assertTrue(((TextView) seasons.getChildAt(i).findViewById(R.id.season_title)).getText().toString().endsWith(" " + (i + 1)));
            assertEquals(2, ((RecyclerView) seasons.getChildAt(i).findViewById(R.id.episodesList)).getAdapter().getItemCount());
        }
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void episodeRowBoundAgainKeepsOnlyItsNewEpisodesHistory() throws Exception {
        VODActivity card = card(32);
        // Only the second episode has history: 2650 of its 2700 seconds.
        vod.history.put("h-3202", 2650);
        ArrayList<Video.Episode> episodes = new ArrayList<>();
        for (String history : new String[] {"h-3201", "h-3202"}) {
            Video.Episode episode = card.video.new Episode();
            episode.history_id = history;
            episode.duration = 2700;
            episodes.add(episode);
        }
        RecyclerView.Adapter adapter = new SeasonEpisodesAdapter(card, episodes, card.video);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(card), 0);
        // Binds one row to episode 0 and then to episode 1. Any history reply meant for the first
        // binding must not change episode 0 or the row.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        Settle.until(() -> row.itemView.findViewById(R.id.viewed).getVisibility() == View.VISIBLE);
        // The sleep and idle give any late reply time to land, so the checks below would see a
        // stale update if one happened.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, episodes.get(0).history_pos);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.viewed).getVisibility());
        // The nearly finished episode shows viewed together with a zero-width progress bar.
        assertEquals(0, row.itemView.findViewById(R.id.progress).getLayoutParams().width);
    }

    @Test
    public void episodePlaysItsStreamFromTheHistoryAndPatchesItBack() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts VODPlayerActivity for episode 3201 of video 32. The player then begins where
        // VideoStandIn's history puts it, 754 seconds.
        Garbage.lauchVOD(from, 32, 3201, 600, "Сериал стенда, 1-1", "12");
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(VODPlayerActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<VODPlayerActivity> controller = Robolectric.buildActivity(VODPlayerActivity.class, next).setup();
        VODPlayerActivity player = controller.get();
        // Positions are in milliseconds, so 754000 is 754 seconds.
        Settle.until(() -> player.player.getCurrentMediaItem() != null && player.player.getCurrentPosition() >= 754000);
        assertEquals(ApiStandIn.BASE + "/v2/streams/v32-3201.m3u8", player.player.getCurrentMediaItem().localConfiguration.uri.toString());
        ValvoroScreen.play(100, () -> player.player.getPlaybackState() == Player.STATE_READY);
        assertEquals(754, player.player.getCurrentPosition() / 1000);

        // Seeks to 800 seconds. Pausing must then patch history h-3201 to 800.
        player.player.seekTo(800000);
        Settle.allowPatch();
        controller.pause();
        Settle.until(() -> vod.history.get("h-3201") == 800);
    }

    @Test
    public void watchPlaysAFilmAndOffersToResumeASeriesFromItsHistory() throws Exception {
        // A subscription to packet 3 unlocks the videos. openMain loads it into
        // User.subscriptions.
        main.api().billing.grantSubscription(MainScreenTest.USER, 3);
        MainScreenTest.openMain();
        Settle.until(() -> User.subscriptions.size() == 1);
        VODActivity film = card(31);
        film.findViewById(R.id.watch).performClick();
        Intent next = shadowOf(film).getNextStartedActivity();
        // A film starts its single episode, 3101, at position 0.
        assertEquals(3101, next.getIntExtra("episode_id", 0));
        assertEquals(0, next.getIntExtra("position", -1));
        VODPlayerActivity player = Robolectric.buildActivity(VODPlayerActivity.class, next).setup().get();
        Settle.until(() -> player.player.getCurrentMediaItem() != null);
        assertEquals(ApiStandIn.BASE + "/v2/streams/v31-3101.m3u8", player.player.getCurrentMediaItem().localConfiguration.uri.toString());

        VODActivity series = card(32);
        series.findViewById(R.id.watch).performClick();
        // A series with history offers to resume. List item 0 resumes episode 3201 at 754 seconds.
        Settle.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog resume = (AlertDialog) ShadowDialog.getLatestDialog();
        resume.getListView().performItemClick(null, 0, 0);
        next = shadowOf(series).getNextStartedActivity();
        assertEquals(3201, next.getIntExtra("episode_id", 0));
        assertEquals(754, next.getIntExtra("position", 0));
    }

    @Test
    public void videoWithoutItsPacketOpensTheBuyDialogListingIt() throws Exception {
        MainScreenTest.openMain();
        // openMain loads three packets. The buy dialog lists only those that include the video.
        Settle.until(() -> Garbage.packets.size() == 3);
        VODActivity card = card(32);
        card.findViewById(R.id.watch).performClick();
        // Settling also runs what the tap posted: Butterknife turns its static tap debounce back on
        // only then, and left off it would swallow every later test's taps in this sandbox.
        Settle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_channel_name)).getText().toString().startsWith("\"Сериал стенда\""));
        LinearLayout packets = dialog.findViewById(R.id.dialog_button_layout);
        // Only packet 3, "Видеотека", offers video 32, and tapping it opens PacketActivity for
        // that packet.
        assertEquals(1, packets.getChildCount());
        assertEquals("Видеотека", ((TextView) packets.getChildAt(0).findViewById(R.id.name)).getText().toString());
        packets.getChildAt(0).findViewById(R.id.container).performClick();
        Intent next = shadowOf(card).getNextStartedActivity();
        assertEquals(PacketActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("packet_id", 0));
        dialog.dismiss();
    }
}
