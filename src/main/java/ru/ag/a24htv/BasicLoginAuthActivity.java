/*
 * Runs the login screen. On resume it checks connectivity and asks the server for network details:
 * client address, country, an optional static URL and an optional provider proxy. If a device id
 * is stored, it tries device authorization, and a token plus a JSON-array subscription reply open
 * ProfileActivity. Otherwise the hidden login form is shown, and the action button's background
 * follows whether both fields meet the length minimums. A click logs in, saves the token and runs
 * the device check. All steps share state through the static fields of User and Garbage.
 */
package ru.ag.a24htv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;

/**
 * Subclasses change the length rules by overriding setCustomValues, which onCreate calls right
 * after the views are bound.
 */
public class BasicLoginAuthActivity extends BasicAuthActivity {
    @BindView(R.id.action_button)         Button action_button;
    @BindView(R.id.user_login_rlayout)    RelativeLayout user_login_layout;
    @BindView(R.id.user_login)            EditText user_login;
    @BindView(R.id.user_password)         EditText user_password;
    @BindView(R.id.user_password_rlayout) RelativeLayout user_password_layout;
    @BindView(R.id.progressBar2)          ProgressBar progressBar;

    //minimal length of parts of authorization
    protected int login_length = 11;
    /**
     * password_length is a lower bound everywhere. login_length is a lower bound in clickButton,
     * but the button shows its enabled background only when the login has exactly login_length
     * characters. For example, a 12-character login keeps the disabled background, yet clickButton
     * still sends it.
     */
    protected int password_length = 6;

    Handler mHandler = new Handler();

    //action button countdown
    int left = 0;
    Runnable countdown = new Runnable() {
        @Override
        public void run() {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);

        // Binding needs the layout set on the line above, because the generated binding looks each
        // view up in the window's view tree. It fills the @BindView fields and attaches the click
        // handlers.
        ButterKnife.bind(this);

        setCustomValues();

        Log.e("AUTH", "START");

        //version
        try {
            getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        //status bar color
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.MainBack));
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        action_button.setTypeface(Garbage.fontLight);

        user_login.setTypeface(Garbage.fontLight);
        user_password.setTypeface(Garbage.fontLight);

