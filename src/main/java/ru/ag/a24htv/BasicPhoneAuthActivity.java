/*
 * Runs a two-step phone login: the user enters a phone number, the server sends a code, and the
 * user enters that code to get an access token. onCreate binds the views, hides the form and adds
 * watchers that enable the action button only at the exact required length. onResume asks the
 * server for network details and, if a device id is already stored, tries a device sign-in before
 * showing the form. clickButton picks a step by which layout is visible: the phone step calls
 * sendRegisteredPhone, which calls registerUser for an unknown phone, and the code step calls
 * sendCode. The static fields in User and Garbage hold the state that these steps share.
 */
package ru.ag.a24htv;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.ServerError;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.User;

/**
 * Phone-and-code login screen. It keeps the current step only in which of phoneLayout or
 * passwordLayout is visible, so every handler checks that visibility before it acts.
 */
public class BasicPhoneAuthActivity extends BasicAuthActivity
{
    /**
     * Set to GONE in onCreate and shown again only when onResume's startup checks end with the
     * user needing to log in by hand, so the form stays hidden while the device sign-in is tried.
     */
    @BindView(R.id.content_frame)
    View container;

    @BindView(R.id.user_login)
    protected EditText user_login;

    @BindView(R.id.user_password)
    protected EditText user_password;

    @BindView (R.id.action_button)
    protected Button action_button;

    @BindView(R.id.auth_header)
    TextView auth_header;

    @BindView(R.id.progressBar2)
    ProgressBar progressBar;

