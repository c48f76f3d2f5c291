/*
 * Runs the main screen: a navigation drawer whose entries are two fixed pages followed by one
 * entry per program filter and one per video filter, with the chosen entry shown as a fragment in
 * fragment_container. initSpecificElements binds views, applies per-app_name colors and sets up
 * the drawer toggle. onResume waits for a profile or the channel list, then loadData sends
 * Api24htv requests that refill shared lists in Garbage and User. The drawer menu is rebuilt only
 * after both filter responses of that round have arrived. A PIN panel slides up to guard channel
 * playback and profile sections, the back key asks for a second press within two seconds before
 * leaving the home page, and result codes from child activities can hide the packet dialog, reload
 * the page or finish this activity.
 */
package ru.ag.a24htv;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.ProgramFilter;
import ru.ag.a24htv.Data.Subscription;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.VideoFilter;
import ru.ag.a24htv.DataAdapters.PacketListAdapter;
import ru.ag.a24htv.MainFragments.LivesFragment;
import ru.ag.a24htv.MainFragments.MovieFragment;
import ru.ag.a24htv.MainFragments.RecomendationsFragment;
import ru.ag.a24htv.MainFragments.ShowsFragment;
import ru.ag.a24htv.MainFragments.VODSubfilterFragment;
import ru.ag.a24htv.MainFragments.VideosFragment;
import ru.ag.a24htv.ProfileFragments.ProfileFragment;

/**
 * Hosts the drawer and a single content fragment, and implements showDialog and both
 * showParentalDialog overloads declared by the base activity. current_position, fragment and the
 * filters menu must stay in step: each menu index is a position that selectItem understands.
 */
public class MainActivity extends Basic24htvActivity {

    /**
     * Name of the intent extra holding the drawer position. The methods below read and write the
     * same key as the literal "page" instead of through this constant.
     */
    public static final String PAGE = "page";

    /**
     * Title of the current page, set by selectItem and loadProfile. onDrawerClosed writes it back
     * to the toolbar because the title view is not updated while the drawer is open.
     */
    String mTitle;
    @BindView(R.id.title)
    TextView mTitleTextView;

    /**
     * Views inside the packet dialog. They are looked up again each time showDialog builds a new
     * dialog, so they always belong to the latest one.
     */
    TextView dialog_channel_name;
    LinearLayout dialogButtonlayout, packets_list;
    RelativeLayout dialog_to_profile;

    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Both flags are reset at the start of each loadData round. Whichever filter callback sets the
     * second flag rebuilds the menu, so the menu is rebuilt only once both lists are present.
     */
    private boolean programFiltersLoaded = false, videoFiltersLoaded = false;

