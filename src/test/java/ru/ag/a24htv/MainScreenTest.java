/*
 * Covers the main shell: the drawer entries, the home rows, promo pager taps, a server message
 * dialog, the no-money screen, token renewal, and a failed channel load. signedIn starts an
 * ApiStandIn and issues a token for USER. It sets a named profile, resets the static
 * subscriptions, packets and message flag, and loads channels before any screen opens. Other test
 * classes create this class and call signedIn, stopApi, api(), openMain and homeRows as shared
 * helpers. openMain waits for five drawer entries and loaded channels. homeRows waits until the
 * row list shows more than one child.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.GlobalFilter;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.stub.ApiStandIn;

/** The main shell: drawer, home rows, promo taps, server messages, no-money screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Package-visible so the other test classes address the same user in the API's maps.
     */
    static final int USER = 5;
    private ApiStandIn api;

    @Before
    public void signedIn() throws Exception {
        api = ApiStandIn.start();
        // A real token for USER makes later requests count as that user.
        User.access_token = api.issueToken(USER).getString("access_token");
        User.current_profile = new UserProfile();
        User.current_profile.profile.name = "Анна";
        User.subscriptions = new ArrayList<>();
        // These statics outlive a test, so they are reset each time to avoid carrying state over.
        Application24htv.isMessageStarted = false;
        Garbage.packets = new ArrayList<>();
        // Channels are loaded and awaited before any screen is built, so screens that read
        // Garbage's channels find them ready.
        Garbage.loadChannels(RuntimeEnvironment.getApplication());
        Settle.until(() -> Garbage.channelsLoaded);
    }

    @After
    public void stopApi() {
        api.stop();
    }

    ApiStandIn api() {
        return api;
    }

    static MainActivity openMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five matches the title list asserted in the drawer test. User.channelsLoades must also
        // be set before the screen is used.
        Settle.until(() -> main.filters.size() == 5 && User.channelsLoades);
        return main;
    }

    static ListView homeRows(MainActivity main) throws InterruptedException {
        ListView rows = main.findViewById(R.id.scrollView);
        // More than one child guarantees that getChildAt(1), the channel row, exists for the
        // callers.
        Settle.until(() -> rows.getAdapter() != null && rows.getChildCount() > 1);
        return rows;
    }

    @Test
    public void drawerHasFixedEntriesAndServerFiltersAndHomeShowsRows() throws Exception {
        MainActivity main = openMain();
        List<String> titles = new ArrayList<>();
        for (MainActivity.ItemOfMenu item : main.filters) titles.add(item.title);
        assertEquals(List.of("Главная", "Телеканалы", "Передачи", "Спорт", "Фильмы"), titles);
        ListView rows = homeRows(main);
        List<String> types = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) types.add(((GlobalFilter) rows.getAdapter().getItem(i)).type);
        // One promo row, one channel row, two history rows and a video collection, in server
        // order.
        assertEquals(List.of("promo_wide", "channel", "history", "history", "videocollection"), types);
        // Row 1 is the channel row, and its horizontal list fills in after the row itself.
        RecyclerView channels = rows.getChildAt(1).findViewById(R.id.itemsList);
        Settle.until(() -> channels.getAdapter() != null);
        // the recommended row: the stand-in's channels under 18
        assertEquals(3, channels.getAdapter().getItemCount());
        assertEquals("Рекомендуемые каналы", ((TextView) rows.getChildAt(1).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void promoTapsOpenThePacketOrShowTheText() throws Exception {
        MainActivity main = openMain();
        ViewPager pager = homeRows(main).getChildAt(0).findViewById(R.id.viewpagerTop);
        // The pager starts on page 1, the first real promo, because page 0 is a copy of the last.
        // With 2 promos, the count is 1 + 2 + 1 = 4.
        assertEquals(1, pager.getCurrentItem());
        // the pages are the last promo, every promo, then the first again
        assertEquals(4, pager.getAdapter().getCount());
        // Tapping the first child opens the packet behind that promo, packet 2.
        pager.getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PacketActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("packet_id", 0));
        // Tapping the second child shows the promo's text in the in-screen modal instead of
        // starting an activity.
        pager.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.promo_modal_dialog).getVisibility());
        assertEquals("Новое в каталоге", ((TextView) main.findViewById(R.id.dialogHeader)).getText().toString());
    }

    @Test
    public void serverMessageIsShownThenDeletedOnClose() throws Exception {
        openMain();
        // The message dialog appears on its own after the main screen opens, so the test only
        // waits for it.
        Settle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.contains("Кино стенда"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Closing with the positive button must delete the message on the server for USER.
        Settle.until(() -> api.catalogue.messagesOf(USER).isEmpty());
    }

    @Test
    public void noSubscriptionOpensNoMoneyWhichClosesWithTwoOnceOneExists() throws Exception {
        MainActivity main = openMain();
        ((Application24htv) main.getApplication()).checkTariffs.run();
        // The tariff check is run directly instead of waiting for its schedule. With no
        // subscription, it must start NoMoneyActivity.
        Settle.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(NoMoneyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Robolectric does not launch started activities itself, so NoMoneyActivity is built
        // separately.
        ActivityController<NoMoneyActivity> controller = Robolectric.buildActivity(NoMoneyActivity.class).setup();
        NoMoneyActivity noMoney = controller.get();
        TextView support = noMoney.findViewById(R.id.abonent_service);
        Settle.until(() -> support.getText().toString().contains(api.supportPhone));
        assertTrue(!noMoney.isFinishing());
        // The subscription is granted while the screen is open. Pausing and resuming is what the
        // test relies on to make the screen check again.
        api.billing.grantSubscription(USER, 1);
        controller.pause().resume();
        Settle.until(noMoney::isFinishing);
        // Once a subscription exists, the screen closes itself with result code 2.
        assertEquals(2, shadowOf(noMoney).getResultCode());
    }

    @Test
    public void expiredTokenIsRenewedAndTheRequestRepeated() throws Exception {
        // The device is registered to USER, so the API can issue a new token for device-9.
        api.registerDevice("device-9", USER);
        User.deviceId = "device-9";
        // An unknown token makes the channel request fail authorisation, and Garbage.channels is
        // cleared so the load must really happen.
        User.access_token = "expired";
        Garbage.channels = null;
        Garbage.loadChannels(RuntimeEnvironment.getApplication());
        Settle.until(() -> Garbage.channelsLoaded);
        assertFalse(Garbage.channels.isEmpty());
        // Channels arrived, and the token now held maps to USER, so the request was repeated with
        // a renewed token.
        assertEquals(Integer.valueOf(USER), api.tokens.get(User.access_token));
    }

    @Test
    public void failedChannelLoadStillReleasesTheWaitingScreen() throws Exception {
        // With the API stopped, the channel load fails.
        api.stop();
        boolean[] released = {false};
        Garbage.loadChannels(RuntimeEnvironment.getApplication());
        // The callback is set after the load is started and must still run even though the load
        // failed.
        Garbage.setCallback(() -> released[0] = true);
        Settle.until(() -> released[0] && Garbage.channelsLoaded);
        // A new API is started so that stopApi in @After has a running instance to stop.
        api = ApiStandIn.start();
    }
}
