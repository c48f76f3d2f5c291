/*
 * Shows the agreement for one packet and carries out the purchase of that packet. onCreate reads
 * packet_id, packet_name and is_quick from the intent and parks the parental PIN panel below the
 * screen. Each onResume recovers the user profile if needed, then loadData fetches the packet and
 * a background thread downloads its agreement text. A tap on subscribe goes through the PIN panel
 * for child profiles or when adult content is requested, then a confirmation dialog, then
 * confimedSubscribe posts the subscription. The activity ends with FINISH_PURCHASED once channels
 * are reloaded, or FINISH_UNPURCHASED on a failed purchase, back navigation or a missing id.
 */
package ru.ag.a24htv;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.User;

public class PacketSubscribeActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.custom_toolbar)
    RelativeLayout customToolbar;
    @BindView(R.id.title)
    TextView mTitleTextView;
    @BindView(R.id.search)
    ImageView mSearchWidget;

    /**
     * Set by loadData's success callback; readFile and the dialogs read its id, name, price, base,
     * renew and agreement from here.
     */
    Packet packet;
    private int id;
    /**
     * Agreement text built up by the readFile thread and handed to agreementText on the UI thread
     * once the download ends or fails.
     */
    String text = "";
    @BindView(R.id.agreementText)
    TextView agreementText;

    /**
     * Result codes given to setResult so the caller can tell the outcome: 5 after a successful
     * subscription and channel reload, 6 on every other exit this class makes.
     */
    int FINISH_PURCHASED = 5;
    int FINISH_UNPURCHASED = 6;
    @BindView(R.id.parentPinLayout)
    LinearLayout parentPinLayout;
    @BindView(R.id.code)
    EditText code;
    @BindView(R.id.progressBar3)
    public ProgressBar progress;

    /**
     * Taken from the intent's is_quick extra; it picks the quick or regular analytics event names
     * and is sent in the Firebase bundles.
     */
    private boolean is_quick = false;

    private FirebaseAnalytics mFirebaseAbalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_packet_subscribe);
        ButterKnife.bind(this);

        float density = getResources().getDisplayMetrics().density;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.MainBack));
    }

        // From Android P the window is laid out under both system bars. The toolbar grows by the
        // status bar height and is padded down by the same amount. The container is padded up by
        // the navigation bar height, and a gradient view of that height is shown over the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window w = getWindow();
            w.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            ViewGroup.LayoutParams par = toolbar.getLayoutParams();
            int h = par.height;
            par = toolbar.getLayoutParams();
            par.height = h + Application24htv.getStatusbarHeight(this);
            toolbar.setLayoutParams(par);
            toolbar.setPadding(0, Application24htv.getStatusbarHeight(this), 0, 0);

            ViewGroup.LayoutParams p = findViewById(R.id.navbar_gradient).getLayoutParams();
            p.height = Application24htv.getNavbarHeight(this);
            findViewById(R.id.navbar_gradient).setLayoutParams(p);
            findViewById(R.id.navbar_gradient).setVisibility(View.VISIBLE);

            findViewById(R.id.container).setPadding(0,0,0,Application24htv.getNavbarHeight(this));
        }

        // The support action bar supplies the home arrow handled in onOptionsItemSelected. The
        // custom toolbar carries the title and is made visible again below, with its search icon
        // hidden.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.bringToFront();
        }
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        customToolbar.setVisibility(View.VISIBLE);
        mSearchWidget.setVisibility(View.GONE);

        // Phones are locked to portrait; tablets leave orientation to the system.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Parks the PIN panel below the visible area by moving it down by the full display height,
        // for example 2340 px. On P and later the two bar heights are added because the layout
        // extends under both bars. showParentalDialog later slides it back to 0.
        Point sizes = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(sizes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            parentPinLayout.setTranslationY(sizes.y+ Application24htv.getNavbarHeight(this)+ Application24htv.getStatusbarHeight(this));
        } else {
            parentPinLayout.setTranslationY(sizes.y);
        }

        mTitleTextView.setTypeface(Garbage.fontSemibold);
        agreementText.setTypeface(Garbage.fontRegular);
        ((Button)findViewById(R.id.subscribe)).setTypeface(Garbage.fontRegular);

        // -1 marks a missing packet id, which loadData turns into an immediate FINISH_UNPURCHASED
        // exit.
        id = getIntent().getIntExtra("packet_id",-1);
        String name = getIntent().getStringExtra("packet_name");
        is_quick = getIntent().getBooleanExtra("is_quick",false);
        mTitleTextView.setText(name);
    }

    /**
     * Runs on every resume: it marks this activity as current, logs the agreement event and
     * reloads the packet. When no profile is loaded, recoverProtocol runs first and loadData
     * follows whatever its callback receives.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((Application24htv) this.getApplication()).setCurrentActivity(this);
        Metrics.sendEvent(this,"agreement_dialog","init", 0);

        if (User.current_profile==null) {
            User.recoverProtocol(this, new APICallback() {
                @Override
                public void callback(@Nullable Object response1, @Nullable Object error) {
                    loadData();
                }
            });
        } else {
            loadData();
        }
    }

    /**
     * Fetches the packet by id, shows the subscribe button when the user does not hold the
     * subscription yet, and then starts readFile on a new thread. A JSON parse error is only
     * printed and the failure callback does nothing, so in either case the screen stays without
     * agreement text.
     */
    private void loadData() {
        if (id==-1){
            setResult(FINISH_UNPURCHASED);
            finish();
        } else {
            Api24htv.getInstance(this).getPacket(id, new APICallback() {
                @Override
                public void callback(@Nullable Object response, @Nullable Object error) {
                    try {
                        JSONObject obj = new JSONObject(response.toString());
                        packet = new Packet(obj);
                        if (!User.hasSubscription(packet.id)){
                            findViewById(R.id.subscribe).setVisibility(View.VISIBLE);
                        }

                        // The download runs off the UI thread because HttpURLConnection blocks;
                        // readFile posts its result back to the UI thread itself.
                        new Thread(readFile).start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(@Nullable Object response1, @Nullable Object error) {
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home arrow is handled, and it counts as leaving without a purchase.
        if (item.getItemId() == android.R.id.home) {
            setResult(FINISH_UNPURCHASED);
            finish();
            return true;
        }
        return false;
    }

    @OnClick(R.id.subscribe)
    public void subscribe(){
        // Ignored while the progress bar is visible, which is while channels reload after a
        // purchase.
        if (progress.getVisibility()==View.VISIBLE) return;
        // Child profiles and requested adult content must pass the PIN panel first; the key
        // listener set up in showParentalDialog calls startSubscribtion once the correct PIN is
        // typed.
        if (User.request_adult || User.current_profile.profile.role.equals("child")) {
            showParentalDialog();
        } else {
            startSubscribtion();
        }
    }

    /**
     * Asks the user to confirm the charge before confimedSubscribe runs. When app_name is "ufa", a
     * fixed-text dialog naming User.login and packet.price is shown and the method returns early,
     * skipping the analytics events.
     */
    private void startSubscribtion() {
        if (Application24htv.app_name.equals("ufa")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("С единого лицевого счета " + User.login + " будет произведено списание денежных средств в размере " + packet.price +" рублей.")
                    .setCancelable(false)
                    .setPositiveButton("Ок", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            confimedSubscribe();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        if (is_quick) {
            Metrics.sendEvent(this, "quick_settings_main_packet", "subscribe", id);
        } else {
            Metrics.sendEvent(this, "settings_main_packet", "subscribe", id);
        }

        // The message is assembled from string resources. For example, base=false, name News and
        // price 99 give the packet wording, «News» on its own line, the price followed by the
        // currency sign, and a closing confirmation question.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getString(R.string.you_requested_subscribption)+" ";
        if (packet.base) {
            message += getString(R.string.of_tariff)+" ";
        } else {
            message += getString(R.string.of_packet)+" ";
        }
        message += "«"+packet.name+"»\n";
        message += getString(R.string.payment_will_be_prosessed)+" "+packet.price+" "
                + Garbage.moneyUTFDigit+".\n";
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
                        // Here id is the onClick parameter for the clicked button, not the packet
                        // id field.
                        Metrics.sendEvent(PacketSubscribeActivity.this, "subscribe_cancel", id);
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Downloads packet.agreement line by line with a one-minute connect timeout, adding a newline
     * after each line; lines "A" and "B" give "A\nB\n". Any exception is only logged and the text
     * read so far is kept, so a failed download shows empty or partial text. The text is then set
     * on the UI thread in every case.
     */
    Runnable readFile = new Runnable() {
        @Override
        public void run() {
            // start over, the agreement is reloaded on every resume
            text = "";
            try {
                URL url = new URL(packet.agreement);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(60*1000);

                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                while ((inputLine = br.readLine()) != null)
                    text += inputLine + "\n";
                br.close();

            } catch (Exception e) {
                Log.d("MyTag",e.toString());
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    agreementText.setText(text);
                    // The button is shown only when the user does not hold the subscription yet,
                    // matching loadData.
                    if (!User.hasSubscription(packet.id)) {
                        findViewById(R.id.subscribe).setVisibility(View.VISIBLE);
                    }
                }
            });

        }
    };

    /**
     * Logs a start event, then posts a one-element array [{packet_id, renew}] through
     * postUserSubscriptions. On success a congratulations dialog is shown, and its OK button
     * starts the channel reload that ends in FINISH_PURCHASED. On failure the server's error
     * message is shown and the activity finishes with FINISH_UNPURCHASED.
     */
    public void confimedSubscribe() {
        final Api24htv instance = Api24htv.getInstance(this);
        JSONObject param = new JSONObject();

        if (is_quick) {
            Metrics.sendEvent(this, "quick_settings_main_packet", "subscribe_quick_start", id);
        } else {
            Metrics.sendEvent(this, "settings_main_packet", "subscribe_start", id);
        }
        try {
            param.put("packet_id",packet.id);
            param.put("renew",packet.renew);

            JSONArray arr = new JSONArray();
            arr.put(param);

            instance.postUserSubscriptions(arr, new APICallback() {
                @Override
                public void callback(@Nullable Object response, @Nullable Object error) {

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_quick_packet", is_quick);
                    bundle.putString("packet_id", String.valueOf(id));
                    bundle.putString("method", "account");
                    Application24htv.sendGAEvent(mFirebaseAbalytics, bundle, "subscribe");
                    AlertDialog.Builder builder = new AlertDialog.Builder(PacketSubscribeActivity.this);
                    String congr = getString(R.string.successfully_subscribed) +" ";
                    // Tariffs use the lower-cased tariff word and packets the packet word,
                    // followed by the quoted name, e.g. the success text, the packet word and
                    // "News" !.
                    if (packet.base) {
                        congr = congr + getString(R.string.tariff).toLowerCase();
                    } else {
                        congr = congr + getString(R.string.packet);
                    }
                    congr = congr + " \""+packet.name+"\" !";
                    builder
                            .setTitle(getString(R.string.congrats)+"!")
                            .setMessage(congr)
                            .setCancelable(false)
                            .setNegativeButton("Ок",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // The channel cache is emptied before reloading so the list
                                    // reflects the new subscription. The progress bar shown here
                                    // also makes subscribe() ignore further taps.
                                    Garbage.channels.clear();
                                    progress.setVisibility(View.VISIBLE);
                                    Garbage.loadChannels(PacketSubscribeActivity.this);
                                    // Completion runs in two stages: Garbage's channel load first,
                                    // then User.loadChannels. Only after the second does the
                                    // activity hide the progress bar and finish with
                                    // FINISH_PURCHASED.
                                    Garbage.setCallback(new ChannelsLoadedCallback() {
                                        @Override
                                        public void callback() {
                                            User.loadChannels(PacketSubscribeActivity.this, new APICallback() {
                                                @Override
                                                public void callback(@Nullable Object response1, @Nullable Object error) {
                                                    progress.setVisibility(View.GONE);
                                                    setResult(FINISH_PURCHASED);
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
                @Override
                public void callback(@Nullable Object response1, @Nullable Object error) {

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_quick_packet", is_quick);
                    bundle.putString("packet_id", String.valueOf(id));
                    Application24htv.sendGAEvent(mFirebaseAbalytics, bundle, "try_card");
                    // Fallback text, kept when the response cannot be parsed as JSON or has no
                    // error.message. A response of {"error":{"message":"X"}} shows X instead.
                    String error_message = getString(R.string.tariff_cant_be_subscribed);
                    AlertDialog.Builder builder = new AlertDialog.Builder(PacketSubscribeActivity.this);
                    try {
                        JSONObject err = new JSONObject(response1.toString());
                        error_message = err.getJSONObject("error").getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    builder
                            .setTitle(getString(R.string.error)+"!")
                            .setMessage(error_message)
                            .setCancelable(false)
                            .setNegativeButton("ОК",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    setResult(FINISH_UNPURCHASED);
                                    finish();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the PIN panel up to translation 0, focuses the code field and asks for the soft
     * keyboard. h is the real display height, the distance used to slide the panel back out.
     */
    public void showParentalDialog() {
        Point sizes = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(sizes);
        float h = sizes.y;

        parentPinLayout.animate().translationY(0);

        // An empty listener makes the panel clickable, so taps on it are consumed instead of
        // reaching the views behind it.
        parentPinLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // Keys go through to the field (false) until it holds four characters. At four the key is
        // consumed and the text is compared with User.parent_control_pin.
        code.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The key listener fires on every key event, both down and up; the field is
                // cleared after a correct PIN, so it is checked once.
                if (code.length() == 4) {
                    if (User.parent_control_pin.equals(code.getText().toString())) {
                        parentPinLayout.animate().translationY(h).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });

                        // The PIN field is cleared on success, so later key events do not run the
                        // check again.
                        code.setText("");
                        // A correct PIN goes straight on to startSubscribtion's confirmation
                        // dialog.
                        startSubscribtion();

                        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                    } else {
                        // A wrong PIN clears the field and shows an error dialog; the panel slides
                        // away only when the user taps OK.
                        code.setText("");
                        code.clearFocus();
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PacketSubscribeActivity.this);
                        builder
                                .setTitle(getString(R.string.wrong_password))
                                .setPositiveButton("ОК",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        parentPinLayout.animate().translationY(h).setListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animator) {

                                            }
                                        });
                                    }
                                });
                        android.app.AlertDialog alert = builder.create();
                        alert.show();

                        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        code.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(code, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Bound to the cancel button. It slides the PIN panel down by the display height, clears the
     * typed code and its focus, and hides the keyboard, leaving the purchase unstarted.
     */
    @OnClick(R.id.cancelDialog)
    public void hideParental() {
        Point sizes = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(sizes);
        float h = sizes.y;

        parentPinLayout.animate().translationY(h).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        code.setText("");
        code.clearFocus();

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
    }

}
