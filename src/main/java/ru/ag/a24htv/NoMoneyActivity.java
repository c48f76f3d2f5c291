/*
 * Shows a screen saying the account lacks funds, along with the support phone number and a logout
 * button. On each resume it first restores the saved session when no current profile is loaded. It
 * then asks the server for the current subscriptions and the network details. If any subscription
 * is found the screen closes with result 2, and logout clears the stored session and closes it
 * with result 1. The progress bar also serves as a busy flag, so only one logout request runs at a
 * time.
 */
package ru.ag.a24htv;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Subscription;
import ru.ag.a24htv.Data.User;

public class NoMoneyActivity extends AppCompatActivity
{
    @BindView(R.id.progressBar3)
    ProgressBar progressBar;
    @BindView(R.id.account_text)
    TextView account_text;
    @BindView(R.id.abonent_service)
    TextView abonent_service;


    /**
     * Support phone from the last network response that parsed. It is shown as it stands when a
     * later request fails.
     */
    String phone = "";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_money);


        // Must follow setContentView so that the bound views exist.
        ButterKnife.bind(this);


        float density = getResources().getDisplayMetrics().density;


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.MainBack));
        }

        // From Android 9, the navigation bar is made transparent and the window may draw outside
        // the screen limits.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
        {
            Window w = getWindow();
            w.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // loadData reads User state, so a missing profile is restored first and loading waits for
        // that callback.
        if (User.current_profile == null)
        {
            User.recoverProtocol(this, new APICallback()
            {
                @Override
                public void callback(Object data, Object tag)
                {
                    loadData();
                }
            });
        }
        else
        {
            loadData();
        }
    }


    private void loadData()
    {
        final Api24htv api = Api24htv.getInstance(this);

        api.getUserCurrentSubscription(new APICallback()
        {
            @Override
            public void callback(Object data, Object tag)
            {
                try
                {
                    // The list is replaced before parsing, so a JSON error leaves only the entries
                    // read before it.
                    User.subscriptions = new ArrayList<Subscription>();

                    JSONArray jSubscrptions = new JSONArray(data.toString());

                    for (int i=0; i<jSubscrptions.length(); i++)
                    {
                        User.subscriptions.add(new Subscription(jSubscrptions.getJSONObject(i)));
                    }

                    // An empty array keeps the screen open, and one or more subscriptions close it
                    // with result 2.
                    if (User.subscriptions.size() > 0)
                    {
                        NoMoneyActivity.this.setResult(2);
                        NoMoneyActivity.this.finish();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new APICallback()
        {
            // A failed subscription request changes nothing and leaves the screen open.
            @Override
            public void callback(Object data, Object tag)
            {
            }
        });


        api.getUserNetwork(new APICallback()
        {
            @Override
            public void callback(Object data, Object tag)
            {
                try
                {
                    JSONObject jData = new JSONObject(data.toString());

                    // Prefers the provider's support phone, and falls back to the default entry
                    // when provider is absent or null.
                    if (jData.has("provider") && ! jData.isNull("provider"))
                    {
                        phone = jData.getJSONObject("provider").getJSONObject("support").getString("phone");
                    }
                    else
                    {
                        phone = jData.getJSONObject("default").getJSONObject("support").getString("phone");
                    }

                    abonent_service.setText("Абонентская служба:\n" + phone);

                    if (jData.has("static_url") && ! jData.isNull("static_url"))
                    {
                        // Garbage.static_url is replaced only when the response has a non-null
                        // static_url.
                        Garbage.static_url = jData.getString("static_url");
                    }
                }
                catch (JSONException je)
                {
                    je.printStackTrace();
                    // After a parse error the label still appears, showing whatever phone held
                    // before.
                    abonent_service.setText("Абонентская служба:\n" + phone);
                }
            }
        }, new APICallback()
        {
            @Override
            public void callback(Object data, Object tag)
            {
                abonent_service.setText("Абонентская служба:\n" + phone);
            }
        });


        // Set straight from User.login, not from either response.
        account_text.setText("На вашем лицевом счёте " + User.login + "\nнедостаточно средств");
    }


    @OnClick(R.id.logout)
    public void logoutUser()
    {
        final Api24htv api = Api24htv.getInstance(this);

        // A visible progress bar means a logout request is still pending, so further taps are
        // ignored.
        if (progressBar.getVisibility() == View.VISIBLE)
        {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);


        // The success and failure callbacks run the same reset, so logout completes locally even
        // when the server call fails.
        api.removeUserDevice(new APICallback()
        {
            @Override
            public void callback(Object data, Object tag)
            {
                progressBar.setVisibility(View.GONE);


                // Clears the authorization state and saves it, so the next launch starts signed
                // out.
                User.access_token = "";
                User.isAuthorized = false;
                User.is_parent = false;
                User.parent_control_pin = "0000";
                User.request_adult = Application24htv.app_name.equals("");
                User.request_profile = false;
                User.save(NoMoneyActivity.this);


                // current_profile may still be null while the session recovery started in onResume
                // is running.
                if (User.current_profile != null)
                {
                    // Blanking the profile id and saving it drops the selected profile.
                    User.current_profile.id = "";
                    User.saveProfile(NoMoneyActivity.this);
                }


                // Result 1 marks logout, apart from the result 2 set when a subscription is found.
                NoMoneyActivity.this.setResult(1);
                NoMoneyActivity.this.finish();
            }
        }, new APICallback()
        {
            @Override
            public void callback(Object data, Object tag)
            {
                // Same reset and result as the success path.
                progressBar.setVisibility(View.GONE);


                User.access_token = "";
                User.isAuthorized = false;
                User.is_parent = false;
                User.parent_control_pin = "0000";
                User.request_adult = Application24htv.app_name.equals("");
                User.request_profile = false;
                User.save(NoMoneyActivity.this);


                if (User.current_profile != null)
                {
                    User.current_profile.id = "";
                    User.saveProfile(NoMoneyActivity.this);
                }


                NoMoneyActivity.this.setResult(1);
                NoMoneyActivity.this.finish();
            }
        });
    }
}