    @BindView(R.id.auth_help_text)
    protected TextView authHelpText;
    /**
     * No value is assigned here, so the null check in onCreate skips setting its typeface unless a
     * subclass sets it.
     */
    protected TextView phone_mask_cover;
    /**
     * Looked up by resource name in onCreate rather than bound, so this stays null when the layout
     * has no view with that id.
     */
    protected RelativeLayout phoneLayout;
    protected RelativeLayout passwordLayout;
    /**
     * Exact number of digits a phone number must have; the watcher, onResume, focusLogin and
     * clickButton all compare with equality, so longer input also counts as invalid.
     */
    protected int phone_length=10;
    /**
     * Exact length of the confirmation code that enables the login button on the code step.
     */
    protected int code_length = 6;
    /**
     * Loaded from the login_prefix string resource and put before the typed number in every phone
     * sent to the server and stored in User.
     */
    protected  String prefix = "";
    /**
     * One-shot flags: the first keystroke in a field sends an "add_char" event and clears the
     * flag. go_back resets the login flag, and a successful code request resets the password flag,
     * so each new visit to a step reports once.
     */
    private boolean addCharLogin = true;
    protected boolean addCharPassword = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);
        ButterKnife.bind(this);
        // getIdentifier returns 0 when no view id has that name in this package, so the lookup
        // runs only when the layout defines it.
        if(getResources().getIdentifier("phone_layout", "id", getPackageName()) != 0)
            phoneLayout = findViewById(getResources().getIdentifier("phone_layout", "id", getPackageName()));
        if(getResources().getIdentifier("password_layout", "id", getPackageName()) != 0)
        passwordLayout = findViewById(getResources().getIdentifier("password_layout", "id", getPackageName()));

        prefix = getResources().getString(R.string.login_prefix);
        // Hides the form until onResume decides whether a device sign-in succeeded or the user
        // must type a number.
        container.setVisibility(View.GONE);
         getPackageManager();
         Log.e("AUTH", "START");

        authHelpText.setTypeface(Garbage.fontRegular);
        if(phone_mask_cover != null)
            phone_mask_cover.setTypeface(Garbage.fontRegular);
        user_login.setTypeface(Garbage.fontRegular);
        user_password.setTypeface(Garbage.fontRegular);
        auth_header.setTypeface(Garbage.fontRegular);
        ((TextView)findViewById(R.id.go_back)).setTypeface(Garbage.fontSemibold);
        // On Lollipop and newer, the status bar gets a semi-transparent color and the content is
        // laid out under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.Transparent80));

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        action_button.setTypeface(Garbage.DINProfontRegular);
        ((TextView)findViewById(R.id.go_back)).setTypeface(Garbage.DINProfontRegular);
        // Starts on the phone step: the code layout is hidden, the phone layout is shown and the
        // button reads "Далее" (next).
        if(passwordLayout != null)
            passwordLayout.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.VISIBLE);
        action_button.setText("Далее");

        user_login.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // The event goes out only on the first change after the flag was set.
                if(addCharLogin) {
                    Metrics.sendEvent(BasicPhoneAuthActivity.this, "add_char", 0);
                    addCharLogin = false;
                }
                // login stays empty until the text reaches phone_length, so shorter input never
                // matches. With phone_length 10, 9 digits gives "" and a disabled button, 10
                // digits enables it, and 11 digits gives length 11 and disables it again.
                String login = "";
                if(s.length() >=phone_length)
                    login = getLogin();
                // The button style is only touched while the phone step is showing, so typing here
                // never overrides the code step's button state.
                if(phoneLayout.getVisibility() == View.VISIBLE) {
                    if (login.length() != phone_length)
                        action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
                    else
                        action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));

                }
            }
        });

        user_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if(addCharPassword) {
                    Metrics.sendEvent(BasicPhoneAuthActivity.this, "add_char", 0);
                    addCharPassword = false;
                }
                // Same rule as the login watcher, using code_length: the button is enabled only
                // when the code has exactly that many characters.
                String password = "";
                if(s.length() >= code_length)
                    password = user_password.getText().toString();
                if(passwordLayout.getVisibility() == View.VISIBLE) {
                    Log.e("PASSWORD", String.valueOf(password.length()));
                    if (password.length() != code_length)
                        action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
                    else
                        action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));

                }
            }
        });


        setCustomValues();
    }

    /**
     * The layout is inflated again on a configuration change. The display size read here is not
     * used afterwards.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);
        setContentView(R.layout.activity_authorization);
    }
    public String getLogin()
    {
        return user_login.getText().toString();
    }
    /**
     * Sets the button and focus for whichever step is visible, then starts the network lookup
     * whose result decides between device sign-in and showing the form.
     */
    @Override
    public void onResume()
    {
        if(getLogin().length() != phone_length)
            action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
        else action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
        // On the code step the button state is worked out a second time from the code length, so
        // the phone-length result above is overwritten.
        if(passwordLayout.getVisibility() == View.VISIBLE) {
            focusPassword();
            if(user_password.getText().toString().length() != code_length)
                action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
            else action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
            findViewById(R.id.go_back).setVisibility(View.VISIBLE);
        }
        else
        {
            // Focus goes to the login field only when the form has already been revealed, for
            // example when returning to this activity.
            if(container.getVisibility() == View.VISIBLE)
                focusLogin();
            // The back control is shown on the phone step only when the use_auth_start_activity
            // resource is true. Otherwise it appears only on the code step.
            if(!getResources().getBoolean(R.bool.use_auth_start_activity))
                findViewById(R.id.go_back).setVisibility(View.GONE);
        }

        final Api24htv2 api = Api24htv2.getInstance(this);
        DisposableSingleObserver<JSONObject> networkObserver = new DisposableSingleObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject user) {
                progressBar.setVisibility(View.GONE);
                try {
                    User.ip = user.getString("remote");
                    User.country = user.getString("country");
                    if(user.has("static_url") && !user.isNull("static_url"))
                            Garbage.static_url = user.getString("static_url");
                    // A proxy that is empty or the text "null" is ignored. Otherwise both API
                    // clients get the proxy value followed by "v2" as their host, so later
                    // requests go through it.
                    if(!user.isNull("provider") && !user.getJSONObject("provider").getString("proxy").equals("")&&!user.getJSONObject("provider").getString("proxy").equals("null"))
                    {
                        api.setHost(user.getJSONObject("provider").getString("proxy")+"v2");
                        Api24htv.getInstance(BasicPhoneAuthActivity.this).setHost(user.getJSONObject("provider").getString("proxy")+"v2");

                    }

                    if(!user.isNull("provider"))
                        Garbage.providerId = user.getJSONObject("provider").getInt("id");
                    Garbage.agreementUrl = user.getString("agreement");
                    Garbage.termsUrl = user.getString("terms");
                    if(user.has("privacy"))
                        Garbage.privacyUrl = user.getString("privacy");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A stored device id means the device may already be linked, so a device sign-in
                // is tried before the form is shown.
                if (!"".equals(User.deviceId)) {
                    final DisposableSingleObserver<JSONObject> deviceObserver = new DisposableSingleObserver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject user) {
                            progressBar.setVisibility(View.GONE);
                            try {
                                User.access_token = user.getString("access_token");
                                User.isAuthorized = true;
                                User.save(getBaseContext());
                                Metrics.sendEvent(BasicPhoneAuthActivity.this, "login", "app_start", 0);
                                Intent intent = new Intent(BasicPhoneAuthActivity.this, ProfileActivity.class);
                                Log.e("PROFILERESULT", "from deviceauth");
                                Garbage.loadChannels(BasicPhoneAuthActivity.this);
                                startActivityForResult(intent, 0);
                            } catch (JSONException e) {
                                progressBar.setVisibility(View.GONE);
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                container.setVisibility(View.VISIBLE);
                                focusLogin();
                                Metrics.sendEvent(BasicPhoneAuthActivity.this, "login_phone", "init", 0);
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            User.access_token = "";
                            User.isAuthorized = false;
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            container.setVisibility(View.VISIBLE);
                            focusLogin();
                            Metrics.sendEvent(BasicPhoneAuthActivity.this, "login_phone", "init", 0);
                            progressBar.setVisibility(View.GONE);
                        }
                    };
                    progressBar.setVisibility(View.VISIBLE);
                    api
                            .authorizeDevice(User.deviceId, false)
                            .subscribeOn(Schedulers.io())
                            .subscribe(deviceObserver);
                } else {
                    progressBar.setVisibility(View.GONE);
                    User.isAuthorized = false;
                    if (Garbage.deviceId.equals("")) {
                        Garbage.deviceId = UUID.randomUUID().toString();
                        Garbage.saveDeviceId(BasicPhoneAuthActivity.this);
                        User.deviceId = Garbage.deviceId;
                    } else
                        User.deviceId = Garbage.deviceId;
                    User.save(BasicPhoneAuthActivity.this);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Metrics.sendEvent(BasicPhoneAuthActivity.this, "login_phone", "init", 0);
                    container.setVisibility(View.VISIBLE);
                    focusLogin();
                }

            }

            // A failed network lookup only hides the progress bar. Device sign-in is not tried and
            // the container keeps its current visibility.
            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);

            }
        };

        api
                .getUserNetwork()
                .subscribeOn(Schedulers.io())
                .subscribe(networkObserver);


        super.onResume();

    }

    /**
     * The Up button posts finish to the main looper with zero delay, so the activity closes after
     * this callback returns rather than inside it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        finish();
                    }
                };

                handler.postDelayed(r, 0);

                return true;
            }
        }
        return false;
    }

    /**
     * Any result from the started activity, which is ProfileActivity after a device sign-in, is
     * passed up unchanged and this screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("RESULT", "AUTH ACTIVITY "+String.valueOf(resultCode));
        setResult(resultCode);
        finish();
    }

    /**
     * On the code step this returns to the phone step and restores its help text, focus, button
     * state and label, and re-arms the first-keystroke event. On the phone step it logs the user
     * out and finishes with RESULT_CANCELED.
     */
    @OnClick(R.id.go_back)
    public void go_back()
    {
        if(passwordLayout.getVisibility() == View.VISIBLE)
        {
            Metrics.sendEvent(this, "back", 0);
            passwordLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
            if(!getResources().getBoolean(R.bool.use_auth_start_activity))
                findViewById(R.id.go_back).setVisibility(View.GONE);
            authHelpText.setText(getResources().getText(R.string.input_phone_help));
            Metrics.sendEvent(BasicPhoneAuthActivity.this, "login_phone", "init", 0);
            addCharLogin = true;
            user_login.requestFocus();
            user_login.setSelection(Math.max(0, user_login.getText().length()));
            if(getLogin().length() != phone_length)
                action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
            else action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
            action_button.setText("Далее");
        }
        else  {
            User.logout(BasicPhoneAuthActivity.this);
            Metrics.sendEvent(this, "exit", 0);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Puts the cursor at the end of the phone text and refreshes the button from the phone length.
     * onResume and the device-login fallbacks also call it when they reveal the form.
     */
    @OnClick(R.id.user_login)
    public void focusLogin()
    {
        user_login.requestFocus();
        user_login.setSelection(Math.max(0, user_login.getText().length()));
        if(getLogin().length() != phone_length)
            action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
        else action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
    }
    @OnClick(R.id.user_password)
    public void focusPassword()
    {
        user_password.requestFocus();
        // Both branches put the cursor at the end of the text, because for empty text the end is
        // position 0.
        if(user_password.getText().toString().length() == 0)
            user_password.setSelection(0);
        else user_password.setSelection(Math.max(0, user_password.getText().length()));
    }
    /**
     * Acts only on input of exact length. A valid phone starts the async code request, and the
     * code-step check that follows does nothing on that click because the layouts switch only when
     * the request succeeds.
     */
    @OnClick(R.id.action_button)
    public void clickButton()
    {
        final String login = getLogin();
        final String password = user_password.getText().toString();
        Api24htv2.getInstance(this);
        if(phoneLayout.getVisibility() == View.VISIBLE)
        {
            if(login.equals("") || login.length() != phone_length)
                return;
            else
                sendRegisteredPhone(login, false);
        }
        if(passwordLayout.getVisibility() == View.VISIBLE)
        {
            if(!password.equals("") && password.length() == code_length)
            {
                sendCode(login, password);
                return;
            }
        }



    }

        /**
         * Creates an account whose username and phone are both the prefixed number, then requests
         * a code again with is_new true. A second invalid-phone reply therefore does not register
         * again, so the retry cannot loop. A failed registration is silently ignored.
         */
        protected void registerUser(final String login)
    {
        try {

            final Api24htv2 api = Api24htv2.getInstance(this);
            JSONObject user = new JSONObject();
            user.put("username", prefix +login);
            user.put("phone",  prefix +login);

            DisposableSingleObserver<JSONObject> observer = new DisposableSingleObserver<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    sendRegisteredPhone(login, true);
                }

                @Override
                public void onError(Throwable e) {
                }
            };

            api
                    .postUser(user)
                    .subscribeOn(Schedulers.io())
                    .subscribe(observer);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Exchanges the prefixed phone and typed code for an access token, stores the token together
     * with the phone and name, and hands off to User.performDeviceCheck. A rejected code shows a
     * "Неверный код" (wrong code) toast and leaves the screen on the code step.
     */
    private void sendCode(final String login, String code)
    {


        final Api24htv2 api = Api24htv2.getInstance(this);


        DisposableSingleObserver<JSONObject> observer = new DisposableSingleObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    User.access_token = jsonObject.getString("access_token");
                    User.phone = prefix + login;
                    User.name = prefix  + login;
                    User.save(BasicPhoneAuthActivity.this);
                    Metrics.sendEvent(BasicPhoneAuthActivity.this, "loginOk", 0);
                    User.performDeviceCheck(BasicPhoneAuthActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable e) {

                Metrics.sendEvent(BasicPhoneAuthActivity.this, "loginFailed", 0);
                Log.e("ERROR", "callback code");
                Toast.makeText(BasicPhoneAuthActivity.this, "Неверный код", Toast.LENGTH_SHORT).show();

            }
        };
        api
                .sendCode(prefix +login, code)
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
        // This event goes out as soon as the request is started, before its outcome is known.
        Metrics.sendEvent(BasicPhoneAuthActivity.this, "send_password", 0);

    }

    /**
     * Asks the server to send a code to the prefixed phone and, on success, switches to the code
     * step. is_new records whether the account was just created, for User.new_user and for
     * choosing the sign_in or sign_up events.
     */
    protected void sendRegisteredPhone(final String login, final boolean is_new)
    {
        final Api24htv2 api = Api24htv2.getInstance(BasicPhoneAuthActivity.this);
        // The code text is read once, when the call is made, and this value decides the button
        // state after the switch.
        final String password = user_password.getText().toString();

        DisposableSingleObserver<JSONObject> observer = new DisposableSingleObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                User.new_user = is_new;
                Metrics.sendEvent(BasicPhoneAuthActivity.this, "login_code", "init", 0);
                addCharPassword = true;
                if(!is_new)
                    Metrics.sendEvent(BasicPhoneAuthActivity.this, "sign_in", 0);
                else {
                    Metrics.sendEvent(BasicPhoneAuthActivity.this, "sign_up", 0);
                    Metrics.sendEvent(BasicPhoneAuthActivity.this, "create_user", 0);
                }
                passwordLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.go_back).setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.GONE);
                focusPassword();
                // The help text shows the unprefixed number after " +7".
                authHelpText.setText(getResources().getText(R.string.input_code_help)+" +7"+login);
                action_button.setText("Войти");
                if(password.length() != code_length)
                    action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
                else action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
            }

            @Override
            public void onError(Throwable e) {
                Log.e("ERROR", e.toString());
                // Only a Volley ServerError carries a server response. Any other Throwable type
                // is passed over here.
                if(e instanceof ServerError && ((ServerError)e).networkResponse != null) {
                    String error_text = new String(((ServerError) e).networkResponse.data);
                    // unknown phone: register it first, then request the code again
                    if ((error_text.toLowerCase().contains("invalid phone") || error_text.toLowerCase().contains("invalid_phone")) && !is_new)
                        registerUser(login);
                    else if (error_text.contains("rate_limit")) {
                        addCharPassword = true;
                        passwordLayout.setVisibility(View.VISIBLE);
                        findViewById(R.id.go_back).setVisibility(View.VISIBLE);
                        phoneLayout.setVisibility(View.GONE);
                        focusPassword();
                        authHelpText.setText(getResources().getText(R.string.input_code_help) + login);
                        action_button.setText("Войти");
                        if (password.length() != 4)
                            action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
                        else
                            action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
                    } else {
                        Log.e("ERROR", error_text);
                        Toast.makeText(BasicPhoneAuthActivity.this, "Не удалось отправить код. Проверьте правильность введенного номера", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        api
                .sendPhone(prefix +login)
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }
    /**
     * Empty here. onCreate calls it last, after views are bound and listeners are added, so an
     * override sees the fully prepared screen.
     */
    public void setCustomValues() {}

    Handler mHandler = new Handler();
    int left = 0;
    Runnable countdown = new Runnable() {
        @Override
        public void run() {

        }
    };





}
