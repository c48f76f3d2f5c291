package ru.ag.a24htv;

import android.content.Intent;

import java.util.ArrayList;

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

/** The player screens' tests: a signed-in user with channel 5, opened here on ChannelValvoroActivity. */
public abstract class ValvoroScreen {
    protected ApiStandIn api;
    protected ActivityController<ChannelValvoroActivity> controller;

    @Before
    public void startApi() throws Exception {
        api = ApiStandIn.start();
        signInWithChannel5(api);
    }

    /** A signed-in user with a profile, no subscription, and channel 5 in the channel list; live time. */
    static void signInWithChannel5(ApiStandIn api) throws Exception {
        User.access_token = api.issueToken(7).getString("access_token");
        User.current_profile = new UserProfile();
        User.channels = new ArrayList<>();
        User.channels.add(new Channel(new JSONObject().put("id", 5).put("name", "Пятый").put("archived_days", 3)));
        Garbage.channels = User.channels;
        User.subscriptions = new ArrayList<>();
        User.current_timestamp = 0;
    }

    @After
    public void stopApi() {
        controller.pause().stop().destroy();
        api.stop();
    }

    protected ChannelValvoroActivity open() throws InterruptedException {
        Intent intent = new Intent().putExtra("channel_id", 5).putExtra("timestamp", 0).putExtra("duration", -1)
                .putExtra("channel_name", "Пятый").putExtra("channel_ar", "16:9");
        controller = Robolectric.buildActivity(ChannelValvoroActivity.class, intent).setup();
        return controller.get();
    }
}
