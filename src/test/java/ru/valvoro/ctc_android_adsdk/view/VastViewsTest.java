/*
 * Robolectric tests that drive the overlay and the video view with programmatic clicks. Every
 * callback is recorded as a short string in one list, so a single toString comparison checks both
 * which callbacks fired and their order. The overlay test wires the shared listener and switches
 * the can/is flags between clicks. The skip test builds the settings and the model by hand, adds
 * an ad listener after prepare, and idles the main looper before asserting. JUnit makes a new
 * instance for each test method, so the list starts empty in every test.
 */
package ru.valvoro.ctc_android_adsdk.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.valvoro.ctc_android_adsdk.R;
import ru.valvoro.ctc_android_adsdk.adSettings.ComplexSettings;
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewGoToContext;
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayListener;
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayTrackingListener;
import ru.valvoro.interfaces.AdView;
import ru.valvoro.models.VastVideoModel;

/** The VAST views: the overlay from vast_overlay_v, and a skip through VASTVideoView. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VastViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by every listener in both tests; the expected strings such as "[skip, close, ...]"
     * come from ArrayList.toString.
     */
    private final ArrayList<String> heard = new ArrayList<>();

    private final VastViewOverlayListener actions = new VastViewOverlayListener() {
        @Override public void onPlay() { heard.add("play"); }
        @Override public void onClose() { heard.add("close"); }
        // The context is appended by its string form. The first test expects Label for the open
        // button and Fullscreen for the touch area.
        @Override public void onGoto(VastViewGoToContext c) { heard.add("goto " + c); }
        @Override public void onSkip() { heard.add("skip"); }
    };

    @Test
    public void overlayButtonsShowWhenAllowedAndCountdownShowsSecondsLeft() {
        // The overlay is built from the context alone, and the listener is attached before any
        // click so that no action goes unrecorded.
        AdSDKVastViewOverlay overlay = new AdSDKVastViewOverlay(context);
        overlay.setActionListener(actions);
        View skip = overlay.findViewById(R.id.skipAdV);
        // The skip button starts hidden, so the test first checks that canSkip(true) is what
        // reveals it.
        assertEquals(View.GONE, skip.getVisibility());
        overlay.canSkip(true);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Each click below follows the flag that permits it, which gives, in order: skip, close,
        // goto from the open button, goto from the touch area, and play while not playing.
        skip.performClick();
        overlay.canClose(true);
        overlay.findViewById(R.id.closeAdV).performClick();
        overlay.canGoto(true);
        overlay.findViewById(R.id.openAdV).performClick();
        overlay.findViewById(R.id.touchArea).performClick();
        overlay.isPlaying(false);
        overlay.findViewById(R.id.playButtonV).performClick();
        // isPlaying(true) must hide the play button; the earlier click was made while it was
        // false.
        overlay.isPlaying(true);
        assertEquals(View.GONE, overlay.findViewById(R.id.playButtonV).getVisibility());
        overlay.canSkip(false);
        assertEquals(View.GONE, skip.getVisibility());
        // an ad that must not navigate: a tap no longer goes to the earlier ad's page
        overlay.canGoto(false);
        overlay.findViewById(R.id.touchArea).performClick();
        // The second touch-area click after canGoto(false) adds nothing, so the list has five
        // entries and no third goto.
        assertEquals("[skip, close, goto Label, goto Fullscreen, play]", heard.toString());

        TextView countdown = overlay.findViewById(R.id.countdownTextV);
        // 10.0 − 3.4 = 6.6 is expected as 6, so the fraction is dropped rather than rounded.
        overlay.updateCounter(3.4, 10.0);
        assertEquals("6 seconds", countdown.getText().toString());
        // 10.0 − 8.5 = 1.5 gives 1, and the label switches to the singular "second".
        overlay.updateCounter(8.5, 10.0);
        assertEquals("1 second", countdown.getText().toString());
    }

    @Test
    public void skipOnTheOverlayIsTrackedAndFinishesTheAd() {
        // Only onSkip records anything, so any other tracking callback fired by the skip would
        // leave no trace in the list.
        VastViewOverlayTrackingListener tracking = new VastViewOverlayTrackingListener() {
            @Override public void onPlay() {}
            @Override public void onClose() {}
            @Override public void onExpanded() {}
            @Override public void onSkip() { heard.add("tracked skip"); }
            @Override public void goTo() {}
            @Override public void onBuffering(boolean b) {}
            @Override public void onTimeUpdate(int s) {}
            @Override public void onSizeChanged(double l, double t, double w, double h) {}
        };
        // Only onAdFinished records, so the assertion shows that the skip finishes the ad rather
        // than reporting an error or a quartile.
        AdViewListener adListener = new AdViewListener() {
            @Override public void onAdStart(AdView v) {}
            @Override public void onAdFinished(AdView v) { heard.add("finished"); }
            @Override public void onAdError(AdView v) {}
            @Override public void onAdFirstQuartile(AdView v) {}
            @Override public void onAdMidpoint(AdView v) {}
            @Override public void onAdThirdQuartile(AdView v) {}
        };
        // Only the view supplier, the context supplier, a URL callback that ignores its argument,
        // and the tracking listener carry objects. The other positions are nulls, fixed flags and
        // an empty string.
        ComplexSettings settings = new ComplexSettings(() -> new FrameLayout(context), () -> context, null, null, null, null, false, null,
                url -> Unit.INSTANCE, null, null, null, tracking, null, false, false, true, null, null, null, "");
        VASTVideoView view = new VASTVideoView(context, null, 0);
        // A model with id a1, a duration of 10.0 and empty lists; the assertion depends only on
        // how the skip is handled.
        view.prepare(new VastVideoModel("a1", "http://127.0.0.1:9/a.mp4", Collections.emptyList(),
                Collections.emptyList(), Collections.emptyList(), 10.0, null, Collections.emptyList(),
                Collections.emptyList()), settings);
        // Added after prepare and before the click, so the finish reaches this listener.
        view.getMulticast().addDelegate(adListener);
        view.findViewById(R.id.skipAdV).performClick();
        // Runs everything queued on the main looper, so any work the click posts there is done
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        // The tracking call must come before the finish.
        assertEquals("[tracked skip, finished]", heard.toString());
    }
}
