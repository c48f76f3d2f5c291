/*
 * Exercises live channels: the category list on the main screen, removing a favourite in edit
 * mode, a refused packet subscription, a packet with an agreement, and the parental PIN.
 * MainScreenTest is used as a helper object. Its signedIn and stopApi run the shared ApiStandIn
 * and user MainScreenTest.USER. The static channel and category lists are then emptied, and two
 * favourites are seeded for that user. The favourites category is opened by passing category_id
 * -2, the id the list test finds on the favourites entry.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.ChannelCategory;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.stub.ApiStandIn;

/** Live channels by category with favourites and packets. */
@RunWith(RobolectricTestRunner.class)
public class LiveChannelsTest {
    private final MainScreenTest main = new MainScreenTest();

    @Before
    public void signedIn() throws Exception {
        main.signedIn();
        // Emptied so the channel and category lists are rebuilt from the server in each test, not
        // reused from an earlier one.
        User.channels = new ArrayList<>();
        Garbage.chanCats = new ArrayList<>();
        // The map values are channel ids, as the removal test checks a removed channel id against
        // containsValue. This seeds channels 3 and 1.
        main.api().catalogue.favoritesOf(MainScreenTest.USER).put("7", 3);
        main.api().catalogue.favoritesOf(MainScreenTest.USER).put("8", 1);
    }

    @After
    public void stopApi() {
        main.stopApi();
    }

    @Test
    public void livesListFavouritesFirstThenServerCategories() throws Exception {
        MainActivity screen = MainScreenTest.openMain();
        screen.selectItem(1);
        // Three categories are the favourites entry plus the two server categories.
        Settle.until(() -> Garbage.chanCats.size() == 3);
        ListView list = screen.findViewById(R.id.channelsList);
        List<String> names = new ArrayList<>();
        // Adapter items are ChannelCategory objects, so the names are read straight from them in
        // display order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((ChannelCategory) list.getAdapter().getItem(i)).name);
        assertEquals(List.of("Избранное", "Общие", "Кино"), names);
        ChannelCategory favourites = (ChannelCategory) list.getAdapter().getItem(0);
        // Favourites carries id -2, the same id the grid tests pass as category_id. It holds
        // exactly the two seeded channels.
        assertEquals(-2, favourites.id);
        assertEquals(2, favourites.channels.size());
    }

    @Test
    public void editModeRemovesATappedFavourite() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelCategoryActivity.class).putExtra("category_id", -2);
        ChannelCategoryActivity screen = Robolectric.buildActivity(ChannelCategoryActivity.class, intent).setup().get();
        GridView grid = screen.findViewById(R.id.channelsList);
        Settle.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // In this test, the search button's click is what switches the grid into edit mode.
        screen.findViewById(R.id.search).performClick();
        // The id is captured before the tap because the list shrinks once the favourite is
        // removed.
        int removed = User.favoriteChannels.get(0).id;
        grid.performItemClick(null, 0, 0);
        // Both the server's favourites and the grid must drop to one entry. Only then is the
        // removal confirmed on both sides.
        Settle.until(() -> main.api().catalogue.favoritesOf(MainScreenTest.USER).size() == 1 && grid.getAdapter().getCount() == 1);
        assertTrue(!main.api().catalogue.favoritesOf(MainScreenTest.USER).containsValue(removed));
    }

    @Test
    public void refusedSubscribeShowsTheServersError() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PacketActivity.class).putExtra("packet_id", 2);
        // visible before resume: the packet's answer posts to the window's handler, which a device attaches before it can arrive
        PacketActivity screen = Robolectric.buildActivity(PacketActivity.class, intent).create().start().postCreate(null).visible().resume().get();
        TextView title = screen.findViewById(R.id.title);
        // The title "Кино" shows that packet 2's answer has arrived. Subscribe is clicked only
        // after that.
        Settle.until(() -> title.getText().toString().equals("Кино"));
        screen.findViewById(R.id.subscribe).performClick();
        // The subscribe click first shows a confirmation dialog, and its positive button sends the
        // request.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits for a dialog other than the confirmation. That dialog is the error built
        // from the server's refusal.
        Settle.until(() -> ShadowDialog.getLatestDialog() != confirm);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Недостаточно средств на лицевом счёте", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // A refused subscription must leave the user with no subscriptions on the server.
        assertTrue(main.api().billing.subscriptionsOf(MainScreenTest.USER).isEmpty());
    }

    @Test
    public void packetWithAnAgreementIsSubscribedOnItsOwnScreenShowingTheText() throws Exception {
        // Giving packet 2 an agreement URL is what the test relies on to make
        // PacketSubscribeActivity show the agreement text.
        main.api().billing.packets.get(2).put("agreement", ApiStandIn.BASE + "/v2/docs/agreement");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PacketSubscribeActivity.class).putExtra("packet_id", 2).putExtra("packet_name", "Кино");
        PacketSubscribeActivity screen = Robolectric.buildActivity(PacketSubscribeActivity.class, intent).setup().get();
        TextView agreement = screen.findViewById(R.id.agreementText);
        // The shown text must contain the document the API serves as "agreement".
        Settle.until(() -> agreement.getText().toString().contains(main.api().documents.get("agreement")));
    }

    @Test
    public void parentalPinOpensOneChannelAndIsAskedAgainForTheNext() throws Exception {
        // The PIN set here is the one typed below.
        User.parent_control_pin = "1234";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelCategoryActivity.class).putExtra("category_id", -2);
        ChannelCategoryActivity screen = Robolectric.buildActivity(ChannelCategoryActivity.class, intent).setup().get();
        GridView grid = screen.findViewById(R.id.channelsList);
        Settle.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        Channel channel = (Channel) grid.getAdapter().getItem(0);
        // The PIN dialog is opened directly for the first favourite rather than through a grid
        // tap.
        screen.showParentalDialog(channel);
        SettingsJobsTest.type(screen.code, "1234");
        // The correct PIN opens that channel in ChannelValvoroActivity.
        assertEquals(ChannelValvoroActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Dialog shown = ShadowDialog.getLatestDialog();
        // Asking for the same channel again must not build a new dialog, so the latest dialog
        // stays the remembered one. One digit is not a full PIN, so nothing starts, which shows
        // the earlier correct PIN was not kept for the next opening.
        screen.showParentalDialog(channel);
        screen.code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertSame(shown, ShadowDialog.getLatestDialog());
    }
}
