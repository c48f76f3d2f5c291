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

/** Search, settings, parental PIN, promo keys, audio language order and metrics (jobs 12 to 15, 18, 19), signed in as user 7. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private ApiStandIn api;

    @Before
    public void signIn() throws Exception {
        api = ApiStandIn.start();
        User.access_token = api.issueToken(7).getString("access_token");
        User.deviceId = Garbage.deviceId = "device-7";
        api.registerDevice("device-7", 7);
        User.parent_control_pin = "0000";
        User.is_parent = false;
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
        sport.name = "Спорт 1";
        Garbage.channels.add(sport);
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        screen.mSearchWidget.setQuery("спорт", false);
        Settle.until(() -> screen.programs.size() == 3);
        assertEquals("Спорт 1", screen.programs.get(0).channels.get(0).name);
        assertEquals("Новости спорта", screen.programs.get(1).title);
        assertEquals("video", screen.programs.get(2).type);
        RecyclerView list = screen.searchResult;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.container).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProgramActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(301, next.getIntExtra("program_id", 0));
    }

    /** Types the digits as key presses, down and up, the way a keypad sends them. */
    private static void type(EditText field, String digits) {
        for (char digit : digits.toCharArray()) {
            int key = KeyEvent.KEYCODE_0 + digit - '0';
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    @Test
    public void settingsShowTheUserAndLogoutRemovesTheDevice() throws Exception {
        User.current_profile = new UserProfile();
        User.subscriptions = new ArrayList<>();
        Application24htv.isMessageStarted = false;
        Garbage.packets = new ArrayList<>();
        Garbage.loadChannels(RuntimeEnvironment.getApplication());
        Settle.until(() -> Garbage.channelsLoaded);
        MainActivity main = MainScreenTest.openMain();
        main.loadProfile();
        Settle.until(() -> ((TextView) main.findViewById(R.id.current_user_id)).getText().toString().equals("79000000007"));
        assertEquals("Стенд 24", ((TextView) main.findViewById(R.id.user_provider)).getText().toString());
        main.findViewById(R.id.userLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Settle.until(main::isFinishing);
        assertEquals(1, shadowOf(main).getResultCode());
        assertFalse(api.devices.containsKey("device-7"));
    }


    @Test
    public void pinTypedTwiceIsSavedThenAskedAndAWrongOneRefused() throws Exception {
        Settle.allowPatch();
        ParentControlActivity screen = Robolectric.buildActivity(ParentControlActivity.class).setup().get();
        screen.findViewById(R.id.currentPinLayout).performClick();
        type(screen.code, "1234");
        type(screen.code, "1234");
        Settle.until(() -> api.settings.users.containsKey(7) && api.settings.users.get(7).optString("pincode").equals("1234"));
        ParentControlActivity asking = Robolectric.buildActivity(ParentControlActivity.class).setup().get();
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
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0)))
                .onMove(list, list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(0));
        controller.pause();
        Garbage.audioLanguages = new ArrayList<>();
        Garbage.loadDeviceId(controller.get());
        ArrayList<Language> kept = Garbage.audioLanguages;
        assertEquals("deu rus eng", kept.get(0).key + " " + kept.get(1).key + " " + kept.get(2).key);
        assertTrue(kept.get(0).priority > kept.get(1).priority && kept.get(1).priority > kept.get(2).priority);
    }

    @Test
    public void metricEventReachesCollectorSigned() throws Exception {
        org.robolectric.Robolectric.buildActivity(SearchActivity.class).setup();
        Settle.until(() -> api.metricsHits.stream().anyMatch(h -> h.startsWith("event?") && h.contains("\"t\":\"init\"") && h.contains("\"p\":\"search\"")));
    }
}