    /**
     * Created once, so the second back press can cancel the same toast instance that the first
     * press showed.
     */
    private Toast exitToast;
    private FirebaseAnalytics mFirebaseAbalytics;

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.drawer_pane)
    RelativeLayout mDrawerPane;
    @BindView(R.id.left_drawer)
    CustomStickyHeaderListView mDrawerList;

    @BindView(R.id.search)
    public ImageView mSearchWidget;


    /**
     * The most recent packet dialog. It stays null until showDialog first runs, which is why
     * hideDialog checks for null.
     */
    private Dialog dialogPayMe;


    /**
     * The first two strings label the fixed entries at positions 0 and 1; the other strings are
     * not read in this class.
     */
    public String[] mMenuTitles;
    /**
     * Drawer model whose index equals the position given to selectItem. Example with 3 program
     * filters and 2 video filters: 0 is recommendations, 1 is live, 2 to 4 are program filters, 5
     * and 6 are video filters, size 7.
     */
    public ArrayList<ItemOfMenu> filters;
    private DrawerAdapter menuAdapter;

    @BindView(R.id.progressBar3)
    public ProgressBar progress;
    @BindView(R.id.current_profile_name)
    TextView current_profile_name;
    @BindView(R.id.current_profile)
    public SelectableRoundedImageView current_profile_img;
    @BindView(R.id.toProfileImg)
    ImageView toProfileImg;

    public void initLayout() {
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
    }

    /**
     * The fragment last placed in fragment_container, or null while selectItem has found no
     * matching page. Later code picks casts by checking substrings of its class name.
     */
    private Fragment fragment;

    @BindView(R.id.parentPinLayout)
    LinearLayout parentPinLayout;
    @BindView(R.id.code)
    EditText code;

    /**
     * Set by the first back press on the home page and cleared by a Handler 2000 ms later. A
     * second press while it is true finishes the activity.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Sets up the screen once the views are bound: orientation, system-bar padding, the two fixed
     * menu entries, the drawer toggle, theme colors and click handlers. With no current profile it
     * finishes at once with result 1. Otherwise it reads the starting page from the intent and
     * resets the shared lists that loadData fills.
     */
    public void initSpecificElements(Bundle savedInstanceState) {
        mDrawerList.setSaveEnabled(false);
        mFirebaseAbalytics = FirebaseAnalytics.getInstance(this);


        // Tablets may rotate freely, while phones stay in portrait. onConfigurationChanged
        // repositions the PIN panel for the rotated height.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        exitToast = Toast.makeText(this, getString(R.string.press_back_to_exit), Toast.LENGTH_SHORT);

        float screen_density = getResources().getDisplayMetrics().density;

        // From API 28 the content can draw under the system bars, so the spinner and the drawer
        // pane are padded by the status bar height at the top and the navigation bar height at the
        // bottom.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
            findViewById(R.id.spinnerContainer).setPadding(0, Application24htv.getStatusbarHeight(this), 0, Application24htv.getNavbarHeight(this));
            mDrawerPane.setPadding(0, Application24htv.getStatusbarHeight(this), 0, Application24htv.getNavbarHeight(this));
        }

        // Default home position: 1, the live page, for one app_name value and 0 for all others.
        // The "page" extra read further down replaces this when it is zero or more.
        if (Application24htv.app_name.equals("net1")) {
            current_position = 1;
        } else {
            current_position = 0;
        }

        mMenuTitles = getResources().getStringArray(R.array.menu_array);
        filters = new ArrayList<ItemOfMenu>();
        // The fixed entries go in before any filter arrives, so positions 0 and 1 can resolve, and
        // have a title, even if the filter requests never answer.
        filters.add(new ItemOfMenu(-2, mMenuTitles[0]));
        filters.add(new ItemOfMenu(-1, mMenuTitles[1]));


        mTitleTextView.setTypeface(Garbage.fontSemibold);
        ((TextView)findViewById(R.id.textView)).setTypeface(Garbage.fontRegular);
        ((TextView)findViewById(R.id.textView5)).setTypeface(Garbage.fontRegular);


        // getRealSize gives the full display height, including the system bars, which is used as
        // the off-screen offset of the PIN panel.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
            // The panel is parked below the visible area. On API 28+ the bar heights are added,
            // for example 1920 + 126 + 72 = 2118 px. showParentalDialog animates it back to 0.
            parentPinLayout.setTranslationY(size.y+Application24htv.getNavbarHeight(this)+Application24htv.getStatusbarHeight(this));
        } else {
            parentPinLayout.setTranslationY(size.y);
        }


        customToolbar.setVisibility(View.VISIBLE);
        // Set the adapter for the list view
        menuAdapter = new DrawerAdapter(this, R.layout.drawer_list_item, filters);
        // The adapter reads the same filters list that loadData rebuilds in place, so
        // notifyDataSetChanged is enough to refresh the drawer.
        mDrawerList.setAdapter(menuAdapter);
        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        mTitleTextView.setText(getResources().getText(R.string.app_name));

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            // Restores the toolbar title that was current before the drawer opened. At position 0
            // the app name is shown unless mTitle is the settings title, because loadProfile shows
            // the profile page without changing current_position.
            public void onDrawerClosed(View view) {

                // Passes the previous screen name from Metrics with "init" to Metrics.sendEvent
                // whenever the drawer closes.
                Metrics.sendEvent(MainActivity.this, Metrics.previousScreen, "init", 0);

                if (current_position == 0) {
                    if (!getString(R.string.settings).equals(mTitle))
                        mTitleTextView.setText(getResources().getText(R.string.app_name));
                    else mTitleTextView.setText(mTitle);

                } else mTitleTextView.setText(mTitle);
                // Asks the system to rebuild the options menu so that it matches the drawer's new
                // closed state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) invalidateOptionsMenu();
            }

            // Hides the soft keyboard when the drawer opens, so an input that has focus, such as
            // the PIN field, does not keep the keyboard over the menu.
            public void onDrawerOpened(View drawerView) {
                View view = MainActivity.this.getCurrentFocus();
                Metrics.sendEvent(MainActivity.this, "main_menu_dialog", 0);
                Metrics.sendEvent(MainActivity.this, "main_menu", "init", 0);

                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) invalidateOptionsMenu();
            }
        };
        // Registers the toggle as the drawer listener; without this its open and close callbacks
        // and the icon animation would never run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);



        // Per-app_name theming. Each block is a separate if on equals, and app_name holds a single
        // string, so at most one block applies. Most of them also tint the blur overlay behind the
        // profile header, but some leave it unchanged.
        if (Application24htv.app_name.equals("motivtv")) {
            mDrawerPane.setBackgroundColor(getResources().getColor(R.color.motiv_menu_orange));
            mDrawerList.setBackgroundColor(getResources().getColor(R.color.motiv_menu_orange));
            profileBlur.setOverlayColor(getResources().getColor(R.color.motiv_menu_orange_trans));
        }

        if (Application24htv.app_name.equals("greenpoint")) {
            mDrawerPane.setBackgroundColor(getResources().getColor(R.color.greenpointgreen));
            mDrawerList.setBackgroundColor(getResources().getColor(R.color.greenpointgreen));
            profileBlur.setOverlayColor(getResources().getColor(R.color.TextOrangeSemiTrans));
        }

        if (Application24htv.app_name.equals("iformula")) {
            mDrawerPane.setBackgroundColor(getResources().getColor(R.color.iformuladarkgrey));
            mDrawerList.setBackgroundColor(getResources().getColor(R.color.iformuladarkgrey));
            profileBlur.setOverlayColor(getResources().getColor(R.color.TextOrangeSemiTrans));
        }

        if (Application24htv.app_name.equals("podryad")) {
            mDrawerPane.setBackgroundColor(getResources().getColor(R.color.MainBack));
            mDrawerList.setBackgroundColor(getResources().getColor(R.color.MainBack));
            profileBlur.setOverlayColor(getResources().getColor(R.color.TextOrangeSemiTrans));
        }

        if (Application24htv.app_name.equals("telekarta")) {
            mDrawerPane.setBackgroundColor(getResources().getColor(R.color.White));
            mDrawerList.setBackgroundColor(getResources().getColor(R.color.White));
            profileBlur.setOverlayColor(getResources().getColor(R.color.telekarta_purple));
        }

        if (Application24htv.app_name.equals("marwinkids")) {
            mDrawerPane.setBackgroundColor(getResources().getColor(R.color.marwinkids_blue));
            mDrawerList.setBackgroundColor(getResources().getColor(R.color.marwinkids_blue));
        }

        if (Application24htv.app_name.equals("redcom")) {
            mDrawerPane.setBackgroundColor(getResources().getColor(R.color.redcom_grey));
            mDrawerList.setBackgroundColor(getResources().getColor(R.color.redcom_grey));
        }

        if (Application24htv.app_name.equals("qfilm")) {
            mDrawerPane.setBackgroundColor(getResources().getColor(R.color.qfilm_darkgrey));
            mDrawerList.setBackgroundColor(getResources().getColor(R.color.qfilm_darkgrey));
        }


        if (Application24htv.app_name.equals("signaltv")) {
            mDrawerPane.setBackgroundColor(getResources().getColor(R.color.MainBack));
            mDrawerList.setBackgroundColor(getResources().getColor(R.color.MainBack));
            profileBlur.setOverlayColor(getResources().getColor(R.color.TextOrangeSemiTrans));
        }

        // Redraws the list after its background color may have changed above.
        mDrawerList.invalidate();

        // Search opens SearchActivity with request code 0. onActivityResult branches only on the
        // result code, so results from search are handled the same way as results from the profile
        // screens.
        mSearchWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(MainActivity.this, SearchActivity.class);
                MainActivity.this.startActivityForResult(searchIntent, 0);
            }
        });

        // Without a current profile the activity cannot show the header or load data. Result 1 is
        // the code that onActivityResult also passes up when it finishes, and the rest of the
        // setup is skipped.
        if (User.current_profile==null) {
            setResult(1);
            Log.e("ACTIVITYFINISH", "NO PROFILE");
            finish();
        } else {
            current_profile_name.setTypeface(Garbage.fontRegular);
            current_profile_name.setText(User.current_profile.profile.name);

            // Each blur view is given the view it blurs: the profile image behind the header, and
            // the fragment container behind modal dialogs.
            profileBlur.setBlurredView(profileBackground);
            modalBlur.setBlurredView(findViewById(R.id.fragment_container));

            // startPage is taken from the intent only on a fresh start. A value of -1 makes the
            // next loadData open the profile page once.
            if (savedInstanceState==null) {

                startPage = getIntent().getIntExtra("page", 0);

                Log.e("savedInstanceState1", String.valueOf(startPage));
            }



            // A non-negative "page" extra sets the page to show. For the app_name whose home is 1,
            // a missing extra first gives 0 and is then read again with default 1, so it becomes
            // 1. A page of -1 leaves the default position.
            if (getIntent().getIntExtra("page", 0)>=0) {
                current_position = getIntent().getIntExtra("page", 0);
                if (Application24htv.app_name.equals("net1")) current_position = getIntent().getIntExtra("page", 1);
            }

            Log.e("savedInstanceState2", String.valueOf(getIntent().getIntExtra("page", 0)));


            User.loadFavotires(this);


            // Tablet drawers are 300 dp wide, converted to pixels with the display density, for
            // example 300 × 2.0 = 600 px. Phones use the full width.
            if (getResources().getBoolean(R.bool.isTablet)) {


                ViewGroup.LayoutParams params = mDrawerPane.getLayoutParams();
                // Changes the width to the specified *pixels*
                params.width = (int) (300 * screen_density);


                mDrawerPane.setLayoutParams(params);

            } else {
                ViewGroup.LayoutParams params = mDrawerPane.getLayoutParams();
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;


                mDrawerPane.setLayoutParams(params);
            }


            // Clicks on empty space in the pane close the drawer.
            mDrawerPane.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.closeDrawer(mDrawerPane);
                }
            });


            Api24htv.getInstance(this);
            Log.e("MAIN ACTIVITY", "STARTED");

            Log.e("ONCREATE", String.valueOf(current_position));


            // The profile area opens MenuProfileActivity with request code 0. A result of 111 from
            // it refreshes the header in onActivityResult.
            user_phone_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Metrics.sendEvent(MainActivity.this, "open_profile", 0);
                    Intent intent = new Intent(MainActivity.this, MenuProfileActivity.class);
                    startActivityForResult(intent, 0);
                }
            });


            // The shared lists start empty and non-null. loadData and its callbacks call clear and
            // add on them directly, so they must exist before the first loadData.
            Garbage.filters = new ArrayList<ProgramFilter>();
            Garbage.videoFilters = new ArrayList<VideoFilter>();
            User.subscriptions = new ArrayList<>();
            Garbage.packets = new ArrayList<>();
            User.channels = new ArrayList<>();
        }
    }

    /**
     * Syncs the toggle after restoration so the drawer indicator matches whether the drawer was
     * left open or closed.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.e("SYNCSTATE", String.valueOf(current_position));
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }



    /**
     * Lets the toggle handle the toolbar home button first; other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e("onOptionsItemSelected", String.valueOf(current_position));
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }


    /**
     * Rotation changes the real display height, so the PIN panel is moved to the off-screen offset
     * for the new height, with the same API 28 bar adjustment as in initSpecificElements.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("onConfiguration", String.valueOf(current_position));
        mDrawerToggle.onConfigurationChanged(newConfig);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
            parentPinLayout.setTranslationY(size.y+Application24htv.getNavbarHeight(this)+Application24htv.getStatusbarHeight(this));
        } else {
            parentPinLayout.setTranslationY(size.y);
        }
    }

    /**
     * Back key handling in order: close an open drawer; finish if the exit flag is set; close the
     * spinner overlay; close the promo-code dialog; arm the exit flag on the home page; otherwise
     * return to the home page. Every back press is consumed; other keys go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("key down", String.valueOf(keyCode)+", back code = "+String.valueOf(KeyEvent.KEYCODE_BACK));

        if(keyCode == KeyEvent.KEYCODE_BACK) {

            if (mDrawerLayout.isDrawerOpen(mDrawerPane)) {
                mDrawerLayout.closeDrawer(mDrawerPane);
            } else {
                Metrics.sendEvent(this, "finish", 0);
                // A second back press within the 2000 ms window finishes with RESULT_CANCELED and
                // cancels the pending toast.
                if (doubleBackToExitPressedOnce) {
                    Metrics.sendEvent(this, "exit", 0);
                    exitToast.cancel();
                    setResult(RESULT_CANCELED);
                    Log.e("MAINRESULT", String.valueOf(RESULT_CANCELED));
                    finish();
                } else {
                    Metrics.sendEvent(this, "cancel_finish", 0);
                }

                // An open spinner overlay is closed by back before any page change.
                if (findViewById(R.id.spinnerContainer)!=null && findViewById(R.id.spinnerContainer).getVisibility()==View.VISIBLE) {
                    closeSpinner();
                   return true;
                }

                // The promo-code dialog is hidden, and the keyboard opened for its field is
                // dismissed.
                if (findViewById(R.id.promocode_dialog)!=null && findViewById(R.id.promocode_dialog).getVisibility()==View.VISIBLE) {
                    findViewById(R.id.promocode_dialog).setVisibility(View.GONE);

                    InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((TextView) findViewById(R.id.promocode)).getWindowToken(), 0);
                    return true;
                }

                // The home position depends on app_name: 1 for one value and 0 for all others,
                // matching the defaults set in initSpecificElements.
                boolean pos_compare = (Application24htv.app_name.equals("net1") ? current_position==1 : current_position==0);

                // The class-name check leaves out ProfileFragment. loadProfile keeps the home
                // position, so without this check back on the profile page would arm the exit
                // instead of going home.
                if (pos_compare && fragment!=null && !fragment.getClass().getName().toLowerCase().contains("profile")) {
                    if (!doubleBackToExitPressedOnce) {
                        doubleBackToExitPressedOnce = true;
                        exitToast.show();
                        // Clears the flag after 2000 ms, so two presses further apart each only
                        // show the toast.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                doubleBackToExitPressedOnce = false;
                            }
                        }, 2000);
                    }
                    return true;
                }

                // Back from any other page goes to the home page instead of leaving.
                if (Application24htv.app_name.equals("net1")) selectItem(1); else selectItem(0);

            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Shows a full-screen dialog listing the packets that include the given channel, after sending
     * a "quick_packets" event with the channel id to Firebase Analytics.
     */
    @Override
    public void showDialog(ArrayList<Packet> packets, String channelName, int channelId) {
        Bundle bnd = new Bundle();
        bnd.putString("content_type", "channel");
        bnd.putString("item_id", String.valueOf(channelId));
        Application24htv.sendGAEvent(mFirebaseAbalytics, bnd, "quick_packets");

        // A new dialog is built on every call and replaces the reference held in dialogPayMe, so
        // hideDialog cancels only the latest one.
        dialogPayMe = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialogPayMe.setContentView(R.layout.dialog_to_profile);
        dialogPayMe.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // set values for custom dialog components - text and buttons
        dialog_channel_name = dialogPayMe.findViewById(R.id.dialog_channel_name);
        dialog_channel_name.setTypeface(Garbage.fontRegular);

        dialogButtonlayout = dialogPayMe.findViewById(R.id.dialog_button_layout);
        dialog_to_profile = dialogPayMe.findViewById(R.id.dialog_to_profile);
        // Tapping the dialog's root container closes it.
        dialog_to_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialog();
            }
        });


        dialog_channel_name.setText(getString(R.string.channel)+" \""+channelName+"\" "+getString(R.string.in_following_packets, ""));

        PacketListAdapter plAdapter = new PacketListAdapter(this, R.layout.packet_list_item, packets);
        dialogButtonlayout.removeAllViews();

        Log.e("CHANNELCOUNT", String.valueOf(plAdapter.getCount()));
        // Shows at most three packet rows: 5 packets give 3 rows, and 2 packets give 2. Rows come
        // from the adapter with a null convertView, so each one is a new view.
        for (int i = 0; i < Math.min(plAdapter.getCount(), 3); i++) {
            View view = plAdapter.getView(i, null, dialogButtonlayout);

            Log.e("CHANNELCOUNT", String.valueOf(i));

            dialogButtonlayout.addView(view);
        }
        dialogButtonlayout.invalidate();

        Log.e("CHANNELCOUNT", String.valueOf(dialogButtonlayout.getChildCount()));

        dialogPayMe.show();
        return;
    }

    /**
     * Safe to call before any dialog exists. onActivityResult calls it for results 15 and 16.
     */
    public void hideDialog() {
        if (dialogPayMe != null) dialogPayMe.cancel();
    }



    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * The list index is passed straight to selectItem, since menu indexes and page positions
         * are the same numbers.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.e("DrawerItemClickListener", String.valueOf(current_position));
            selectItem(position);

        }
    }


    /**
     * Maps a drawer position to a new fragment and shows it. With P program filters and V video
     * filters: 0 is recommendations, 1 is live, 2 to P+1 select a program filter, and P+2 to P+V+1
     * select a video filter. The chosen position is also written into the intent.
     */
    public void selectItem(int position) {
        fragment = null;
        current_position = position;
        Log.e("POSITION", String.valueOf(position));

        // Writing the position into the intent means a recreated activity, for example after
        // recreate() in the PIN flow, reads it in initSpecificElements and opens the same page.
        getIntent().putExtra("page", current_position);

        if (position==0) {
            mTitle = (String) getResources().getText(R.string.app_name);
            fragment = new RecomendationsFragment();
        }

        if (position==1) {
            mTitle = "ТВ Эфир";
            Metrics.sendEvent(this, "open_live", 0);
            fragment = new LivesFragment();
        }

        // Program filter at index position-2. A filter with no sub-filters shows ShowsFragment;
        // otherwise MovieFragment, each given the filter. Example: with 3 program filters,
        // position 4 selects index 2.
        if (Garbage.filters!=null && Garbage.filters.size()>0 && position>1 && position <Garbage.filters.size()+2) {
            Metrics.sendEvent(this, "open_filter", 0);
            if (Garbage.filters.get(position-2).filters.size()==0) {
                fragment = new ShowsFragment();
                ((ShowsFragment)fragment).setFilter(Garbage.filters.get(position-2));
            } else {
                fragment = new MovieFragment();
                ((MovieFragment)fragment).setFilter(Garbage.filters.get(position-2));
            }
            Log.e("FRAGMENT", "selectItem "+ String.valueOf(Garbage.filters.get(position-2).id)+"; "+Garbage.filters.get(position-2).name);
        }

        // Video filter at index position-2-P. Example: with 3 program filters, position 5 selects
        // video index 0. A template containing "subfilter" picks VODSubfilterFragment.
        if (Garbage.filters!=null && Garbage.filters.size()>0 && Garbage.videoFilters!=null && Garbage.videoFilters.size()>0 && position>=Garbage.filters.size()+2) {
            Metrics.sendEvent(this, "open_video_filter", 0);
            if (Garbage.videoFilters.get(current_position-2-Garbage.filters.size()).template.toLowerCase().contains("subfilter")) {
                fragment = new VODSubfilterFragment();
            } else fragment = new VideosFragment();
        }

        // With no program filters, video filters start right after the fixed entries, so index
        // position-2: position 3 selects video index 1.
        if (((Garbage.filters==null || Garbage.filters.size()==0) && Garbage.videoFilters!=null && Garbage.videoFilters.size()>0 && position>1) ) {
            Metrics.sendEvent(this, "open_video_filter", 0);
            if (Garbage.videoFilters.get(current_position-2).template.toLowerCase().contains("subfilter")) {
                fragment = new VODSubfilterFragment();
            } else fragment = new VideosFragment();
        }

        // If no branch matched, for example position 5 while the filters are still empty, fragment
        // stays null and the screen is unchanged. The loadData callbacks then call
        // selectItem(current_position) again once the menu is filled.
        if (fragment!=null) {
            // The title comes from the menu entry at the same position. Position 0 uses the app
            // name instead of the menu string.
            mTitle = filters.get(position).title;

            if (position==0) mTitle = (String) getResources().getText(R.string.app_name);


            mTitleTextView.setText(mTitle);
            FragmentManager fragmentManager = getSupportFragmentManager();

            // Removes the existing fragment, allowing state loss, before replacing, so no earlier
            // page stays attached to the container.
            if (fragmentManager.findFragmentById(R.id.fragment_container)!=null)
                fragmentManager.beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.fragment_container)).commitAllowingStateLoss();

            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment).commit();

            // update selected item, then close the drawer
            mDrawerList.setItemChecked(position, true);
            mDrawerLayout.closeDrawer(mDrawerPane);
        }
    }




    /**
     * Same position mapping as selectItem(int), but a video filter that uses a subfilter template
     * opens with subfilterId preselected. Video filters are only matched here when there is at
     * least one program filter.
     */
    public void selectItem(int position, int subfilterId) {
        fragment = null;
        current_position = position;
        Log.e("POSITION", String.valueOf(position));

        getIntent().putExtra("page", current_position);

        if (position==0) {
            mTitle = (String) getResources().getText(R.string.app_name);
            Metrics.sendEvent(this, "open_live", 0);
            fragment = new RecomendationsFragment();
        }

        if (position==1) {
            mTitle = "ТВ Эфир";
            fragment = new LivesFragment();
        }

        if (Garbage.filters!=null && Garbage.filters.size()>0 && position>1 && position <Garbage.filters.size()+2) {
            Metrics.sendEvent(this, "open_filter", 0);
            if (Garbage.filters.get(position-2).filters.size()==0) {
                fragment = new ShowsFragment();
                ((ShowsFragment)fragment).setFilter(Garbage.filters.get(position-2));
            } else {
                fragment = new MovieFragment();
                ((MovieFragment)fragment).setFilter(Garbage.filters.get(position-2));
            }
        }

        if (Garbage.filters!=null && Garbage.filters.size()>0 && Garbage.videoFilters!=null && Garbage.videoFilters.size()>0 && position>=Garbage.filters.size()+2) {
            Metrics.sendEvent(this, "open_video_filter", 0);
            if (Garbage.videoFilters.get(current_position-2-Garbage.filters.size()).template.toLowerCase().contains("subfilter")) {
                fragment = new VODSubfilterFragment();
                ((VODSubfilterFragment) fragment).setDefaultSubfilter(subfilterId);
            } else fragment = new VideosFragment();
        }

        if (fragment!=null) {
            mTitle = filters.get(position).title;

            if (position==0) mTitle = (String) getResources().getText(R.string.app_name);

            mTitleTextView.setText(mTitle);
            FragmentManager fragmentManager = getSupportFragmentManager();

            // The old fragment is removed with a plain commit here, not commitAllowingStateLoss as
            // in selectItem(int).
            if (fragmentManager.findFragmentById(R.id.fragment_container)!=null) fragmentManager.beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.fragment_container)).commit();


            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment).commit();

            // update selected item, then close the drawer
            mDrawerList.setItemChecked(position, true);
            mDrawerLayout.closeDrawer(mDrawerPane);
        }
    }

    /**
     * Drawer entry: id is -2 or -1 for the two fixed pages and the server filter id for the
     * others. title appears in the drawer and becomes the toolbar title when selected.
     */
    public class ItemOfMenu {
        public int id = -2;
        public String title = "";
        public ItemOfMenu(int id2, String title2) {
            id = id2;
            title = title2;
        }
    }

    /**
     * Registers this activity with the application and starts messages, then runs loadData once a
     * profile exists and the channels are loaded: after profile recovery, at once, or through the
     * Garbage callback.
     */
    @Override
    public void onResume() {
        Log.e("ACTIVITY", "main activity  onResume "+String.valueOf(current_position));
        ((Application24htv)getApplication()).setCurrentActivity(this);
        ((Application24htv) getApplication()).startMessages();




        if (User.current_profile==null) {
            // The recovery callback ignores its success and error arguments and always runs
            // loadData.
            User.recoverProtocol(this, new APICallback() {
                @Override
                public void callback(Object success, Object error) {
                    loadData();
                }
            });
        } else {
            if (Garbage.channelsLoaded) {
                loadData();
            } else {
                // If the channels are not loaded yet, loadData is deferred until Garbage calls
                // this callback.
                Garbage.setCallback(new ChannelsLoadedCallback() {
                    @Override
                    public void callback() {
                        loadData();
                    }
                });
            }
        }

        super.onResume();
    }


    /**
     * -1 means the profile page should open on the next loadData. It is then set to 0, so this
     * happens only once.
     */
    private int startPage;
    private Handler mHandler;

    /**
     * Refreshes everything that depends on the profile: filters, subscriptions, packets, channels,
     * and the header name and images. The requests answer asynchronously and in any order, which
     * is why the menu rebuild checks both filter flags.
     */
    private void loadData() {


        // loadProfile shows the profile page before the filter responses arrive. Later callbacks
        // see a non-null fragment, so they do not replace it with selectItem.
        if (startPage==-1)  {
            loadProfile();
            startPage = 0;
        }



        final Api24htv instance = Api24htv.getInstance(this);

        // Resetting both flags makes this round wait for its own responses instead of using flags
        // left from an earlier resume.
        programFiltersLoaded=false;
        videoFiltersLoaded=false;

        Garbage.filters.clear();
        Garbage.videoFilters.clear();

        // Parses the response text as a JSON array of program filters. On a parse error the stack
        // trace is printed and programFiltersLoaded stays false, so this round does not rebuild
        // the menu.
        instance.getProgramFilters(new APICallback() {


            @Override
            public void callback(Object success, Object error) {
                JSONArray response;
                try {
                    Log.e("SUCCESS", success.toString());
                    String strResponse = success.toString();
                    response = new JSONArray(strResponse);

                    Garbage.filters.clear();
                    for (int i = 0; i<response.length(); i++) {
                        Garbage.filters.add(new ProgramFilter(response.getJSONObject(i)));
                    }


                    programFiltersLoaded=true;

                    // Only the callback that arrives second sees both flags true and rebuilds the
                    // menu; the first one only stores its list.
                    if (programFiltersLoaded && videoFiltersLoaded) {

                        // Rebuilt in the order selectItem expects: the two fixed entries, the
                        // program filters, then the video filters.
                        filters.clear();

                        filters.add(new ItemOfMenu(-2, mMenuTitles[0]));
                        filters.add(new ItemOfMenu(-1, mMenuTitles[1]));

                        for (int i = 0; i < Garbage.filters.size(); i++) {
                            filters.add(new ItemOfMenu(Garbage.filters.get(i).id, Garbage.filters.get(i).name));
                        }

                        for (int i = 0; i < Garbage.videoFilters.size(); i++) {
                            filters.add(new ItemOfMenu(Garbage.videoFilters.get(i).id, Garbage.videoFilters.get(i).name));
                        }

                        menuAdapter.notifyDataSetChanged();


                        Log.e("CURPOS", String.valueOf(current_position) + " ? " + String.valueOf(filters.size()));

                        // On the first load no page is shown yet, so the current position is
                        // opened now that all positions resolve. Otherwise a movie or videos page
                        // only has its list refreshed, chosen by a substring of its class name.
                        if (fragment == null) {
                            selectItem(current_position);
                        } else {
                            Log.e("CURPOS", fragment.getClass().getName());

                            if (fragment.getClass().getName().toLowerCase().contains("movie")) {
                                ((MovieFragment)fragment).invalidateList();
                            }

                            if (fragment.getClass().getName().toLowerCase().contains("videos")) {
                                ((VideosFragment)fragment).invalidateList();
                            }
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new APICallback() {


            // Nothing is done on an error response, so the flag stays false and the menu is not
            // rebuilt in this round.
            @Override
            public void callback(Object success, Object error) {

            }

        });


        // Same handling as the program filters, for video filters. Either callback may be the one
        // that completes the pair.
        instance.getVideoFilters(new APICallback() {


            @Override
            public void callback(Object success, Object error) {
                JSONArray response;
                try {
                    Log.e("SUCCESS", success.toString());
                    String strResponse = success.toString();
                    response = new JSONArray(strResponse);

                    Garbage.videoFilters.clear();
                    for (int i = 0; i<response.length(); i++) {
                        Garbage.videoFilters.add(new VideoFilter(response.getJSONObject(i)));
                    }
                    videoFiltersLoaded=true;

                    if (programFiltersLoaded && videoFiltersLoaded) {

                        filters.clear();

                        filters.add(new ItemOfMenu(-2, mMenuTitles[0]));
                        filters.add(new ItemOfMenu(-1, mMenuTitles[1]));

                        for (int i = 0; i < Garbage.filters.size(); i++) {
                            filters.add(new ItemOfMenu(Garbage.filters.get(i).id, Garbage.filters.get(i).name));
                        }

                        for (int i = 0; i < Garbage.videoFilters.size(); i++) {
                            filters.add(new ItemOfMenu(Garbage.videoFilters.get(i).id, Garbage.videoFilters.get(i).name));
                        }

                        menuAdapter.notifyDataSetChanged();

                        Log.e("CURPOS", String.valueOf(current_position) + " ? " + String.valueOf(filters.size()));

                        if (fragment == null) {
                            selectItem(current_position);
                        } else {
                            Log.e("CURPOS", fragment.getClass().getName());

                            if (fragment.getClass().getName().toLowerCase().contains("movie")){
                                ((MovieFragment)fragment).invalidateList();
                            }

                            if (fragment.getClass().getName().toLowerCase().contains("videos")){
                                ((VideosFragment)fragment).invalidateList();
                            }
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new APICallback() {


            @Override
            public void callback(Object success, Object error) {

            }

        });

        // Replaces the user's subscriptions with the parsed response. Nothing else in this method
        // waits for it.
        instance.getUserCurrentSubscription(new APICallback() {


            @Override
            public void callback(Object success, Object error) {
                JSONArray response;
                try {
                    response = new JSONArray(success.toString());
                    User.subscriptions.clear();
                    for (int i = 0; i<response.length(); i++) {
                        User.subscriptions.add(new Subscription(response.getJSONObject(i)));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new APICallback() {


            @Override
            public void callback(Object success, Object error) {

            }

        });

        // Packets stay in memory across resumes and are fetched only while the list is null or
        // empty.
        if (Garbage.packets==null || Garbage.packets.size()==0) {

            instance.getPackets(new APICallback() {


                @Override
                public void callback(Object success, Object error) {
                    JSONArray response;

                    Log.e("SUCCESS", success.toString());

                    try {
                        response = new JSONArray(success.toString());
                        Garbage.packets.clear();
                        for (int i = 0; i < response.length(); i++) {
                            Garbage.packets.add(new Packet(response.getJSONObject(i)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

            }, new APICallback() {


                @Override
                public void callback(Object success, Object error) {

                }

            });
        }

        // channelsLoades stays false until this round's channel list is parsed. Then the favorites
        // are formed from it and User.callback, if set, is run.
        User.channelsLoades = false;
        instance.getUserChanels(new APICallback() {

            @Override
            public void callback(Object success, Object error) {
                JSONArray response;
                try {
                    response = new JSONArray(success.toString());
                    User.channels.clear();
                    for (int i = 0; i<response.length(); i++) {
                        User.channels.add(new Channel(response.getJSONObject(i)));
                    }

                    User.formFavChannels();

                    User.channelsLoades = true;

                    if (User.callback!=null && MainActivity.this!=null) User.callback.callback();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new APICallback() {


            @Override
            public void callback(Object success, Object error) {

            }

        });

        // The header shows the current profile's name and icon. onActivityResult updates the name
        // again after result 111.
        current_profile_name.setText(User.current_profile.profile.name);

        Glide.with(this)
                .load(User.current_profile.profile.icon_url)
                .into(current_profile_img);

        // For one app_name the blur is hidden and a separate background image is shown. For the
        // others the icon itself is loaded behind the blur.
        if (Application24htv.app_name.equals("signaltv")) {
            profileBlur.setVisibility(View.GONE);
            Glide.with(this).load(User.current_profile.profile.background_url).into(profileBackground);
        } else {
            Glide.with(this)
                    .load(User.current_profile.profile.icon_url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            profileBlur.invalidate();
                            return false;
                        }
                    })
                    .into(profileBackground);
        }



        // A new Handler is made on each loadData and starts the checkFilters polling.
        mHandler = new Handler();
        mHandler.post(checkFilters);

        // When the home recommendations page is already showing, it is asked to check its flags
        // and refresh instead of being recreated.
        if (current_position == 0 && fragment!=null && fragment.getClass().getName().toLowerCase().contains("recomendations")) ((RecomendationsFragment)fragment).checkFlagsAndRefresh();
    }


    /**
     * Set to true when a child activity returns result 111.
     */
    public boolean isProfileChanged = false;

    // Polls until the menu holds the program filters plus at least one video filter
    Runnable checkFilters = new Runnable() {
        // Reposts itself every 10 ms until the menu size reaches the program filter count plus
        // three; with 4 program filters it waits for at least 7 entries. While the program filters
        // are still cleared the threshold is 3. It only logs when done.
        @Override
        public void run() {
            if (filters==null || Garbage.filters==null || filters.size()<Garbage.filters.size()+3) {
                mHandler.postDelayed(checkFilters, 10);
            } else {
                Log.e("FILTERS", "RESTORED");
            }
        }
    };



    /**
     * Shows the promo overlay and brings it in front of its siblings so it draws above the
     * content; modalClose hides it.
     */
    public void showPromoDialog() {

        findViewById(R.id.promo_modal_dialog).setVisibility(View.VISIBLE);
        findViewById(R.id.promo_modal_dialog).bringToFront();
    }



    @BindView(R.id.modalBlur)
    BlurringView modalBlur;

    @BindView(R.id.user_phone_container)
    RelativeLayout user_phone_container;

    @BindView(R.id.profileBlur)
    BlurringView profileBlur;
    @BindView(R.id.profileBackground)
    ImageView profileBackground;

    /**
     * Drawer position of the page last chosen. It is also written to the "page" extra and used by
     * back handling to find the home page.
     */
    public int current_position;

    /**
     * Slides the PIN panel into view and waits for four digits. A match starts the channel if it
     * is available, or shows a restriction alert with the provider name. A mismatch shows a toast.
     * In both cases the input is cleared and the panel slides back down.
     */
    @Override
    public void showParentalDialog(final Channel channel) {

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        final float screenHeight = size.y;
        parentPinLayout.animate().translationY(0);

        // A click listener makes the panel clickable, so taps on it are consumed and do not reach
        // the views underneath.
        parentPinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Replaces any earlier key listener on the field, so only the latest request is served.
        // The check runs on key events once the text is four characters long.
        code.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Shorter input returns false, so the key is passed on and typing continues
                // normally.
                if(code.length()==4) {
                    if (User.parent_control_pin.equals(code.getText().toString())) {
                        code.setText("");

                        // The panel slides to the display height without the bar heights added in
                        // initSpecificElements.
                        parentPinLayout.animate().translationY(screenHeight).setListener(new Animator.AnimatorListener() {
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

                        // Availability is read from the user's own channel list by id, not from
                        // the channel object that was passed in.
                        if (User.getChannel(channel.id).isAvailable) {
                            Garbage.startChannel(MainActivity.this, channel, 0, -1, "");

                            code.clearFocus();
                            InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(getString(R.string.error))
                                    .setMessage(getResources().getString(R.string.channel_restricted, User.providerName))
                                    .setCancelable(false)
                                    .setPositiveButton("\u041e\u041a",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                    } else {
                        Toast.makeText(MainActivity.this, getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
                        code.setText("");
                        code.clearFocus();
                        InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);

                        parentPinLayout.animate().translationY(screenHeight).setListener(new Animator.AnimatorListener() {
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
                    return true;
                }
                return false;
            }
        });
        // Focuses the PIN field and asks for the soft keyboard, so the user can type at once.
        code.requestFocus();
        InputMethodManager imm = (InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.showSoftInput(code, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Close button of the PIN panel: slides it back below the screen, clears the typed digits and
     * hides the keyboard.
     */
    @OnClick(R.id.parentclose)
    public void hideParental() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        float screenHeight = size.y;
        parentPinLayout.animate().translationY(screenHeight).setListener(new Animator.AnimatorListener() {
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
        InputMethodManager imm = (InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
    }

    /**
     * Same PIN panel, with the action chosen by request. Cases 1 and 2 cast the current fragment
     * to ProfileFragment, so they need the profile page to be showing. Unlike the channel
     * overload, this one brings the panel to the front first.
     */
    @Override
    public void showParentalDialog(final int request) {


        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        final float screenHeight = size.y;

        parentPinLayout.bringToFront();
        parentPinLayout.animate().translationY(0);

        parentPinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        code.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(code.length()==4) {
                    // 0 stores a new pin; 1, 2 and 3 check it before tariffs, packets and parental settings
                    switch(request) {
                        case 3:
                            // A correct PIN marks the parental check as passed through
                            // User.parentalAuthorize, then opens ParentControlActivity with
                            // request code 0.
                            if (User.parent_control_pin.equals(code.getText().toString())) {

                                parentPinLayout.animate().translationY(screenHeight).setListener(new Animator.AnimatorListener() {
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
                                User.parentalAuthorize();
                                code.setText("");
                                code.clearFocus();
                                InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);

                                startActivityForResult(new Intent(MainActivity.this, ParentControlActivity.class), 0);
                            } else {

                                // On a wrong PIN the field is cleared at once, but the panel stays
                                // up until the alert's button is pressed.
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                                // 2. Chain together various setter methods to set the dialog characteristics
                                builder.setTitle(getString(R.string.wrong_password))
                                        // Add action buttons
                                        .setPositiveButton("\u041e\u041a", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                parentPinLayout.animate().translationY(screenHeight).setListener(new Animator.AnimatorListener() {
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

// 3. Get the AlertDialog from create()
                                AlertDialog dialog = builder.create();

                                dialog.show();

                                code.setText("");
                                code.clearFocus();
                                InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                            }
                            break;
                        // Same check as case 3; on success the profile page shows its packets.
                        case 2:
                            if (User.parent_control_pin.equals(code.getText().toString())) {

                                parentPinLayout.animate().translationY(screenHeight).setListener(new Animator.AnimatorListener() {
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
                                User.parentalAuthorize();
                                code.setText("");
                                code.clearFocus();
                                InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);

                                ((ProfileFragment)fragment).showPackets();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                                // 2. Chain together various setter methods to set the dialog characteristics
                                builder.setTitle(getString(R.string.wrong_password))
                                        // Add action buttons
                                        .setPositiveButton("\u041e\u041a", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                parentPinLayout.animate().translationY(screenHeight).setListener(new Animator.AnimatorListener() {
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

// 3. Get the AlertDialog from create()
                                AlertDialog dialog = builder.create();

                                dialog.show();

                                code.setText("");
                                code.clearFocus();
                                InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                            }
                            break;
                        // Same check as case 3; on success the profile page shows its tariffs.
                        case 1:
                            if (User.parent_control_pin.equals(code.getText().toString())) {

                                parentPinLayout.animate().translationY(screenHeight).setListener(new Animator.AnimatorListener() {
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
                                User.parentalAuthorize();
                                code.setText("");
                                ((ProfileFragment)fragment).showTariffs();
                                code.clearFocus();
                                InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);

                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                                // 2. Chain together various setter methods to set the dialog characteristics
                                builder.setTitle(getString(R.string.wrong_password))
                                        // Add action buttons
                                        .setPositiveButton("\u041e\u041a", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                parentPinLayout.animate().translationY(screenHeight).setListener(new Animator.AnimatorListener() {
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

// 3. Get the AlertDialog from create()
                                AlertDialog dialog = builder.create();

                                dialog.show();

                                code.setText("");
                                code.clearFocus();
                                InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                            }
                            break;
                        // Stores the four digits as the new PIN, saves it locally at once and
                        // sends it as "pincode" to the server. Only a successful server reply
                        // recreates the activity, which reopens the page stored in the "page"
                        // extra.
                        case 0:
                            User.parent_control_pin = code.getText().toString();

                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("pincode", User.parent_control_pin);

                                Api24htv.getInstance(MainActivity.this).patchUserSelf(obj,  new APICallback() {
                                    @Override
                                    public void callback(Object success, Object error) {
                                        recreate();
                                    }
                                }, new APICallback() {
                                    @Override
                                    public void callback(Object success, Object error) {
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            User.save(MainActivity.this);
                            code.setText("");

                            parentPinLayout.animate().translationY(screenHeight).setListener(new Animator.AnimatorListener() {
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
                            break;
                    }
                    return true;
                }
                return false;
            }
        });
        code.requestFocus();
        InputMethodManager imm = (InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.showSoftInput(code, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Sends a "settings" event and hides the spinner overlay. The back key calls this too while
     * the overlay is visible.
     */
    @OnClick(R.id.spinnerClose)
    public void closeSpinner() {
        Metrics.sendEvent(this, "settings", "init", 0);
        findViewById(R.id.spinnerContainer).setVisibility(View.GONE);
    }

    /**
     * Shows ProfileFragment with the settings title, without changing current_position.
     * onDrawerClosed and onKeyDown rely on that to recognize the profile page.
     */
    public void loadProfile() {
        fragment = null;
        fragment = new ProfileFragment();

        mTitle = getString(R.string.settings);
        mTitleTextView.setText(mTitle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.fragment_container)!=null)
            fragmentManager.beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.fragment_container)).commit();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment).commit();
        mDrawerLayout.closeDrawer(mDrawerPane);
    }
    /**
     * The profile image button opens the same profile page.
     */
    @OnClick(R.id.toProfileImg)
    public void toProfileImg() {
        loadProfile();
    }

    /**
     * Hides the promo overlay opened by showPromoDialog.
     */
    @OnClick(R.id.modalClose)
    public void modalClose() {
        findViewById(R.id.promo_modal_dialog).setVisibility(View.GONE);
    }

    /**
     * Branches on the result code only, whatever the request code. The three checks use distinct
     * codes, so at most one applies.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e("ACTIVITY", "ONACTIVITYRESULT REQUEST="+String.valueOf(requestCode)+"; RESULT="+String.valueOf(resultCode));
        super.onActivityResult(requestCode, resultCode, data);

        // Results 15 and 16 close the packet dialog and reload the current page so it reflects new
        // access. The home page is not reloaded.
        if (resultCode == 15 || resultCode == 16) {
            hideDialog();
            if (current_position != 0) selectItem(current_position);
        }

        // Result 111 refreshes the header name and blur source, closes the drawer and forwards the
        // result to the current fragment, which must exist.
        if (resultCode == 111) {
            current_profile_name.setText(User.current_profile.profile.name);
            profileBlur.setBlurredView(profileBackground);
            isProfileChanged = true;
            mDrawerLayout.closeDrawer(mDrawerPane);
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        // Result 1 is passed on to whoever started this activity, and the activity finishes, in
        // the same way as when no profile is present at start.
        if (resultCode == 1) {
            setResult(resultCode);
            finish();
        }

    }
}
