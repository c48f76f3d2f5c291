/*
 * Shows a search screen that looks up channels locally and programs over the network as the user
 * types, and lists the results in a two-column RecyclerView grid. onCreate binds the views, styles
 * the system bars, sets up the grid and attaches a text listener. Each change of at least two
 * characters calls updateSearch. updateSearch cancels pending network requests, refills the shared
 * programs list with the local channel item first, and appends server results when they arrive.
 * The activity also fills the buy dialog with up to three packets for a channel, and it reruns the
 * search when a launched screen returns result code 15 or 16.
 */
package ru.ag.a24htv;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.SearchItem;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.DataAdapters.PacketListAdapter;
import ru.ag.a24htv.DataAdapters.SearchAdapter;
import ru.ag.a24htv.DataAdapters.SearchAdapterRV;

public class SearchActivity extends AppCompatActivity implements HasBuyDialog {
    /**
     * Holds the current search text. onCreate takes it from the launch intent, and every text
     * change replaces it before the length check.
     */
    private String query;

    /**
     * Both adapters and the span lookup read this list. updateSearch clears and refills it in
     * place, so the adapter has to be notified after each change.
     */
    ArrayList<SearchItem> programs;
    SearchAdapter adapterProgram;
    SearchAdapterRV adapterProgramRV;

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.custom_toolbar) RelativeLayout customToolbar;
    @BindView(R.id.search) SearchView mSearchWidget;
    @BindView(R.id.searchResult) RecyclerView searchResult;
    @BindView(R.id.empty_search) TextView emptySearch;
    @BindView(R.id.parentPinLayout) LinearLayout parentPinLayout;

    /**
     * Stays true only until the first text change after onResume, so the add_char metric is sent
     * at most once per resume.
     */
    private boolean addCharSearch = true;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * showDialog creates a new dialog on each call, and hideDialog cancels the most recent one.
     */
    private Dialog dialogPayMe;
    RelativeLayout dialog_to_profile;
    TextView dialog_channel_name;
    private LinearLayout dialogButtonlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        Log.e("SEARCHACTIVITY", "ONCREATE");
        float dX = getResources().getDisplayMetrics().density;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.MainBack));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.MainBack));
            // On Android 9 and later, the gradient view behind the navigation bar is sized to the
            // bar height that Application24htv reports, and is then made visible.
            ViewGroup.LayoutParams params = findViewById(R.id.navbar_gradient).getLayoutParams();
            params.height = Application24htv.getNavbarHeight(this);
            findViewById(R.id.navbar_gradient).setLayoutParams(params);
            findViewById(R.id.navbar_gradient).setVisibility(View.VISIBLE);
        }

        // customToolbar is hidden here and shown again further down, after the action bar's logo
        // and title are turned off.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.bringToFront();
        }

        // Tablets follow the system orientation, while phones stay locked to portrait.
        if (getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;

        query = getIntent().getStringExtra("query");
        programs = new ArrayList<>();
        // Both adapters wrap the same list, but only the RecyclerView adapter is attached to
        // searchResult.
        adapterProgram = new SearchAdapter(this, R.layout.program_search_item, programs);
        adapterProgramRV = new SearchAdapterRV(this, programs);
        searchResult.setAdapter(adapterProgramRV);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

        // Moves the pin layout below the visible area. On Android 9+ the offset also adds the
        // navbar and status bar heights, for example 1920 + 126 + 63 = 2109 pixels. Older versions
        // use only the display height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            parentPinLayout.setTranslationY(size.y + Application24htv.getNavbarHeight(this) + Application24htv.getStatusbarHeight(this));
        else
            parentPinLayout.setTranslationY(size.y);

        // In portrait every item spans both of the two columns, so each row holds one item.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                || getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 2;
                }
            });
        } else {
            // In landscape, the first item fills the whole row only when it holds channels, as the
            // channel item that updateSearch adds first does. Every other item takes one span, so
            // two fit per row.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 0 && programs.get(0).channels.size() > 0) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
        }
        searchResult.setLayoutManager(layoutManager);

        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        customToolbar.setVisibility(View.VISIBLE);
        // Each focus change of the search field logs the current layout heights.
        mSearchWidget.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                logSomeStuff();
            }
        });
        mSearchWidget.requestFocus();
        mSearchWidget.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                query = s;
                if (addCharSearch) {
                    Metrics.sendEvent(SearchActivity.this, "add_char", 0);
                    addCharSearch = false;
                }
                if (query.length() >= 2) {
                    // Saving the latest query in the intent means onCreate reads it back if the
                    // activity is recreated from the same intent.
                    getIntent().putExtra("query", query);
                    Log.e("SEARCHACTIVITY", "ONQUERYCHANGE");
                    updateSearch();
                }
                return false;
            }
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Rebuilds the results for the current query. Local channel matches appear at once, and server
     * program results are appended asynchronously through the success callback.
     */
    private void updateSearch() {
        Api24htv api24htv = Api24htv.getInstance(this);
        if (api24htv.queue != null) {
            // A filter that accepts every request cancels all pending requests in the shared
            // Volley queue. Volley does not deliver responses for cancelled requests, so results
            // for older queries never reach the list.
            api24htv.queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
        logSomeStuff();
        // Clearing before adding keeps the channel item at position 0, where the landscape span
        // lookup expects it.
        programs.clear();
        adapterProgramRV.notifyDataSetChanged();
        // Garbage.searchChannels runs twice: once to test for matches and once to build the item.
        if (Garbage.searchChannels(query).size() > 0)
            programs.add(new SearchItem(Garbage.searchChannels(query)));

        // When app_name equals "net1", only local channel matches are added, and no analytics
        // event or network request is made.
        if (!Application24htv.app_name.equals("net1")) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, query);
                Application24htv.sendGAEvent(mFirebaseAnalytics, bundle, FirebaseAnalytics.Event.SEARCH);

                // The query is URL-encoded as UTF-8 before it is sent as the search term.
                api24htv.getSearch(URLEncoder.encode(query, "utf-8"), new APICallback() {
                    @Override
                    public void callback(Object result, Object errorMsg) {
                        try {
                            // Server items are appended after any channel item. An empty server
                            // array still shows results when local channels matched, and the empty
                            // message appears only when both sources yield nothing.
                            JSONArray programJson = new JSONArray(result.toString());
                            for (int i = 0; i < programJson.length(); i++) {
                                programs.add(new SearchItem(programJson.getJSONObject(i)));
                            }
                            if (programs.size() == 0) {
                                emptySearch.setVisibility(View.VISIBLE);
                                searchResult.setVisibility(View.INVISIBLE);
                            } else {
                                emptySearch.setVisibility(View.GONE);
                                searchResult.setVisibility(View.VISIBLE);
                                adapterProgramRV.notifyDataSetChanged();
                            }

                            logSomeStuff();
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object result, Object errorMsg) {

                    }
                });
            } catch (UnsupportedEncodingException ex) {
                // Не будет
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 15 and 16 close the packet dialog and run the search again with the current query.
        // Code 1 is passed on to this activity's caller, and then this screen closes.
        if (resultCode == 15 || resultCode == 16) {
            hideDialog();
            updateSearch();
        }

        if (resultCode == 1) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Application24htv)getApplication()).setCurrentActivity(this);
        Metrics.sendEvent(this, "search", "init", 0);
        addCharSearch = true;
        if (User.current_profile == null)
            User.recoverProtocol(this, new APICallback() {
                @Override
                public void callback(Object result, Object errorMsg) {

                }
            });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends the back metric on every pause, including when another screen is opened on top.
        Metrics.sendEvent(this, "back", 0);
    }




    @Override
    public void showDialog(ArrayList<Packet> packets, String channelName, int channelId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "channel");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(channelId));

        Application24htv.sendGAEvent(mFirebaseAnalytics, bundle, "quick_packets");

        dialogPayMe = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialogPayMe.setContentView(R.layout.dialog_to_profile);
        dialogPayMe.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog_channel_name = dialogPayMe.findViewById(R.id.dialog_channel_name);
        dialog_channel_name.setTypeface(Garbage.fontRegular);
        dialogButtonlayout = dialogPayMe.findViewById(R.id.dialog_button_layout);
        dialog_to_profile = dialogPayMe.findViewById(R.id.dialog_to_profile);
        dialog_to_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialog();
            }
        });
        dialog_channel_name.setText(getString(R.string.channel) + " \"" + channelName + "\" " + getString(R.string.in_following_packets, ""));
        PacketListAdapter adapter = new PacketListAdapter(this, R.layout.packet_list_item, packets);
        dialogButtonlayout.removeAllViews();
        Log.e("CHANNELCOUNT", String.valueOf(adapter.getCount()));
        // At most three packet rows are added, so five packets give three rows. Each row is built
        // by the adapter with no recycled view and added directly, so the adapter serves only as a
        // row factory.
        for (int i = 0; i < Math.min(adapter.getCount(), 3); i++) {
            View item = adapter.getView(i, null, dialogButtonlayout);
            Log.e("CHANNELCOUNT", String.valueOf(i));
            dialogButtonlayout.addView(item);
        }
        dialogButtonlayout.invalidate();
        Log.e("CHANNELCOUNT", String.valueOf(dialogButtonlayout.getChildCount()));
        dialogPayMe.show();
    }

    /**
     * The parental dialog callbacks are left empty on this screen.
     */
    @Override
    public void showParentalDialog(Program.Episode episode) {

    }

    @Override
    public void showParentalDialog(Video.Episode episode) {

    }

    @Override
    public void showParentalDialog(Channel channel) {

    }

    @Override
    public void showParentalDialog(int packet) {

    }

    @Override
    public void showParentalDialog(UserProfile favoriteProfile) {

    }

    public void hideDialog() {
        // Does nothing when no dialog has been shown yet.
        if (dialogPayMe != null) dialogPayMe.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Logs the key code next to the back key code, then uses the default key handling.
        Log.e("key down", String.valueOf(keyCode) + ", back code = " + String.valueOf(KeyEvent.KEYCODE_BACK));
        return super.onKeyDown(keyCode, event);
    }

    public void toProfile() {
        // Opens MainActivity with page -1 and request code 0. Its result comes back to
        // onActivityResult, where result code 1 closes this screen too.
        Intent toMain = new Intent(this, MainActivity.class);
        toMain.putExtra("page", -1);
        startActivityForResult(toMain, 0);
    }

    public void logSomeStuff() {
        // Logs the measured height and the layout-params height of the root, the fragment
        // container and the result list. It runs on focus change, before a search and after
        // results arrive.
        Log.e("WINHEIGHT", "top level getHeight: " + String.valueOf(findViewById(R.id.activity_channel_category).getHeight()));
        Log.e("WINHEIGHT", "top level layout height: " + String.valueOf(findViewById(R.id.activity_channel_category).getLayoutParams().height));
        Log.e("WINHEIGHT", "second level getHeight: " + String.valueOf(findViewById(R.id.fragment_container).getHeight()));
        Log.e("WINHEIGHT", "second level layout height: " + String.valueOf(findViewById(R.id.fragment_container).getLayoutParams().height));
        Log.e("WINHEIGHT", "recyclerView getHeight: " + String.valueOf(findViewById(R.id.searchResult).getHeight()));
        Log.e("WINHEIGHT", "recyclerView layout height: " + String.valueOf(findViewById(R.id.searchResult).getLayoutParams().height));
    }
}
