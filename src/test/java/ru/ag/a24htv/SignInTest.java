package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivity;
import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivityStart;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.stub.ApiStandIn;

/** Sign-in: phone code, login, the device limit, profiles; against the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String PHONE = "79990000001";
    private ApiStandIn api;
    private int user;

    @Before
    public void startApi() throws Exception {
        api = ApiStandIn.start();
        user = api.signIn.addUser(PHONE, "abonent0001", "secret1");
        // The static sign-in state is emptied so that each test starts signed out; the wrong-code
        // test relies on the token staying "".
        User.deviceId = "";
        User.access_token = "";
        User.new_user = false;
        User.isDeleting = false;
        User.current_profile = null;
        Garbage.deviceId = "";
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** From the launcher's button to the phone screen, shown. */
    private AuthorizationActivity phoneStep() throws Exception {
        AuthorizationActivityStart start = Robolectric.buildActivity(AuthorizationActivityStart.class).setup().get();
        // The launcher's button starts the phone screen. Its intent is built here, because
        // Robolectric only records the start.
        start.findViewById(R.id.action_button).performClick();
        Intent phoneScreen = shadowOf(start).getNextStartedActivity();
        AuthorizationActivity screen = Robolectric.buildActivity(AuthorizationActivity.class, phoneScreen).setup().get();
        // The form is shown only after the screen's own startup work, so the test waits for it.
        Settle.until(() -> screen.findViewById(R.id.content_frame).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** From the launcher's button to the phone screen's code step. */
    private AuthorizationActivity codeStep(String phone) throws Exception {
        AuthorizationActivity screen = phoneStep();
        ((EditText) screen.findViewById(R.id.user_login)).setText(phone.substring(1));
        screen.findViewById(R.id.action_button).performClick();
        Settle.until(() -> screen.findViewById(R.id.password_layout).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static String started(Activity screen) throws Exception {
        // Waits with peek, which leaves the intent queued, then takes it with get. A later
        // getNextStartedActivity therefore sees the next start, not this one.
        Settle.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void phoneCodeSignsInAndOpensProfiles() throws Exception {
        AuthorizationActivity screen = codeStep(PHONE);
        ((EditText) screen.findViewById(R.id.user_password)).setText(api.signIn.codeFor(PHONE));
        screen.findViewById(R.id.action_button).performClick();
        assertEquals(ProfileActivity.class.getName(), started(screen));
        // The new token and the new device both belong to the existing user.
        assertEquals(Integer.valueOf(user), api.tokens.get(User.access_token));
        assertEquals(Integer.valueOf(user), api.devices.get(User.deviceId));
    }

    @Test
    public void unknownPhoneIsRegisteredAndNewUserGoesToPromocode() throws Exception {
        AuthorizationActivity screen = codeStep("79990000002");
        ((EditText) screen.findViewById(R.id.user_password)).setText(api.signIn.codeFor("79990000002"));
        screen.findViewById(R.id.action_button).performClick();
        // An unknown phone is registered as a new user, who goes to the promo code screen instead
        // of profiles.
        assertEquals(PromocodeActivity.class.getName(), started(screen));
        // The new user's only device is the one this screen registered.
        assertEquals(User.deviceId, api.signIn.devicesOf(api.tokens.get(User.access_token)).get(0).getString("id"));
    }

    @Test
    public void wrongCodeIsReportedAndDoesNotPass() throws Exception {
        AuthorizationActivity screen = codeStep(PHONE);
        // Picks a code that is sure to differ from the real one: 000000, or 111111 if the real one
        // happens to be 000000.
        String wrong = api.signIn.codeFor(PHONE).equals("000000") ? "111111" : "000000";
        ((EditText) screen.findViewById(R.id.user_password)).setText(wrong);
        screen.findViewById(R.id.action_button).performClick();
        Settle.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Неверный код", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A refused code leaves the token "", as @Before set it.
        assertEquals("", User.access_token);
    }

    @Test
    public void pastTheDeviceLimitATappedDeviceIsRemovedAndTheCheckRunsAgain() throws Exception {
        // Three devices are added before sign-in; the assertions show the fourth sign-in is
        // refused and the list of three appears.
        String old = api.signIn.addDevice(user, "Vendor", "Old");
        api.signIn.addDevice(user, "Vendor", "Second");
        api.signIn.addDevice(user, "Vendor", "Third");
        AuthorizationActivity screen = codeStep(PHONE);
        ((EditText) screen.findViewById(R.id.user_password)).setText(api.signIn.codeFor(PHONE));
        screen.findViewById(R.id.action_button).performClick();
        ListView list = screen.findViewById(R.id.devicesList);
        Settle.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.devicesPopup).getVisibility());
        // Tapping row 0 removes the Old device. The check then runs again and passes, so profiles
        // open.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(ProfileActivity.class.getName(), started(screen));
        List<JSONObject> devices = api.signIn.devicesOf(user);
        assertEquals(3, devices.size());
        assertFalse(api.devices.containsKey(old));
        // Still three devices: Second, Third and the new one, which comes last at index 2.
        assertEquals(User.deviceId, devices.get(2).getString("id"));
    }

    @Test
    public void loginAndPasswordSignIn() throws Exception {
        BasicLoginAuthActivity screen = Robolectric.buildActivity(BasicLoginAuthActivity.class).setup().get();
        Settle.until(() -> screen.findViewById(R.id.content_frame).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.user_login)).setText("abonent0001");
        ((EditText) screen.findViewById(R.id.user_password)).setText("secret1");
        screen.findViewById(R.id.action_button).performClick();
        assertEquals(ProfileActivity.class.getName(), started(screen));
        assertEquals(Integer.valueOf(user), api.tokens.get(User.access_token));
    }

    @Test
    public void firstProfileIsMadeFromAPresetAndChosen() throws Exception {
        // Signed in directly by token, skipping the sign-in screens.
        User.access_token = api.issueToken(user).getString("access_token");
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ListView presets = screen.findViewById(R.id.profilePresetList);
        Settle.until(() -> presets.getAdapter().getCount() == 2 && screen.profileListPresetContainer.getVisibility() == View.VISIBLE);
        presets.performItemClick(presets.getAdapter().getView(1, null, presets), 1, 1);
        assertEquals(MainActivity.class.getName(), started(screen));
        JSONObject made = api.signIn.profilesOf(user).get(0);
        assertEquals("Детский", made.getString("name"));
        assertEquals(made.getString("id"), api.signIn.currentProfileOf(user));
        assertEquals(made.getString("id"), User.current_profile.id);
    }

    @Test
    public void longPressDeletesAProfile() throws Exception {
        api.signIn.addProfile(user, 1);
        String kept = api.signIn.addProfile(user, 2);
        User.access_token = api.issueToken(user).getString("access_token");
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.profileList);
        // Two profiles were added, but the list counts three.
        Settle.until(() -> list.getAdapter().getCount() == 3);
        // A long press on row 0 asks for confirmation; the positive button deletes that profile,
        // leaving only the second one.
        list.getAdapter().getView(0, null, list).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Settle.until(() -> api.signIn.profilesOf(user).size() == 1);
        assertEquals(kept, api.signIn.profilesOf(user).get(0).getString("id"));
    }

    @Test
    public void askingForACodeOfflineStaysOnThePhoneStep() throws Exception {
        AuthorizationActivity screen = phoneStep();
        api.stop();
        ((EditText) screen.findViewById(R.id.user_login)).setText(PHONE.substring(1));
        screen.findViewById(R.id.action_button).performClick();
        Settle.until(() -> ShadowLog.getLogsForTag("ERROR").stream().anyMatch(log -> log.msg.contains("NoConnectionError")));
        assertEquals(View.GONE, screen.findViewById(R.id.password_layout).getVisibility());
        api = ApiStandIn.start();
    }
}
