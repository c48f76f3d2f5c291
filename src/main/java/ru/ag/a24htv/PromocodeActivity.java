/*
 * Lets the user enter a promo code, checks it with the server, optionally asks for consent, then
 * activates it and shows a success panel. onCreate styles the window and fonts, and it keeps the
 * action button's background in step with whether the field is empty. sendPromocode starts the
 * chain checkPromocode, then an optional dialog, then confirmPromoCode, each step an Api24htv
 * request with a success and an error callback. The success and skip buttons open ProfileActivity
 * for a result. A result of 0 or 1 from it is passed on as this activity's result before it
 * finishes, and Back finishes with result 0.
 */
package ru.ag.a24htv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;

public class PromocodeActivity extends AppCompatActivity {

    /**
     * Filled by ButterKnife.bind in onCreate; like the other bound fields, it is null before that.
     */
    @BindView(R.id.action_button)
    Button action_button;

    @BindView(R.id.promocode)
    EditText promocode;

    @BindView(R.id.auth_help_text)
    TextView authHelpText;

    @BindView(R.id.auth_header)
    TextView auth_header;

    @BindView(R.id.congrats_text)
    TextView congrats_text;

    @BindView(R.id.success_button)
    Button success_button;

    @BindView(R.id.skip_button)
    Button skip_button;

    /**
     * Hidden once a code is activated, and shown again on an error when skipError is set.
     */
    @BindView(R.id.indicator_container)
    LinearLayout indicator_container;

