/*
 * Entry screen of the sign-in flow. It checks connectivity, asks the server about the client's
 * network, and then either authorizes the stored device id or shows the sign-in prompt. onResume
 * drives all of it: when offline it shows a blocking dialog. Otherwise the getUserNetwork response
 * fills static User and Garbage fields, may move both API clients to a provider proxy, sets the
 * welcome text and builds a terms label whose links fetch text into an overlay. The result of any
 * child activity is passed straight back to the caller, and this screen then closes.
 */
package ru.ag.a24htv.AuthorizationActivities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Api24htv2;
import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.ProfileActivity;
import ru.ag.a24htv.R;

/**
 * The annotated fields are injected by ButterKnife.bind in onCreate, so they are null until that
 * call.
 */
public class AuthorizationActivityStart extends AppCompatActivity {
    /**
     * Overlay that shows the fetched offer or privacy text; the closeDialog view and the back key
     * hide it.
     */
    @BindView(R.id.agreement_dialog)
    RelativeLayout agreementDialog;
    /**
     * Sign-in prompt holding the action button; it is revealed only once the device-authorization
     * outcome is known.
     */
    @BindView(R.id.content_frame)
    RelativeLayout container;
    /**
     * Spinner shown while the device is being authorized; the network and authorization callbacks
     * hide it.
     */
    @BindView(R.id.progressBar2)
    ProgressBar progressBar;
    /**
     * Label with the consent sentence; its clickable spans open the offer or privacy text in the
     * overlay.
     */
    @BindView(R.id.tos_label)
    TextView tosLabel;
    @BindView(R.id.userAgreement)
    TextView userAgreement;
    @BindView(R.id.dialog_header)
    TextView dialogHeader;
    @BindView(R.id.welcome_text)
    TextView welcome_text;
    @BindView(R.id.dialog_header_bar)
    RelativeLayout dialog_header_bar;
    @BindView(R.id.action_button)
    Button action_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_start);
        // Must follow setContentView, because the @BindView fields and the @OnClick handler are
        // looked up in the inflated hierarchy.
        ButterKnife.bind(this);
        Log.e("AUTHSTARTRESULT", "ONCREATE");

        // Status bar colouring and drawing under the status bar need API 21; older devices keep
        // the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.Transparent80));
            // The layout now extends under the status bar, which is why the overlay's header bar
            // gets a top margin equal to the status bar height below.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // closeDialog is not a bound field, so it is looked up here only to set its typeface; its
        // click handler is bound separately through @OnClick.
        TextView closeDialog = findViewById(R.id.closeDialog);
        closeDialog.setTypeface(Garbage.fontSemibold);
        action_button.setTypeface(Garbage.fontRegular);
        welcome_text.setTypeface(Garbage.fontRegular);
        userAgreement.setTypeface(Garbage.fontRegular);
        dialogHeader.setTypeface(Garbage.fontSemibold);

        // Request code 1 marks the sign-in screen; onActivityResult handles it the same way as
        // request code 0 from the profile screen.
        action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuthorizationActivityStart.this, AuthorizationActivity.class);
                Log.e("AUTHRESULT", "from button");
                startActivityForResult(intent, 1);
            }
        });


        // INVISIBLE rather than GONE keeps the prompt's layout space while the device-id check
        // decides whether to reveal it.
        container.setVisibility(View.INVISIBLE);


        // Pushes the overlay header down by the status bar height so its contents clear the bar
        // that the window draws under.
        RelativeLayout.LayoutParams dialogParams = (RelativeLayout.LayoutParams)dialog_header_bar.getLayoutParams();
        dialogParams.setMargins(0, Application24htv.getStatusbarHeight(this), 0, 0);
        dialog_header_bar.setLayoutParams(dialogParams);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("ACTHSTARTRESULT", "ONRESUME");
        // проверка соединения с интернетом
        final Api24htv2 api = Api24htv2.getInstance(this);
        // When offline, no request is made; a non-cancelable dialog forces a choice of settings,
        // exit or retry.
        if(!api.isOnline()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Невозможно получить данные")
                    .setMessage("Проверьте ваше Интернет соединение")
                    .setCancelable(false)
                    .setPositiveButton("Настройки",
                            new DialogInterface.OnClickListener() {
                                // Opens Wi-Fi settings and recreates this activity, so the
                                // connectivity check in onResume runs again.
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                                    recreate();
                                }
                            }).setNeutralButton("Выход",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Exit finishes without calling setResult, so the caller
                                    // receives RESULT_CANCELED.
                                    finish();
                                }
                            }).
                    setNegativeButton("Повторить", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry rebuilds the activity, and the resulting onResume checks the
                            // connection again.
                            dialog.cancel();
                            recreate();
                        }
                    });


            builder.create().show();
        } else {
            // Reads the server-driven settings first and only then lets the device id decide which
            // screen comes next.
            DisposableSingleObserver<JSONObject> userNetworkObserver = new DisposableSingleObserver<JSONObject>() {
                @Override
                public void onSuccess(JSONObject value) {
                    progressBar.setVisibility(View.GONE);
                    try {
                        // remote and country are read without checks. If either is missing,
                        // JSONException skips everything up to the catch, including the welcome
                        // text and the terms label, but the device step after the catch still
                        // runs.
                        User.ip = value.getString("remote");
                        User.country = value.getString("country");
                        // static_url is optional; when it is absent or null, the previous
                        // Garbage.static_url stays.
                        if (value.has("static_url") && !value.isNull("static_url")) {
                            Garbage.static_url = value.getString("static_url");
                        }

                        // isNull is also true when provider is absent, so that case skips the
                        // proxy. A provider object without a proxy key throws from getString
                        // instead. The "null" comparison covers a JSON null proxy, which getString
                        // returns as that text.
                        if(!value.isNull("provider")
                                && !value.getJSONObject("provider").getString("proxy").equals("")
                                && !value.getJSONObject("provider").getString("proxy").equals("null")) {
                            // Both API clients get the same host: the proxy with v2 appended and
                            // no separator added. For example, a proxy of "p/" gives "p/v2".
                            api.setHost(value.getJSONObject("provider").getString("proxy")+"v2");
                            Api24htv.getInstance(AuthorizationActivityStart.this).setHost(value.getJSONObject("provider").getString("proxy")+"v2");
                        }

                        // agreement and terms are required. privacy is optional, and when it is
                        // missing, Garbage.privacyUrl keeps whatever value it already had; that
                        // value then picks the one-link or two-link label below.
                        Garbage.agreementUrl = value.getString("agreement");
                        Garbage.termsUrl = value.getString("terms");
                        if (value.has("privacy")) {
                            Garbage.privacyUrl = value.getString("privacy");
                        }

                        // The welcome text comes from provider.landing.login.description when
                        // provider is present. The default block is used only when provider is
                        // absent or null, so a provider without landing.login leaves the layout's
                        // own text in place.
                        if (value.has("provider") && !value.isNull("provider")) {
                            if (value.getJSONObject("provider").has("landing") && !value.getJSONObject("provider").isNull("landing")
                                    && value.getJSONObject("provider").getJSONObject("landing").has("login") && !value.getJSONObject("provider").getJSONObject("landing").isNull("login")) {
                                String description = value.getJSONObject("provider").getJSONObject("landing").getJSONObject("login").getString("description");
                                // Text containing both '<' and '>' is rendered as HTML, for
                                // example "<b>Hi</b>". Text like "a > b" has no '<' and is shown
                                // literally.
                                if (description.contains("<") && description.contains(">")) {
                                    ((TextView) findViewById(R.id.welcome_text)).setText(Html.fromHtml(description));
                                } else {
                                    ((TextView) findViewById(R.id.welcome_text)).setText(description);
                                }
                            }
                        } else if (value.has("default") && !value.isNull("default")) {
                            // Once default exists, its login.description is required; if either is
                            // missing, a JSONException jumps to the catch.
                            String description = value.getJSONObject("default").getJSONObject("login").getString("description");
                            if (description.contains("<") && description.contains(">")) {
                                ((TextView) findViewById(R.id.welcome_text)).setText(Html.fromHtml(description));
                            } else {
                                ((TextView) findViewById(R.id.welcome_text)).setText(description);
                            }
                        }


                        // A non-empty privacy URL gives a sentence with two links; otherwise a
                        // shorter sentence has only the offer link.
                        if(Garbage.privacyUrl != null && Garbage.privacyUrl.length() > 0) {
                            SpannableString ss = new SpannableString("Нажимая на кнопку «Далее», Вы соглашаетесь с Офертой и Политикой конфиденциальности.");

                            // The offer text is fetched on each tap, not in advance, and the
                            // overlay opens only after that fetch succeeds.
                            ClickableSpan clickableUserAgreement = new ClickableSpan() {
                                @Override
                                public void onClick(View textView) {
                                    DisposableSingleObserver<String> agreementObserver = new DisposableSingleObserver<String>() {
                                        @Override
                                        public void onSuccess(String agreement) {
                                            userAgreement.setText(agreement);
                                            dialogHeader.setText("Оферта");
                                            agreementDialog.setVisibility(View.VISIBLE);
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    };
                                    api.getUserAgreement(Garbage.agreementUrl).subscribeOn(Schedulers.io()).subscribe(agreementObserver);
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(true);
                                    ds.setColor(getResources().getColor(R.color.White));
                                }
                            };

                            ClickableSpan clickableUserPrivacyPolicy = new ClickableSpan() {
                                @Override
                                public void onClick(View textView) {
                                    // Same flow as the offer link, but it fetches
                                    // Garbage.privacyUrl and titles the overlay accordingly.
                                    DisposableSingleObserver<String> agreementObserver = new DisposableSingleObserver<String>() {
                                        @Override
                                        public void onSuccess(String agreement) {
                                            userAgreement.setText(agreement);
                                            dialogHeader.setText("Политика конфиденциальности");
                                            agreementDialog.setVisibility(View.VISIBLE);
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    };
                                    api.getUserAgreement(Garbage.privacyUrl).subscribeOn(Schedulers.io()).subscribe(agreementObserver);
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(true);
                                    ds.setColor(getResources().getColor(R.color.White));
                                }
                            };

                            // Offsets are end-exclusive character positions in the sentence above.
                            // 45–52 covers "Офертой" (7 chars) and 55–83 covers "Политикой
                            // конфиденциальности" (28 chars), stopping before the final period.
                            // Any edit to the sentence means recounting them.
                            ss.setSpan(clickableUserAgreement, 45, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ss.setSpan(clickableUserPrivacyPolicy, 55, 83, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // LinkMovementMethod is what makes the ClickableSpans respond to taps;
                            // without it the label draws the links but ignores clicks.
                            tosLabel.setMovementMethod(LinkMovementMethod.getInstance());
                            tosLabel.setText(ss, TextView.BufferType.SPANNABLE);
                        } else {
                            // The shorter sentence has the same prefix, so the offer link again
                            // spans 45–52.
                            SpannableString ss = new SpannableString("Нажимая на кнопку «Далее», Вы соглашаетесь с Офертой.");

                            ClickableSpan clickableUserAgreement = new ClickableSpan() {
                                @Override
                                public void onClick(View textView) {
                                    DisposableSingleObserver<String> agreementObserver = new DisposableSingleObserver<String>() {
                                        @Override
                                        public void onSuccess(String agreement) {
                                            userAgreement.setText(agreement);
                                            dialogHeader.setText("Оферта");
                                            agreementDialog.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                        }
                                    };
                                    api.getUserAgreement(Garbage.agreementUrl).subscribeOn(Schedulers.io()).subscribe(agreementObserver);
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(true);
                                    // Uses the iformulatostext colour, unlike the white links of
                                    // the two-link sentence.
                                    ds.setColor(getResources().getColor(R.color.iformulatostext));
                                }
                            };
                            ss.setSpan(clickableUserAgreement, 45, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tosLabel.setMovementMethod(LinkMovementMethod.getInstance());
                            tosLabel.setText(ss, TextView.BufferType.SPANNABLE);
                        }

                    } catch (JSONException e) {
                        // Parse errors are only logged, and execution continues to the device step
                        // so that a screen is still chosen.
                        e.printStackTrace();
                    }


                    // A non-empty device id means this device may already be authorized, so the id
                    // goes to authorizeDevice before any prompt is shown.
                    if(!"".equals(User.deviceId)) {
                        DisposableSingleObserver<JSONObject> deviceAuthObserver = new DisposableSingleObserver<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject value) {
                                progressBar.setVisibility(View.GONE);
                                try {
                                    // A response without access_token throws here and lands in the
                                    // catch, which shows the prompt instead of the profile.
                                    User.access_token = value.getString("access_token");
                                    User.isAuthorized = true;
                                    // The token is saved before the profile opens, so the
                                    // authorized state is stored even if this screen is closed
                                    // afterwards.
                                    User.save(getBaseContext());

                                    Intent intent = new Intent(AuthorizationActivityStart.this, ProfileActivity.class);
                                    Log.e("PROFILERESULT", "from deviceauth");

                                    // Channels are requested before the profile starts. The
                                    // profile's result returns with request code 0 and is
                                    // forwarded by onActivityResult.
                                    Garbage.loadChannels(AuthorizationActivityStart.this);
                                    startActivityForResult(intent, 0);
                                } catch (JSONException e) {
                                    progressBar.setVisibility(View.GONE);
                                    // показываем страницу авторизации
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    container.setVisibility(View.VISIBLE);
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Any failure clears the token and the authorized flag in memory
                                // and reveals the prompt. User.save is not called here, so the
                                // stored state stays as it was.
                                User.access_token = "";
                                User.isAuthorized = false;
                                // показываем страницу авторизации
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                container.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        };
                        // The spinner is shown before subscribing and is hidden in each branch of
                        // the observer.
                        progressBar.setVisibility(View.VISIBLE);
                        api.authorizeDevice(User.deviceId, false).subscribeOn(Schedulers.io()).subscribe(deviceAuthObserver);
                    } else {
                        // No device id yet. Garbage.deviceId is reused when it is set; only when
                        // it is also empty is a random UUID generated and passed to saveDeviceId.
                        progressBar.setVisibility(View.GONE);
                        User.isAuthorized = false;
                        if(Garbage.deviceId.equals("")){
                            // генерируем мы(устройство) и запоминаем
                            Garbage.deviceId = UUID.randomUUID().toString();
                            Garbage.saveDeviceId(AuthorizationActivityStart.this);
                            User.deviceId = Garbage.deviceId;
                        } else {
                            User.deviceId = Garbage.deviceId;
                        }
                        // Saves the device id. On the next onResume, User.deviceId is non-empty,
                        // so that pass tries authorizeDevice.
                        User.save(AuthorizationActivityStart.this);
                        // показываем страницу авторизации
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        container.setVisibility(View.VISIBLE);

                    }
                }

                @Override
                public void onError(Throwable e) {
                    progressBar.setVisibility(View.GONE);
                }
            };
            // Starts the network request on the io scheduler; the observer above decides the next
            // screen.
            api.getUserNetwork().subscribeOn(Schedulers.io()).subscribe(userNetworkObserver);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(size);
            setContentView(R.layout.activity_authorization_start);
        Log.e("ACTHSTARTRESULT", "onConfigurationChanged");
    }


    @OnClick(R.id.closeDialog)
    public void closeDialog(){
        agreementDialog.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            Log.e("key down", String.valueOf(keyCode) + ", back code = " + String.valueOf(KeyEvent.KEYCODE_BACK));
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if(agreementDialog.getVisibility() == View.VISIBLE) {
                    closeDialog();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                return true;
            }else {
                return super.onKeyDown(keyCode, event);
            }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.e("RESULT", "AUTHSTART ACTIVITY "+String.valueOf(resultCode));
            setResult(resultCode);
            finish();
    }

}
