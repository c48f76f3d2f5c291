/*
 * Drives the start screen, AuthorizationActivityStart, under Robolectric against an ApiStandIn
 * that is started fresh before each test and stopped after it. Each test builds the activity and
 * uses Settle.until to wait for a visible outcome: the content frame shown, the progress bar gone,
 * or an activity started. It then checks the static state the screen left in User and Garbage.
 * Those fields are static and shared by every test in the process, so startApi clears them first.
 * Tests that want a saved device set User.deviceId after that and before the activity is built.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivityStart;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.stub.ApiStandIn;

/** The start: the launcher against the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private ApiStandIn api;

    @Before
    public void startApi() throws Exception {
        // Blank the static identity fields. Otherwise a device id or token left by one test would
        // look like a saved device to the next test.
        api = ApiStandIn.start();
        User.deviceId = "";
        User.access_token = "";
        Garbage.deviceId = "";
    }

    @After
    public void stopApi() {
        // Each test starts its own ApiStandIn, so each one is stopped here.
        api.stop();
    }

    @Test
    public void newDeviceSeesLandingTextAndSupportFromNetworkAnswer() throws Exception {
        AuthorizationActivityStart screen = Robolectric.buildActivity(AuthorizationActivityStart.class).setup().get();
        View content = screen.findViewById(R.id.content_frame);
        // The text is read only once the content frame is visible, which marks the network answer
        // as applied. Reading it earlier could give the layout's placeholder.
        Settle.until(() -> content.getVisibility() == View.VISIBLE);
        String welcome = ((TextView) screen.findViewById(R.id.welcome_text)).getText().toString();
        assertEquals(api.landing, welcome);
        // The landing text must contain both support contacts, not just match some text.
        assertTrue(welcome.contains(api.supportPhone) && welcome.contains(api.supportEmail));
        assertEquals(ApiStandIn.BASE + "/v2/docs/privacy", Garbage.privacyUrl);
        // a new device gets an id of its own, kept for the next start
        assertFalse(Garbage.deviceId.isEmpty());
        assertEquals(Garbage.deviceId, User.deviceId);
    }

    @Test
    public void failedNetworkCallKeepsLandingHidden() throws Exception {
        // With the network down, the landing request fails.
        api.networkUp = false;
        AuthorizationActivityStart screen = Robolectric.buildActivity(AuthorizationActivityStart.class).setup().get();
        View progress = screen.findViewById(R.id.progressBar2);
        // The progress bar going GONE marks the request as finished. After that, the content frame
        // must still be INVISIBLE and no device id may have been stored.
        Settle.until(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.content_frame).getVisibility());
        assertTrue(Garbage.deviceId.isEmpty());
    }

    @Test
    public void savedDeviceSignsInSilentlyAndOpensProfiles() throws Exception {
        User.deviceId = "device-1";
        // The saved id is known to the API as belonging to user 7, so the start screen can sign in
        // without asking.
        api.registerDevice("device-1", 7);
        AuthorizationActivityStart screen = Robolectric.buildActivity(AuthorizationActivityStart.class).setup().get();
        Settle.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        // The token the screen now holds must map to user 7, which proves it came from the device
        // sign-in and not from startApi's empty value.
        assertEquals(Integer.valueOf(7), api.tokens.get(User.access_token));
        assertTrue(User.isAuthorized);
    }

    @Test
    public void unknownDeviceIsRefusedAndShowsLanding() throws Exception {
        User.deviceId = "device-unknown";
        AuthorizationActivityStart screen = Robolectric.buildActivity(AuthorizationActivityStart.class).setup().get();
        View content = screen.findViewById(R.id.content_frame);
        Settle.until(() -> content.getVisibility() == View.VISIBLE);
        // A refused device starts nothing and leaves the token as startApi set it: empty.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("", User.access_token);
    }
}
