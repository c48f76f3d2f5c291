package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.stub.ApiStandIn;

/** The player screens' tests: a signed-in user with channel 5, whose tap in search opens ChannelValvoroActivity. */
public abstract class ValvoroScreen {
    protected ApiStandIn api;
    protected ActivityController<ChannelValvoroActivity> controller;

    @Before
    public void startApi() throws Exception {
        api = ApiStandIn.start();
        signInWithChannel5(api);
    }

    /** A signed-in user with a profile, no subscription, and channel 5 (purchased) in the channel list; live time. */
    static void signInWithChannel5(ApiStandIn api) throws Exception {
        User.access_token = api.issueToken(7).getString("access_token");
        User.current_profile = new UserProfile();
        User.channels = new ArrayList<>();
        // Channel 5 keeps three archive days and is marked purchased, so it plays without a
        // subscription.
        User.channels.add(new Channel(new JSONObject().put("id", 5).put("name", "Пятый").put("archived_days", 3).put("is_purchased", true)));
        // Garbage.channels refers to the same list, so search and the player see the same channel.
        Garbage.channels = User.channels;
        User.subscriptions = new ArrayList<>();
        User.current_timestamp = 0;
    }

    @After
    public void stopApi() {
        controller.pause().stop().destroy();
        api.stop();
    }

    /** Idles the main looper, moving its clock by step ms a time (0: along with the real clock), until the condition holds. */
    static void play(long step, BooleanSupplier condition) throws InterruptedException {
        // Both clocks are in milliseconds: real time from nanoTime, looper time from uptimeMillis.
        long start = System.nanoTime() / 1000000, clock = SystemClock.uptimeMillis();
        while (!condition.getAsBoolean()) {
            long now = System.nanoTime() / 1000000;
            if (now - start > 40000) throw new AssertionError("timed out playing");
            // With step 0 the looper catches up with real time. For example, if 250 ms have really
            // passed and the looper has moved 200, it idles for 50. The max(0, …) keeps the
            // duration from being negative.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step > 0 ? step : Math.max(0, now - start - (SystemClock.uptimeMillis() - clock))));
            Thread.sleep(10);
        }
    }

    /** Channel 5 found in search and tapped: the screen its tap starts. */
    protected ChannelValvoroActivity open() throws InterruptedException {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The query matches the channel name Пятый.
        search.mSearchWidget.setQuery("пятый", false);
        Settle.until(() -> !search.programs.isEmpty());
        search.searchResult.measure(0, 0);
        search.searchResult.layout(0, 0, 1000, 4000);
        // Result 0 holds a nested list of live channels, which needs its own measure and layout
        // before its holders exist.
        RecyclerView channels = search.searchResult.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.liveList);
        channels.measure(0, 0);
        channels.layout(0, 0, 1000, 400);
        channels.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.channelContainer).performClick();
        Intent tap = shadowOf(search).getNextStartedActivity();
        assertEquals(ChannelValvoroActivity.class.getName(), tap.getComponent().getClassName());
        // The controller is kept so @After can destroy this screen.
        controller = Robolectric.buildActivity(ChannelValvoroActivity.class, tap).setup();
        return controller.get();
    }
}
