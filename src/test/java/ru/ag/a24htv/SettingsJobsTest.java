/*
 * Exercises search, the settings screen and logout, the parental PIN, promo codes, audio language
 * order and metric events, all against an ApiStandIn started per test. signIn sets the static User
 * and Garbage fields for user 7 on device-7, with PIN 0000, no parent rights and an empty channel
 * list. Screens are built with Robolectric and driven through their views, dialogs and public
 * fields. Results are checked both on screen and in the API's recorded state: settings, devices
 * and metricsHits. The type() helper sends PIN digits as key events, which is how the parental
 * screen reads them.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Language;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.stub.ApiStandIn;

/** Search, settings, parental PIN, promo keys, audio language order and metrics, signed in as user 7. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private ApiStandIn api;

    @Before
    public void signIn() throws Exception {
        api = ApiStandIn.start();
        // The token for user 7 makes the screens' requests count as that user.
        User.access_token = api.issueToken(7).getString("access_token");
        User.deviceId = Garbage.deviceId = "device-7";
        api.registerDevice("device-7", 7);
        User.parent_control_pin = "0000";
        User.is_parent = false;
        // An empty list means search sees only the channels a test adds.
        Garbage.channels = new ArrayList<>();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    @Test
    public void searchFindsChannelsAndProgrammesAndOpensOne() throws Exception {
        Channel sport = new Channel();
        sport.id = 11;
        sport.name = "Матч 1";
        // This is the only channel known locally, so it becomes the one channel result.
        Garbage.channels.add(sport);
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        screen.mSearchWidget.setQuery("матч", false);
        // The three results come in this order: the channel, then a programme, then a video.
        Settle.until(() -> screen.programs.size() == 3);
        assertEquals("Матч 1", screen.programs.get(0).channels.get(0).name);
        assertEquals("Матч недели", screen.programs.get(1).title);
        assertEquals("video", screen.programs.get(2).type);
        assertEquals("Матч века", screen.programs.get(2).title);
        RecyclerView list = screen.searchResult;
        // A RecyclerView creates no rows until it is measured and laid out. A 4000-pixel height
        // leaves room for all three rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // Row 1 is the programme "Матч недели". Tapping it must start ProgramActivity, which then
        // shows that title.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.container).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProgramActivity.class.getName(), next.getComponent().getClassName());
        ProgramActivity card = Robolectric.buildActivity(ProgramActivity.class, next).setup().get();
        TextView title = card.findViewById(R.id.progtitle);
        Settle.until(() -> title.getText().toString().equals("Матч недели"));
    }

    /** Types the digits as key presses, down and up, the way a keypad sends them. */
    static void type(EditText field, String digits) {
        for (char digit : digits.toCharArray()) {
            // Maps a character to a key code as KEYCODE_0 plus the character's offset from '0'.
            // For example, '3' gives KEYCODE_3.
            int key = KeyEvent.KEYCODE_0 + digit - '0';
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    @Test
    public void settingsShowTheUserAndLogoutRemovesTheDevice() throws Exception {
        // a user who signed in with a phone, on the tariff and one of its two packets
        int anna = api.signIn.addUser("79990000041", "79990000041", "");
        User.access_token = api.issueToken(anna).getString("access_token");
        String device = User.deviceId = Garbage.deviceId = api.signIn.addDevice(anna, "Robolectric", "TV");
        api.billing.grantSubscription(anna, 1);
        api.billing.grantSubscription(anna, 2);
        User.current_profile = new UserProfile();
        User.subscriptions = new ArrayList<>();
        Application24htv.isMessageStarted = false;
        Garbage.packets = new ArrayList<>();
        // Channels load asynchronously. Garbage.channelsLoaded marks when they are done, so the
        // main screen opens only after that.
        Garbage.loadChannels(RuntimeEnvironment.getApplication());
        Settle.until(() -> Garbage.channelsLoaded);
        MainActivity main = MainScreenTest.openMain();
        main.loadProfile();
        Settle.until(() -> ((TextView) main.findViewById(R.id.current_user_id)).getText().toString().equals("79990000041"));
        assertEquals("Стенд 24", ((TextView) main.findViewById(R.id.user_provider)).getText().toString());
        Settle.until(() -> ((TextView) main.findViewById(R.id.current_packet)).getText().toString().equals("1 из 2"));
        // the tariff list reads the period "0-0-1" as days-months-years: a year
        main.findViewById(R.id.tariffLayout).performClick();
        ListView tariffs = main.findViewById(R.id.spinnerPackets);
        TextView period = tariffs.getAdapter().getView(0, null, tariffs).findViewById(R.id.period);
        assertEquals(main.getString(R.string.per_year), period.getText().toString());
        // Tapping the user row asks whether to log out, and the dialog's positive button confirms.
        main.findViewById(R.id.userLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Settle.until(main::isFinishing);
        // Logout finishes the main screen with result code 1 and removes the device from the API's
        // devices.
        assertEquals(1, shadowOf(main).getResultCode());
        assertFalse(api.devices.containsKey(device));
    }


    @Test
    public void pinTypedTwiceIsSavedThenAskedAndAWrongOneRefused() throws Exception {
        // The saved PIN is checked in api.settings, so patching is allowed before the screen is
        // opened.
        Settle.allowPatch();
        ParentControlActivity screen = Robolectric.buildActivity(ParentControlActivity.class).setup().get();
        // Tapping the current PIN row starts setting a new PIN. The same four digits are typed
        // twice to confirm it.
        screen.findViewById(R.id.currentPinLayout).performClick();
        type(screen.code, "1234");
        type(screen.code, "1234");
        Settle.until(() -> api.settings.users.containsKey(7) && api.settings.users.get(7).optString("pincode").equals("1234"));
        ParentControlActivity asking = Robolectric.buildActivity(ParentControlActivity.class).setup().get();
        // A second, fresh screen asks for the PIN. A wrong code typed twice leaves is_parent
        // false; the saved code sets it to true.
        asking.showParentalDialog(3);
        type(asking.code, "9999");
        type(asking.code, "9999");
        assertFalse(User.is_parent);
        type(asking.code, "1234");
        type(asking.code, "1234");
        assertTrue(User.is_parent);
    }

    @Test
    public void knownPromoKeyActivatesAndUnknownOneIsRefused() throws Exception {
        PromocodeActivity screen = Robolectric.buildActivity(PromocodeActivity.class).setup().get();
        // A known key shows the packet and period it grants. An unknown key brings up the refusal
        // text in a dialog's message.
        screen.promocode.setText("welcome7");
        screen.sendPromocode();
        Settle.until(() -> screen.congrats_text.getText().toString().equals("Пакет «Кино» на 7 дней"));
        screen.promocode.setText("FREE-FOREVER");
        screen.sendPromocode();
        Settle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("Промокод не найден", ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void draggedLanguageOrderIsKept() throws Exception {
        ActivityController<LanguageSettingsActivity> controller = Robolectric.buildActivity(LanguageSettingsActivity.class).setup();
        RecyclerView list = controller.get().languagesList;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // The drag callback sits in ItemTouchHelper's private mCallback field. The helper is the
        // list's first item decoration, so reflection reads the callback from there.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0)))
                .onMove(list, list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(0));
        // Pausing stores the order. Clearing audioLanguages and calling loadDeviceId then reads it
        // back, so the check sees the stored order rather than the in-memory list.
        controller.pause();
        Garbage.audioLanguages = new ArrayList<>();
        Garbage.loadDeviceId(controller.get());
        ArrayList<Language> kept = Garbage.audioLanguages;
        // Moving row 2 to row 0 puts deu first, ahead of rus and eng.
        assertEquals("deu rus eng", kept.get(0).key + " " + kept.get(1).key + " " + kept.get(2).key);
        // Priorities fall strictly down the list, so the first language ranks highest.
        assertTrue(kept.get(0).priority > kept.get(1).priority && kept.get(1).priority > kept.get(2).priority);
    }

    @Test
    public void metricEventReachesCollectorSigned() throws Exception {
        org.robolectric.Robolectric.buildActivity(SearchActivity.class).setup();
        // Opening search alone sends an init event for page "search". The hit is matched on its
        // JSON fields t and p.
        Settle.until(() -> api.metricsHits.stream().anyMatch(h -> h.startsWith("event?") && h.contains("\"t\":\"init\"") && h.contains("\"p\":\"search\"")));
    }
}
