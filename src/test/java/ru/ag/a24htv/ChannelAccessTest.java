/*
 * Robolectric tests of tapping the third recommended channel on the home screen, once without a
 * subscription and once after billing grants one. Setup and teardown go through a MainScreenTest
 * instance, which signs in and stops its API. tapThirdChannel opens the main screen, waits for the
 * expected subscription count, then clicks adapter position 2 of the second home row. The locked
 * case expects a buy dialog listing one packet. The granted case follows the started intent into
 * ChannelValvoroActivity and checks the config request, the stream URI, playback, and that no
 * dialog shows over that screen.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.stub.PlayerContentStandIn;
import ru.welsavia.channelone.tv1player.player.VideoPlayer;

/** Channel access, tapped on the home row of recommended channels. */
@RunWith(RobolectricTestRunner.class)
public class ChannelAccessTest {
    private final MainScreenTest main = new MainScreenTest();

    @Before
    public void signedIn() throws Exception {
        main.signedIn();
    }

    @After
    public void stopApi() {
        main.stopApi();
    }

    private static MainActivity tapThirdChannel(int subscriptions) throws Exception {
        MainActivity screen = MainScreenTest.openMain();
        // Waiting on the count makes the tap land after subscriptions load, so the access check
        // sees the final list: 0 when locked, 1 after the grant.
        Settle.until(() -> User.subscriptions.size() == subscriptions);
        // Row index 1 and adapter position 2 pick the third channel of the second home row.
        RecyclerView channels = MainScreenTest.homeRows(screen).getChildAt(1).findViewById(R.id.itemsList);
        // The view holder exists only once the list has laid out that position.
        Settle.until(() -> channels.findViewHolderForAdapterPosition(2) != null);
        channels.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.channelContainer).performClick();
        return screen;
    }

    @Test
    public void lockedChannelOpensBuyDialogListingItsPackets() throws Exception {
        tapThirdChannel(0);
        Settle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_layout) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout packets = dialog.findViewById(R.id.dialog_button_layout);
        assertEquals(1, packets.getChildCount());
        assertEquals("Кино", ((TextView) packets.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void withGrantedSubscriptionTheSameTapStartsThePlayer() throws Exception {
        // Granting subscription 2 to the test user before opening lets the same tap pass the
        // access check.
        main.api().billing.grantSubscription(MainScreenTest.USER, 2);
        MainActivity screen = tapThirdChannel(1);
        Settle.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChannelValvoroActivity.class.getName(), next.getComponent().getClassName());
        // Position 2 carries channel id 3, the same id that appears in the config request path
        // /sdk/3.json.
        assertEquals(3, next.getIntExtra("channel_id", 0));
        // it plays through the player library: the channel's config, then its region's stream with a session token
        ActivityController<ChannelValvoroActivity> player = Robolectric.buildActivity(ChannelValvoroActivity.class, next).setup();
        Settle.until(() -> player.get().valvoroTVPlayer != null);
        StyledPlayerView view = player.get().findViewById(R.id.player_view);
        assertEquals("/sdk/3.json", main.api().player.requests.get(0));
        String uri = view.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString();
        assertTrue(uri, uri.startsWith(PlayerContentStandIn.BASE + "/live/3/") && uri.contains("?s="));
        // the stand-in's stream plays; the programme on air, when the screen found it (its schedule answered after the
        // stream started the clock), fills the card beside it, and no error dialog shows on that screen
        ValvoroScreen.play(100, () -> player.get().valvoroTVPlayer.getState() == VideoPlayer.State.STARTED);
        Settle.until(() -> player.get().current_episode == null || player.get().title.length() > 0);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // A dialog passes if it is closed or belongs to another activity, so only one still
            // showing over the player screen fails.
            assertTrue(!shown.isShowing() || ((ContextWrapper) shown.getContext()).getBaseContext() != player.get());
        }
        player.pause().stop().destroy();
    }
}