    @BindView(R.id.congrats_layout)
    RelativeLayout congrats_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promocode);
        ButterKnife.bind(this);

        final float scale = getResources().getDisplayMetrics().density;

        // Status bar colouring needs API 21. The FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag must be
        // set for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.MainBack));
        }

        /* NAVIGATION BAR OVERLAP */

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and up, FLAG_LAYOUT_NO_LIMITS lets the layout extend under the now
            // transparent navigation bar.
            Window w = getWindow();
            w.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // isTablet comes from resources, so it can differ by device configuration; tablets may
        // rotate freely, while phones are held to portrait.
        if(getResources().getBoolean(R.bool.isTablet)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        authHelpText.setTypeface(Garbage.fontRegular);
        promocode.setTypeface(Garbage.fontRegular);
        // This label has no bound field, so it is looked up directly.
        TextView promocode_label = findViewById(R.id.promocode_label);
        promocode_label.setTypeface(Garbage.fontRegular);
        auth_header.setTypeface(Garbage.fontRegular);
        congrats_text.setTypeface(Garbage.fontRegular);
        action_button.setTypeface(Garbage.fontRegular);
        success_button.setTypeface(Garbage.fontRegular);
        skip_button.setTypeface(Garbage.fontRegular);

        promocode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the look changes: an empty field gets the disabled background, but the
                // button stays clickable, and sendPromocode makes the real empty check. Typing "a"
                // and then deleting it switches the background to enabled and back to disabled.
                if (promocode.getText() != null && promocode.getText().toString().equals("")) {
                    action_button.setBackground(getResources().getDrawable(R.drawable.button_background_disabled));
                } else {
                    action_button.setBackground(getResources().getDrawable(R.drawable.button_background));
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("key down", String.valueOf(keyCode) + ", back code = " + String.valueOf(KeyEvent.KEYCODE_BACK));
        // Back ends the screen with result 0 (RESULT_CANCELED); all other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(0);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("RESULT", "PROMOCODE ACTIVITY " + String.valueOf(resultCode));
        // Codes 0 (RESULT_CANCELED) and 1 (RESULT_FIRST_USER) are forwarded and this screen
        // closes. Any other code, such as RESULT_OK (-1), leaves it open.
        if (resultCode == 0 || resultCode == 1) {
            setResult(resultCode);
            Log.e("PROMOCODERESULT", "FINISH");
            finish();
        }
    }

    @OnClick(R.id.action_button)
    public void sendPromocode() {
        // Codes are upper-cased before sending, so "abc12" is checked as "ABC12"; an empty field
        // sends nothing.
        String code = promocode.getText().toString().toUpperCase();
        if (code.length() == 0) return;
        // Passes skipError as false, so failures on this path appear as error dialogs.
        checkPromocode(code, false);
    }

    /**
     * First of two server steps: asks whether the code is valid and whether activation needs the
     * user's consent. It then hands over to confirmPromoCode, either directly or from the dialog's
     * positive button, passing skipError on unchanged.
     */
    private void checkPromocode(String promoCode, Boolean skipError) {
        Api24htv.getInstance(this).postCheckPromoKey(promoCode, new APICallback() {
            @Override
            public void callback(Object response, Object data) {
                Log.e("SUCCESS", response.toString());

                try {
                    JSONObject response_obj = new JSONObject(response.toString());

                    // Consent is asked only when is_need_confirm is present, non-null and true; a
                    // missing or false flag activates the code at once. The dialog text comes from
                    // confirmation_text.
                    if (response_obj.has("is_need_confirm") && !response_obj.isNull("is_need_confirm") && response_obj.getBoolean("is_need_confirm") == true) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PromocodeActivity.this);
                        builder.setMessage(response_obj.getString("confirmation_text"))
                                .setCancelable(false)
                                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        // Cancelling ends the chain here, and nothing is
                                        // activated.
                                        dialog.cancel();
                                    }
                                })
                                .setPositiveButton("\u041e\u041a", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        confirmPromoCode(promoCode, skipError);
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        confirmPromoCode(promoCode, skipError);
                    }
                } catch (JSONException e) {
                    // A success body that isn't JSON, or one without confirmation_text when
                    // consent is needed, is only logged and leaves the screen unchanged.
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object data) {
                // With skipError set, the server message is not shown; the indicator and header
                // are made visible instead.
                if (!skipError) {
                    try {
                        // The error body is expected to hold error.message. If it does not, the
                        // JSONException is logged and no dialog appears.
                        JSONObject response_obj = new JSONObject(response.toString());
                        AlertDialog.Builder builder = new AlertDialog.Builder(PromocodeActivity.this);
                        builder.setTitle(getResources().getString(R.string.error))
                                .setMessage(response_obj.getJSONObject("error").getString("message"))
                                .setCancelable(false)
                                .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    indicator_container.setVisibility(View.VISIBLE);
                    auth_header.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Second step: activates the code on the server and, on success, replaces the entry views with
     * the congratulation panel.
     */
    private void confirmPromoCode(String promoCode, Boolean skipError) {
        Api24htv api = Api24htv.getInstance(this);
        // Hides the keyboard before the request so it doesn't cover the result panel.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(promocode.getWindowToken(), 0);

        api.postActivatePromoKey(promoCode, new APICallback() {
            @Override
            public void callback(Object response, Object data) {
                try {
                    // If the body isn't JSON, this throws before any view changes, so the entry
                    // screen stays as it was.
                    JSONObject response_obj = new JSONObject(response.toString());

                    indicator_container.setVisibility(View.GONE);
                    congrats_layout.setVisibility(View.VISIBLE);
                    success_button.setVisibility(View.VISIBLE);

                    auth_header.setVisibility(View.VISIBLE);
                    // The header reads the congrats string followed by "!".
                    auth_header.setText(getResources().getString(R.string.congrats) + "!");
                    // The server's description is used when present and non-null; otherwise the
                    // stock promo_congrats text is shown.
                    if (response_obj.has("description") && !response_obj.isNull("description")) {
                        congrats_text.setText(response_obj.getString("description"));
                    } else {
                        congrats_text.setText(getResources().getString(R.string.promo_congrats));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object data) {
                // Same handling as checkPromocode's error callback: a dialog with error.message,
                // or with skipError set, the indicator and header made visible.
                if (!skipError) {
                    try {
                        JSONObject response_obj = new JSONObject(response.toString());
                        AlertDialog.Builder builder = new AlertDialog.Builder(PromocodeActivity.this);
                        builder.setTitle(getResources().getString(R.string.error))
                                .setMessage(response_obj.getJSONObject("error").getString("message"))
                                .setCancelable(false)
                                .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    indicator_container.setVisibility(View.VISIBLE);
                    auth_header.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Both the success and skip buttons open ProfileActivity with request code 0, and
     * onActivityResult handles what it returns.
     */
    @OnClick({R.id.success_button, R.id.skip_button})
    public void launchProfileActivity() {
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivityForResult(intent, 0);
    }
}
