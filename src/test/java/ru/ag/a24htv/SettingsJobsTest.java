package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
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
import ru.ag.a24htv.Data.Language;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.stub.ApiStandIn;

/** Promo keys and the audio language order (jobs 15, 18), signed in as user 7. */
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