        // The form stays hidden and the spinner shows until the callbacks in onResume either open
        // ProfileActivity or reveal the form.
        findViewById(R.id.content_frame).setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);


        //set touchlisteners for inputs
        user_login.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // show the button as enabled only when login and password are long enough
                String login = user_login.getText().toString().length() >= login_length ? user_login.getText().toString() : "";
                String password = user_password.getText().toString().length() >= password_length ? user_password.getText().toString() : "";

                if (login.length() != login_length || password.length() < password_length) {
                    action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
                } else {
                    action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
                }

            }
        });


        user_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });


        user_login.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // This is the same rule as the focus listener, rerun after each edit so the button
                // look follows the login text as it is typed.
                String login = user_login.getText().toString().length() >= login_length ? user_login.getText().toString() : "";
                String password = user_password.getText().toString().length() >= password_length ? user_password.getText().toString() : "";

                if (login.length() != login_length || password.length() < password_length) {
                    action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
                } else {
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
                // The password field runs the same check, so editing either field updates the
                // button.
                String login = user_login.getText().toString().length() >= login_length ? user_login.getText().toString() : "";
                String password = user_password.getText().toString().length() >= password_length ? user_password.getText().toString() : "";

                if (login.length() != login_length || password.length() < password_length) {
                    action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
                } else {
                    action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
                }

            }
        });

    }

    @Override
    public void onResume() {

        ((Application24htv) getApplication()).setCurrentActivity(this);
        final Api24htv api = Api24htv.getInstance(this);
        // While offline no request is sent; the dialog cannot be dismissed by back or outside
        // touch, so one of its three buttons must be chosen.
        if (!api.isOnline()) {

            //open dialog that there is no internet connection
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.cant_receive_data));
            builder.setMessage(getResources().getString(R.string.check_internet_connection))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int arg1) {
                            di.cancel();
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            // recreate rebuilds the activity, so onResume, and with it the
                            // connectivity check, runs again.
                            recreate();
                        }
                    })
                    .setNeutralButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int arg1) {
                            // Close ends the activity without any result set here.
                            finish();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int arg1) {
                            di.cancel();
                            recreate();
                        }
                    });
            AlertDialog alert = builder.create();

            //show dialog
            alert.show();

        } else {

            //perform the check for device
            api.getUserNetwork(new APICallback() {
                @Override
                public void callback(Object json, Object obj1) {

                    // Only the spinner is hidden here. The form stays hidden until a branch below
                    // shows it, so a stored device that authorizes goes straight to
                    // ProfileActivity.
                    progressBar.setVisibility(View.GONE);
                    Log.e("NETWORK SUCCESS", json.toString());

                    try {
                        JSONObject network = new JSONObject(json.toString());
                        // getString throws JSONException if "remote" or "country" is absent. That
                        // skips the rest of this parsing, including the proxy and provider id, but
                        // the device check below still runs.
                        User.ip = network.getString("remote");
                        User.country = network.getString("country");
                        if (network.has("static_url") && (!network.isNull("static_url"))) Garbage.static_url = network.getString("static_url");
                        // The proxy is applied only when provider is non-null and its proxy is
                        // neither empty nor the text "null". The proxy value becomes the prefix of
                        // the host for both API singletons, so later calls from either go through
                        // it.
                        if (!(network.isNull("provider")) &&
                                !network.getJSONObject("provider").getString("proxy").equals("") &&
                                !network.getJSONObject("provider").getString("proxy").equals("null")) {

                            api.setHost(network.getJSONObject("provider").getString("proxy") + "/v2");
                            Api24htv2.getInstance(BasicLoginAuthActivity.this).setHost(network.getJSONObject("provider").getString("proxy") + "v2");
                        }
                        if (!(network.isNull("provider"))) User.provider_id = network.getJSONObject("provider").getString("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A non-empty stored device id leads to device authorization; an empty one
                    // leads to the branch that sets up a device id and shows the form.
                    if (!"".equals(User.deviceId)) {
                        api.authorizeDevice(User.deviceId, new APICallback() {
                            @Override
                            public void callback(Object json, Object obj) {
                                try {
                                    JSONObject auth = new JSONObject(json.toString());
                                    // A reply without access_token throws here and jumps to the
                                    // catch, which shows the login form instead of continuing.
                                    User.access_token = auth.getString("access_token");
                                    User.isAuthorized = true;

                                    //save user data
                                    User.save(getBaseContext());
                                    // Channels are loaded only after the token and flag are saved.
                                    Garbage.loadChannels(BasicLoginAuthActivity.this);

                                    //if good - then check if user has active subscription
                                    Api24htv.getInstance(BasicLoginAuthActivity.this).getUserCurrentSubscription(new APICallback() {
                                        @Override
                                        public void callback(Object json, Object obj) {
                                            try {
                                                // Parsed only as a check: a body that is a JSON
                                                // array opens ProfileActivity, anything else is
                                                // logged and the login form is shown.
                                                new JSONArray(json.toString());

                                                Intent i = new Intent(BasicLoginAuthActivity.this, ProfileActivity.class);
                                                // Request code 0. Whatever ProfileActivity returns
                                                // is passed on by onActivityResult, which then
                                                // finishes this activity.
                                                startActivityForResult(i, 0);
                                            } catch (JSONException e) {
                                                findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
                                                e.printStackTrace();
                                            }
                                        }
                                    },
                                    new APICallback() {
                                        @Override
                                        public void callback(Object arg0, Object arg1) {
                                            // When the subscription request fails, the user is not
                                            // signed out; only the form is revealed.
                                            findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
                                        }
                                    });

                                } catch (JSONException e) {

                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    findViewById(R.id.content_frame).setVisibility(View.VISIBLE);

                                    //if device was not found - then go to login screen
                                    e.printStackTrace();
                                }
                                Log.e("APP", "SUPER");
                            }
                        },
                        new APICallback() {
                            @Override
                            public void callback(Object json, Object obj) {
                                //that was called on fail
                                User.access_token = "";
                                User.isAuthorized = false;
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                                findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
                                Log.e("APP", "SUPER");
                            }
                        });
                    } else {
                        //if there's no device ID stored locally
                        User.isAuthorized = false;
                        // An existing Garbage.deviceId is reused. Otherwise a random UUID is made
                        // and persisted with saveDeviceId before being copied to User, so later
                        // launches send the same id.
                        if (Garbage.deviceId.equals("")) {
                            Garbage.deviceId = UUID.randomUUID().toString();
                            Garbage.saveDeviceId(BasicLoginAuthActivity.this);
                            User.deviceId = Garbage.deviceId;
                        } else {
                            User.deviceId = Garbage.deviceId;
                        }

                        //save user data
                        User.save(BasicLoginAuthActivity.this);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
                        Log.e("APP", "SUPER");
                    }
                }
            },
            new APICallback() {
                @Override
                public void callback(Object json, Object obj) {

                    //if failed to load network - just show the login form
                    findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
                }
            });
        }

        // The requests above are asynchronous, so super.onResume runs before any of their
        // callbacks.
        super.onResume();
    }

    //reload the layout on configuration change
    @Override
    public void onConfigurationChanged(Configuration newconfig) {
        super.onConfigurationChanged(newconfig);
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(point);
        // The layout is inflated again with the same resource; onCreate already requested portrait
        // orientation.
        setContentView(R.layout.activity_authorization);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // app icon in action bar clicked; go home
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        finish();
                    }
                }, 0L);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("RESULT", "AUTH ACTIVITY " + String.valueOf(resultCode));
        // The result code from ProfileActivity is copied for any request code. The activity then
        // ends, so its caller receives that same code.
        setResult(resultCode);
        finish();
    }

    /**
     * This is empty here; subclasses override it to set login_length and password_length before
     * the listeners ever run.
     */
    public void setCustomValues() {
    }

    //if action button has been pressed
    @OnClick(R.id.action_button)
    public void clickButton() {

        final String finalLogin = user_login.getText().toString();
        final String finalPassword = user_password.getText().toString();

        // Both fields must be non-empty and at least their minimum length. If not, the click does
        // nothing and no message is shown.
        if (!finalLogin.equals("") && finalLogin.length() >= login_length &&
                !finalPassword.equals("") && finalPassword.length() >= password_length) {

            Api24htv.getInstance(this).login(finalLogin, finalPassword, new APICallback() {
                        @Override
                        public void callback(Object json, Object obj) {

                            try {
                                JSONObject credentials = new JSONObject(json.toString());

                                User.access_token = credentials.getString("access_token");
                                // The login is stored only after the token parsed, so a malformed
                                // reply leaves User.login unchanged.
                                User.login = finalLogin;

                                //save user data
                                User.save(BasicLoginAuthActivity.this);

                                //if good - then check if user has active subscription
                                Api24htv.getInstance(BasicLoginAuthActivity.this).getUserCurrentSubscription(new APICallback() {
                                    @Override
                                    public void callback(Object json, Object obj) {
                                        try {
                                            new JSONArray(json.toString());
                                            // The device check runs only when the subscription
                                            // reply parses as a JSON array. Other replies are only
                                            // logged, and the failure callback below is empty, so
                                            // the user stays on the form with no message.
                                            User.performDeviceCheck(BasicLoginAuthActivity.this);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                        new APICallback() {
                                            @Override
                                            public void callback(Object arg0, Object arg1) {
                                            }
                                        });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new APICallback() {
                        @Override
                        public void callback(Object json, Object obj) {
                            // The toast comes only from the login failure callback; a success
                            // reply lacking access_token is only logged.
                            Toast.makeText(BasicLoginAuthActivity.this, getResources().getString(R.string.wrong_login_or_password), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    //when back button is pressed
    @OnClick(R.id.go_back)
    public void go_back() {
        // User.logout runs before finish, so leaving from here also goes through the user logout
        // step.
        User.logout(this);
        finish();
    }

}
