/*
 * Shows one channel packet or tariff and lets the user subscribe to it or unsubscribe from it.
 * onCreate reads the intent extras and adjusts the window and layout. Each onResume calls
 * loadData, first recovering the user profile if it is missing. loadData fetches the packet into
 * the shared `packet` field, fills the views and sets a default "not purchased" result. The
 * subscribe button then either runs the unsubscribe request chain or goes to startSubscribtion,
 * directly or through the parental PIN panel. startSubscribtion leads to confimedSubscribe, which
 * posts the subscription itself or hands off to PacketSubscribeActivity; the outcome reaches the
 * caller through setResult codes.
 */
package ru.ag.a24htv;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Subscription;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.PacketChannelAdapter;

public class PacketActivity extends AppCompatActivity {
    /**
     * Grid of the packet's channels. onCreate gives it three columns, and loadData gives it a new
     * adapter on every load.
     */
    @BindView(R.id.channelsList) ExpandableHeightGridView channelsList;
    /**
     * Null until the first getPacket response is parsed in loadData. subscribe, startSubscribtion,
     * confimedSubscribe and onActivityResult all dereference it, so they rely on a load having
     * completed.
     */
    Packet packet;
    private PacketChannelAdapter adapter;
    /**
     * Holds the most recent dialog built by the unsubscribe callbacks; each response replaces it.
     */
    private AlertDialog buyAlert;
    /**
     * Packet id from the "packet_id" extra, or -1 when the extra is absent; loadData closes the
     * activity for -1. It is also sent as the packet parameter of every analytics and metrics
     * event.
     */
    private int id;
    /**
     * Result codes passed to setResult. The *_PURCHASED values are set after a successful
     * purchase; loadData sets the *_NOT_PURCHASED values as the default. Which one of each pair is
     * used depends on packet.base.
     */
    private static final int TARIFF_PURCHASED = 15;
    private static final int PACKET_PURCHASED = 16;
    private static final int TARIFF_NOT_PURCHASED = 5;
    private static final int PACKET_NOT_PURCHASED = 6;
    private ArrayList<Integer> ids;
    /**
     * Read from the "is_quick" extra, defaulting to false. It is sent as "is_quick_packet" with
     * each analytics event and picks the metrics event names in confimedSubscribe and onResume.
     */
    private boolean is_quick = false;
    /**
     * Created in onCreate and passed to every Application24htv.sendGAEvent call in this class.
     */
    private FirebaseAnalytics mFirebaseAbalytics;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.custom_toolbar)
    RelativeLayout customToolbar;
    @BindView(R.id.title)
    TextView mTitleTextView;
    @BindView(R.id.search)
    ImageView mSearchWidget;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.subscribe)
    Button subscribe;

    /**
     * Parental PIN panel. It is parked below the visible area by a translation equal to the
     * display height; showParentalDialog slides it to 0, and the hide paths slide it back.
     */
    @BindView(R.id.parentPinLayout)
    LinearLayout parentPinLayout;
    /**
     * PIN field inside parentPinLayout. Its key listener compares the text only once it holds
     * exactly four characters.
     */
    @BindView(R.id.code)
    EditText code;

    /**
     * Made visible while channels reload after a purchase. subscribe() ignores taps during that
     * time, so a second request cannot start.
     */
    @BindView(R.id.progressBar3)
    public ProgressBar progress;

    /**
     * These three badges are shown only when the packet has videos and the matching has* check on
     * Packet returns true.
     */
    @BindView(R.id.amediatekaItem)
    ImageView amediatekaItem;
    @BindView(R.id.ctpremItem)
    ImageView ctpremItem;
    @BindView(R.id.megogoItem)
    ImageView megogoItem;

    /**
     * Sets up views and window chrome only. The packet itself is fetched in onResume through
     * loadData, so every view filled from `packet` stays empty until that response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_packet);
        ButterKnife.bind(this);

        final float scale = getResources().getDisplayMetrics().density;

        // On Lollipop and later the window draws the status bar background itself, which lets the
        // colour below take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            getWindow().setStatusBarColor(getResources().getColor(R.color.MainBack));
        }

        // On Android P and later the layout extends under both system bars. The toolbar, the
        // content container and the grid are therefore padded by the bar heights so nothing sits
        // beneath a bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window w = getWindow();
            w.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));

            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // The height is read first because lp is the same params object and gets overwritten.
            // Example: toolbar height 168 px and status bar 72 px give lp.height 240 with a top
            // padding of 72, so the toolbar's contents start below the status bar.
            int oldHeight = toolbar.getLayoutParams().height;
            // The cast assumes the toolbar's parent lays it out with FrameLayout params; any other
            // parent type would throw ClassCastException here.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
            lp.height = oldHeight+Application24htv.getStatusbarHeight(this);
            toolbar.setLayoutParams(lp);
            toolbar.setPadding(0, Application24htv.getStatusbarHeight(this), 0, 0);

            // The navbar_gradient view is sized to the navigation bar's height and made visible,
            // so it fills the strip behind the transparent navigation bar.
            ViewGroup.LayoutParams l = findViewById(R.id.navbar_gradient).getLayoutParams();
            l.height = Application24htv.getNavbarHeight(this);
            findViewById(R.id.navbar_gradient).setLayoutParams(l);
            findViewById(R.id.navbar_gradient).setVisibility(View.VISIBLE);

            // Pads the content by the same enlarged toolbar height (oldHeight plus the status bar)
            // so content starts below the taller toolbar.
            findViewById(R.id.fragment_container).setPadding(0, oldHeight+Application24htv.getStatusbarHeight(this), 0, 0);
            // Bottom padding keeps the last grid row from being drawn under the navigation bar.
            channelsList.setPadding(0, 0, 0, Application24htv.getNavbarHeight(this));
        }

        // The toolbar becomes the action bar with an Up arrow, which onOptionsItemSelected
        // handles. bringToFront keeps it drawn above content that now extends under it.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.bringToFront();
        }

        // getRealSize measures the full display, including system bars. On P and later the panel
        // is pushed further by both bar heights because the layout itself extends under them.
        // Example: 1920 + 126 + 72 gives a translation of 2118.
        Point size0 = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            parentPinLayout.setTranslationY(size0.y+Application24htv.getNavbarHeight(this)+Application24htv.getStatusbarHeight(this));
        } else {
            parentPinLayout.setTranslationY(size0.y);
        }

        // The action bar title is hidden; the packet name is shown in mTitleTextView inside
        // customToolbar instead, and its search icon is hidden on this screen.
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        customToolbar.setVisibility(View.VISIBLE);
        mSearchWidget.setVisibility(View.GONE);

        // The isTablet resource flag decides orientation: tablets may rotate freely, while phones
        // are locked to portrait.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Typefaces come from static fields of Garbage rather than from the layout.
        mTitleTextView.setTypeface(Garbage.fontSemibold);
        description.setTypeface(Garbage.fontRegular);
        price.setTypeface(Garbage.fontRegular);
        ((Button) findViewById(R.id.subscribe)).setTypeface(Garbage.fontRegular);

        // Intent extras read here feed the analytics parameters below and the request in loadData.
        id = getIntent().getIntExtra("packet_id", -1);
        ids = getIntent().getIntegerArrayListExtra("packet_ids");
        is_quick = getIntent().getBooleanExtra("is_quick", false);

        // One "select_packet" event is sent per creation, carrying is_quick and the id as a string
        // (for example "42", or "-1" when no id was passed).
        mFirebaseAbalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putBoolean("is_quick_packet", is_quick);
        params.putString("packet_id", String.valueOf(id));
        Application24htv.sendGAEvent(mFirebaseAbalytics, params, "select_packet");

        channelsList.setExpanded(true);
        channelsList.setNumColumns(3);
    }

    /**
     * Only the Up arrow is handled: it finishes the activity, so the result already set by
     * loadData or by a purchase reaches the caller. Every other item returns false for default
     * handling. The local id shadows the field.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Routes a button tap by subscription state, using the same User.hasSubscription check that
     * loadData used to label the button. Without a subscription it starts a purchase. The
     * confirmation dialog opens directly only when User.request_adult is false and the profile
     * role is not "child"; otherwise the PIN panel comes first. With a subscription it starts the
     * unsubscribe request. `packet` must already be loaded.
     */
    @OnClick(R.id.subscribe)
    public void subscribe() {
        // progress is visible only during the channel reload after a purchase, so taps are ignored
        // until that finishes.
        if (progress.getVisibility() == View.VISIBLE) {
            return;
        }

        if (!User.hasSubscription(packet.id)) {
            if (!User.request_adult && !User.current_profile.profile.role.equals("child")) {
                startSubscribtion();
            } else {
                showParentalDialog();
            }
        } else {
            // Unsubscribe path: a metrics event is sent, then the subscription that
            // User.findSubscriptionByPacket matches to this packet is deleted by its own id. Both
            // the success and failure handlers end by reloading User.subscriptions.
            final Api24htv instance = Api24htv.getInstance(PacketActivity.this);

            Metrics.sendEvent(PacketActivity.this, "unsubscribe", id);

            //отписка
            instance.removeUserSubscriptions(User.findSubscriptionByPacket(packet).id, new APICallback() {
                // Success handler. A non-empty "detail" string in the response is shown in a
                // dialog, and tapping OK triggers the reload; with no detail the reload runs at
                // once. Either way a successful reload finishes the activity.
                @Override
                public void callback(Object obj, Object error) {
                    String message = "";
                    String resp = obj.toString();
                    Log.e("UNSUBSCRIBE", obj.toString());
                    JSONObject returns = null;
                    try {
                        returns = new JSONObject(resp);
                        // getString throws when "detail" is missing. That leaves message as "",
                        // which selects the no-dialog branch below.
                        message = returns.getString("detail");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (!message.equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PacketActivity.this);

                        builder.setMessage(message).setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                        //Обновим список пакетов
                                        instance.getUserCurrentSubscription(new APICallback() {
                                            @Override
                                            public void callback(Object obj, Object error) {
                                                // Replaces User.subscriptions wholesale: it is
                                                // cleared, one Subscription is added per array
                                                // element, and then the activity finishes. If
                                                // parsing fails partway, the list is left partly
                                                // filled and the activity stays open.
                                                try {
                                                    JSONArray answer = new JSONArray(obj.toString());
                                                    User.subscriptions.clear();
                                                    for (int a = 0; a < answer.length(); a++) {
                                                        User.subscriptions.add(new Subscription(answer.getJSONObject(a)));
                                                    }
                                                    finish();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new APICallback() {
                                            // A failed reload does nothing, so the activity stays
                                            // open after the dialog closes.
                                            @Override
                                            public void callback(Object obj, Object error) {
                                            }
                                        });
                                    }
                                });
                        // create() returns a dialog here, so show() runs and the user has to tap
                        // OK before the reload starts.
                        buyAlert = builder.create();
                        if (buyAlert != null) {
                            buyAlert.show();
                        }
                    } else {
                        //Обновим список пакетов
                        instance.getUserCurrentSubscription(new APICallback() {
                            @Override
                            public void callback(Object obj, Object error) {
                                // Same rebuild-and-finish as the dialog path, run immediately
                                // because the response had no detail text.
                                try {
                                    JSONArray answer = new JSONArray(obj.toString());
                                    User.subscriptions.clear();
                                    for (int a = 0; a < answer.length(); a++) {
                                        User.subscriptions.add(new Subscription(answer.getJSONObject(a)));
                                    }
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new APICallback() {
                            @Override
                            public void callback(Object obj, Object error) {
                            }
                        });
                    }
                }
            }, new APICallback() {
                // Failure handler. It shows the server's error message, or a fixed placeholder
                // when none can be parsed. After OK it reloads subscriptions and recreates the
                // activity instead of finishing, so onResume refetches the packet and the button
                // label reflects the current state.
                @Override
                public void callback(Object obj, Object error) {
                    String message = "";
                    String resp = obj.toString();
                    JSONObject returns = null;
                    try {
                        // Expects a body shaped like {"error":{"message":...}}. Any other shape
                        // leaves message empty.
                        returns = (new JSONObject(resp)).getJSONObject("error");
                        message = returns.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(PacketActivity.this);
                    builder.setMessage(message.equals("") ? "Внимание " : message)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                    //Обновим список пакетов
                                    instance.getUserCurrentSubscription(new APICallback() {
                                        @Override
                                        public void callback(Object obj, Object error) {
                                            try {
                                                JSONArray answer = new JSONArray(obj.toString());
                                                User.subscriptions.clear();
                                                for (int a = 0; a < answer.length(); a++) {
                                                    User.subscriptions.add(new Subscription(answer.getJSONObject(a)));
                                                }
                                                recreate();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new APICallback() {
                                        @Override
                                        public void callback(Object obj, Object error) {
                                        }
                                    });
                                }
                            });

                    buyAlert = builder.create();
                    if (buyAlert != null) {
                        buyAlert.show();
                    }
                }
            });
        }
    }

    /**
     * Sends the "click_subscribe" analytics event and the "subscribe" metric, then asks for
     * confirmation. Both dialog variants call confimedSubscribe only from the positive button, so
     * cancelling sends nothing to the server.
     */
    private void startSubscribtion() {
        Bundle params = new Bundle();
        params.putBoolean("is_quick_packet", is_quick);
        params.putString("packet_id", String.valueOf(id));
        Application24htv.sendGAEvent(mFirebaseAbalytics, params, "click_subscribe");

        Metrics.sendEvent(PacketActivity.this, "subscribe", id);

        // When app_name equals "ufa", the dialog names the account login and the price. Only the
        // other variant sends the "subscribe_cancel" metric when the user declines.
        if (Application24htv.app_name.equals("ufa")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("С единого лицевого счета " + User.login + " будет произведено списание денежных средств в размере " + this.packet.price + " рублей.")
                    .setCancelable(false)
                    .setPositiveButton("Ок", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            confimedSubscribe();
                        }
                    })
                    .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Builds the message from string resources. Example: a tariff named X costing 299
            // gives you_requested_subscribption + of_tariff + «X», a new line,
            // payment_will_be_prosessed + "299" + the currency symbol, then do_you_confirm with
            // "?".
            String message = getString(R.string.you_requested_subscribption)+" ";

            if (packet.base) {
                message += getString(R.string.of_tariff)+" ";
            } else {
                message += getString(R.string.of_packet)+" ";
            }

            message += "«"+packet.name+"»\n";
            message += getString(R.string.payment_will_be_prosessed)+" "+packet.price+" "+ Garbage.moneyUTFDigit +".\n";
            message += getString(R.string.do_you_confirm)+"?";

            builder.setMessage(message).setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            confimedSubscribe();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Metrics.sendEvent(PacketActivity.this, "subscribe_cancel", 0);
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * Runs after the user confirms. It sends the confirm analytics event and a metric named
     * "subscribe_quick_start" or "subscribe_start". An empty packet.agreement means the
     * subscription is posted straight to the server. Otherwise PacketSubscribeActivity is opened
     * with request code 2, and its outcome arrives in onActivityResult.
     */
    public void confimedSubscribe() {
        Bundle params = new Bundle();
        params.putBoolean("is_quick_packet", is_quick);
        params.putString("packet_id", String.valueOf(id));
        Application24htv.sendGAEvent(mFirebaseAbalytics, params, "confirm_subscribe");

        if (is_quick) {
            Metrics.sendEvent(PacketActivity.this, "subscribe_quick_start", id);
        } else {
            Metrics.sendEvent(PacketActivity.this, "subscribe_start", id);
        }

        // Если не требует авторизации на стороннем сервисе - отправим информацию на наш сервер
        if (packet.agreement.equals("")) {
            // Не требует - отправим
            final Api24htv api = Api24htv.getInstance(this);

            // The request body is a one-element array, for example [{"packet_id": 42, "renew":
            // <packet.renew>}].
            JSONObject service = new JSONObject();
            try {
                service.put("packet_id", packet.id);
                service.put("renew", packet.renew);

                JSONArray data = new JSONArray();
                data.put(service);
                api.postUserSubscriptions(data, new APICallback() {
                    @Override
                    public void callback(Object obj, Object error) {
                        // On success an analytics "subscribe" event is sent with method "account",
                        // followed by a congratulation dialog naming the tariff or packet.
                        Bundle params = new Bundle();
                        params.putBoolean("is_quick_packet", is_quick);
                        params.putString("packet_id", String.valueOf(id));
                        params.putString("method", "account");
                        Application24htv.sendGAEvent(mFirebaseAbalytics, params, "subscribe");

                        AlertDialog.Builder builder = new AlertDialog.Builder(PacketActivity.this);

                        String message = getString(R.string.successfully_subscribed) + " ";
                        if (packet.base) {
                            message += getString(R.string.tariff).toLowerCase();
                        } else {
                            message += getString(R.string.packet);
                        }
                        message += " \"" + packet.name + "\" !";

                        builder.setTitle(getString(R.string.congrats) + "!").setMessage(message).setCancelable(false)
                                .setNegativeButton("ОК", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // After OK, progress blocks further subscribe taps.
                                        // Channels are cleared and loaded again, then
                                        // User.loadChannels runs, and only after that is the
                                        // purchased result set and the activity closed.
                                        progress.setVisibility(View.VISIBLE);

                                        // The list is cleared first so the reload rebuilds it
                                        // rather than appending to the old entries.
                                        Garbage.channels.clear();
                                        Garbage.loadChannels(PacketActivity.this);

                                        Garbage.setCallback(new ChannelsLoadedCallback() {
                                            @Override
                                            public void callback() {

                                                User.loadChannels(PacketActivity.this, new APICallback() {
                                                    @Override
                                                    public void callback(Object obj, Object error) {
                                                        // Overrides the *_NOT_PURCHASED default set by
                                                        // loadData, so the caller learns that a purchase
                                                        // happened.
                                                        if (packet.base) {
                                                            setResult(TARIFF_PURCHASED);
                                                        } else {
                                                            setResult(PACKET_PURCHASED);
                                                        }
                                                        progress.setVisibility(View.GONE);
                                                        finish();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }, new APICallback() {
                    // Failure handler. It logs the response and sends "try_card" analytics. The
                    // message falls back to tariff_cant_be_subscribed unless the body carries
                    // error.message. OK finishes the activity, which keeps the not-purchased
                    // result from loadData.
                    @Override
                    public void callback(Object obj, Object error) {
                        Log.e("ERROR", obj.toString());

                        Bundle params = new Bundle();
                        params.putBoolean("is_quick_packet", is_quick);
                        params.putString("packet_id", String.valueOf(id));
                        Application24htv.sendGAEvent(mFirebaseAbalytics, params, "try_card");

                        AlertDialog.Builder builder = new AlertDialog.Builder(PacketActivity.this);
                        String error_in_message = getString(R.string.tariff_cant_be_subscribed);
                        String title = getString(R.string.error);
                        JSONObject returned = null;
                        try {
                            returned = new JSONObject(obj.toString());
                            error_in_message = returned.getJSONObject("error").getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        builder.setTitle(title).setMessage(error_in_message).setCancelable(false)
                                .setNegativeButton("ОК", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        finish();
                                    }
                                });
                        AlertDialog alert = builder.create();

                        if (PacketActivity.this != null) {
                            alert.show();
                        }
                    }
                });
            } catch (JSONException e) {
                // If building the payload throws, no request is sent and no dialog appears.
                e.printStackTrace();
            }
        } else {
            // Требует авторизации на стороннем сервисе
            Intent intent = new Intent(PacketActivity.this, PacketSubscribeActivity.class);
            // Passes the id, the name and the quick flag to the external-authorisation screen. Its
            // result code is interpreted in onActivityResult.
            intent.putExtra("packet_id", packet.id);
            intent.putExtra("packet_name", packet.name);
            intent.putExtra("is_quick", is_quick);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Only resultCode is examined; requestCode is ignored. Code 2 is forwarded to the caller
     * unchanged. Code 5 is mapped by packet.base, so a tariff returns TARIFF_PURCHASED (15). Both
     * codes close the activity; any other code leaves it open with the current result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 2) {
            this.setResult(resultCode);
            finish();
        }

        if (resultCode == 5) {
            if (packet.base) {
                this.setResult(TARIFF_PURCHASED);
            } else {
                this.setResult(PACKET_PURCHASED);
            }
            finish();
        }
    }

    /**
     * Runs on every resume, including returns from PacketSubscribeActivity and from the
     * background, so the packet is refetched each time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // metrics
        if (is_quick)
            Metrics.sendEvent(this, "settings_main_packet", "init", 0);
        else Metrics.sendEvent(this, "quick_settings_main_packet", "init", 0);

        // The event name includes the id: for example, id 42 gives "show_packet_42".
        Metrics.sendEvent(this, "show_packet_" + String.valueOf(id), 0);

        ((Application24htv) this.getApplication()).setCurrentActivity(this);

        // When User.current_profile is null, User.recoverProtocol runs before loadData, and
        // loadData is called from its callback.
        if (User.current_profile == null) {
            User.recoverProtocol(this, new APICallback() {
                @Override
                public void callback(Object obj, Object error) {
                    loadData();
                }
            });
        } else {
            loadData();
        }
    }

    /**
     * Fetches the packet for `id` and fills every data-driven view. An id of -1 closes the
     * activity at once. The error callback is empty, so a failed fetch leaves `packet` unchanged,
     * which is null on the first load.
     */
    private void loadData() {
        if (id == -1) {
            finish();
        } else {

            Api24htv.getInstance(this).getPacket(this.id, new APICallback() {
                @Override
                public void callback(Object obj, Object error) {
                    try {
                        JSONObject content = new JSONObject(obj.toString());

                        // Assigning the field here makes the subscribe flows usable from this
                        // point on.
                        packet = new Packet(content);

                        mTitleTextView.setText(packet.name);

                        // The suffix defaults to money_per_month when the period has fewer than
                        // three parts or all parts are "0". Examples: "1-0-0" selects plurals_days
                        // with 1, and "0-3-0" selects plurals_months with 3.
                        int quantity = 0;
                        String packet_period_string = getResources().getString(R.string.money_per_month);
                        // period is "days-months-years"; the first non-zero part is used
                        String[] pm = packet.period.split("-");
                        if (pm!=null && pm.length>=3) {
                            if (!pm[0].equals("0")) {
                                quantity = Integer.parseInt(pm[0]);
                                if (quantity == 1) {
                                    packet_period_string = Garbage.moneyUTFDigit + "/" + getResources().getQuantityString(R.plurals.plurals_days, 1, 1);
                                } else {
                                    packet_period_string = Garbage.moneyUTFDigit + "/" + getResources().getQuantityString(R.plurals.plurals_days, quantity, quantity);
                                }
                            } else if (!pm[1].equals("0")) {
                                quantity = Integer.parseInt(pm[1]);
                                if (quantity == 1) {
                                    packet_period_string = Garbage.moneyUTFDigit + "/" + getResources().getQuantityString(R.plurals.plurals_months, 1, 1);
                                } else {
                                    packet_period_string = Garbage.moneyUTFDigit + "/" + getResources().getQuantityString(R.plurals.plurals_months, quantity, quantity);
                                }
                            } else if (!pm[2].equals("0")) {
                                quantity = Integer.parseInt(pm[2]);
                                if (quantity == 1) {
                                    packet_period_string = Garbage.moneyUTFDigit + "/" + getResources().getQuantityString(R.plurals.plurals_years, 1, 1);
                                } else {
                                    packet_period_string = Garbage.moneyUTFDigit + "/" + getResources().getQuantityString(R.plurals.plurals_years, quantity, quantity);
                                }
                            }
                        }

                        // The period_human_* fields, when positive, replace the suffix parsed
                        // above, using the per_plurals_* resources. They are checked as days, then
                        // months, then years, so the last positive one wins: 7 days and 1 month
                        // yield the month form.
                        if (packet.period_human_days > 0) {
                            packet_period_string = Garbage.moneyUTFDigit + "/" + getResources().getQuantityString(R.plurals.per_plurals_days, packet.period_human_days, packet.period_human_days);
                        }

                        if (packet.period_human_months > 0) {
                            packet_period_string = Garbage.moneyUTFDigit + "/" + getResources().getQuantityString(R.plurals.per_plurals_months, packet.period_human_months, packet.period_human_months);
                        }

                        if (packet.period_human_years > 0) {
                            packet_period_string = Garbage.moneyUTFDigit + "/" + getResources().getQuantityString(R.plurals.per_plurals_years, packet.period_human_years, packet.period_human_years);
                        }

                        // The price and suffix are joined with no space. For example, 299 followed
                        // by the currency symbol, "/" and the period plural.
                        price.setText(packet.price + packet_period_string);
                        description.setText(packet.description);

                        if (packet.videos.size() > 0 && packet.hasAmediateka()) {
                            amediatekaItem.setVisibility(View.VISIBLE);
                        } else {
                            amediatekaItem.setVisibility(View.GONE);
                        }

                        if (packet.videos.size() > 0 && packet.hasCtPrem()) {
                            ctpremItem.setVisibility(View.VISIBLE);
                        } else {
                            ctpremItem.setVisibility(View.GONE);
                        }

                        if (packet.videos.size() > 0 && packet.hasMegogo()) {
                            megogoItem.setVisibility(View.VISIBLE);
                        } else {
                            megogoItem.setVisibility(View.GONE);
                        }

                        // A new adapter is built on each load because loadData runs on every
                        // resume.
                        adapter = new PacketChannelAdapter(PacketActivity.this, R.layout.packet_channel_item, packet.channels);
                        channelsList.setAdapter(adapter);
                        channelsList.invalidate();

                        // Posted to the window's handler so the scroll to the top happens after
                        // the newly filled views are laid out, not before.
                        getWindow().getDecorView().getHandler().post(new Runnable() {
                            public void run() {
                                scrollView.scrollTo(0, 0);
                            }
                        });

                        // The label follows the same check subscribe() makes, so it matches the
                        // action a tap will take.
                        if (!User.hasSubscription(packet.id)) {
                            subscribe.setText(getString(R.string.plug_in));
                            subscribe.setVisibility(View.VISIBLE);
                        } else {
                            subscribe.setText(getString(R.string.plug_out));
                            subscribe.setVisibility(View.VISIBLE);
                        }

                        // This default result means that leaving via Up or Back without buying
                        // reports "not purchased".
                        if (packet.base) {
                            setResult(TARIFF_NOT_PURCHASED);
                        } else {
                            setResult(PACKET_NOT_PURCHASED);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object obj, Object error) {
                }
            });
        }
    }

    /**
     * Bound to the panel's hide button. It slides the PIN panel down by the display height,
     * empties and unfocuses the field, and hides the soft keyboard.
     */
    @OnClick(R.id.hideParental)
    public void hideParental() {
        Point size0 = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size0);
        final float screenHeight = size0.y;
        parentPinLayout.animate().translationY(screenHeight).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        code.setText("");
        code.clearFocus();

        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(code.getWindowToken(), 0);
    }

    /**
     * Slides the PIN panel into view, makes it absorb taps, attaches the PIN check and opens the
     * keyboard on the field. screenHeight is captured for the listener's slide-away animations.
     */
    public void showParentalDialog() {
        Point size0 = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size0);
        final float screenHeight = size0.y;
        parentPinLayout.animate().translationY(0);

        // Attaching any click listener makes the panel clickable, so taps on it are consumed
        // instead of reaching views underneath.
        parentPinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Called for each key event on the field. Until it holds four characters the listener
        // returns false, so input proceeds normally. At four characters it compares the text with
        // User.parent_control_pin and consumes the event.
        code.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (code.length() == 4) {
                    // A match slides the panel away, clears the field, opens the normal
                    // confirmation dialog via startSubscribtion and hides the keyboard.
                    if (User.parent_control_pin.equals(code.getText().toString())) {
                        parentPinLayout.animate().translationY(screenHeight).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });

                        // A correct PIN leads to the normal confirmation dialog, so a purchase
                        // still needs an explicit yes. The field is cleared, so it is checked once.
                        code.setText("");
                        startSubscribtion();

                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(code.getWindowToken(), 0);
                    } else {
                        // A mismatch clears the field and shows a platform AlertDialog titled
                        // wrong_password. Its OK slides the panel away, so a retry starts with
                        // another tap on subscribe.
                        code.setText("");
                        code.clearFocus();

                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PacketActivity.this);
                        builder.setTitle(getString(R.string.wrong_password))
                                .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        parentPinLayout.animate().translationY(screenHeight).setListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }
                                        });
                                    }
                                });
                        builder.create().show();

                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(code.getWindowToken(), 0);
                    }
                    return true;
                }

                return false;
            }
        });

        // Focus is requested before showSoftInput, since the implicit request only opens the
        // keyboard for the focused field.
        code.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(code, InputMethodManager.SHOW_IMPLICIT);
    }
}
