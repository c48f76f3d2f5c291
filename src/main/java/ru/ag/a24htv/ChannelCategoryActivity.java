/*
 * Shows one channel category as a grid, or the user's favorites when the intent's "category_id"
 * extra is -2, and closes at once when the extra is missing (-1). Each resume runs loadData, which
 * fills the shared channels list and adapter, either from the cached Garbage.chanCats or, for
 * favorites, from a server request. A tap plays an available channel the user owns, shows a
 * restricted alert for an owned but unavailable one, and for any other channel fetches its packets
 * to decide between playing it and showing the packet dialog. A parental PIN panel waits below the
 * screen and slides up when showParentalDialog is called. In favorites mode the search icon
 * toggles a removal mode that swaps the click listener and the item layout.
 */
package ru.ag.a24htv;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.ChannelCategory;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.ChannelListViewAdapter;
import ru.ag.a24htv.DataAdapters.PacketListAdapter;

public class ChannelCategoryActivity extends Basic24htvActivity {


    /**
     * Obtained once in initSpecificElements and used for both the "quick_packets" event and the
     * select-content event.
     */
    private FirebaseAnalytics mFirebaseAbalytics;
    /**
     * Category id from the intent; -1 finishes the activity and -2 selects the favorites list,
     * where the search icon toggles removal mode instead of opening search.
     */
    private int id;
    /**
     * Rebuilt on each showDialog call; hideDialog cancels the one built most recently.
     */
    private Dialog dialogPayMe;
    private LinearLayout dialogButtonlayout;
    /**
     * Saved on each channel tap so that loadData can restore the grid to the same place after it
     * replaces the adapter.
     */
    private int current_position = 0;

    TextView dialog_channel_name;

    RelativeLayout dialog_to_profile;

    @BindView(R.id.channelsList) ExpandableHeightGridView channelsList;
    @BindView(R.id.pullToRefresh) SwipeRefreshLayout pullToRefresh;
    @BindView(R.id.title) TextView mTitleTextView;
    @BindView(R.id.search) ImageView mSearchWidget;

    @BindView(R.id.parentPinLayout)
    LinearLayout parentPinLayout;
    @BindView(R.id.code)
    EditText code;

    /**
     * 0 means a tap plays the channel, 1 means a tap removes it from favorites; switchMode flips
     * it.
     */
    int mode = 0;

    /**
     * After a category load this is the category's own list object, not a copy, so sorting it also
     * reorders the cached category.
     */
    ArrayList<Channel> channels;

    ChannelListViewAdapter adapter;

    @Override
    public void initLayout() {
        // The layout must be inflated before ButterKnife.bind, because binding looks the views up
        // by id inside it.
        setContentView(R.layout.activity_channel_category);
        ButterKnife.bind(this);
    }

    @Override
    public void initSpecificElements(Bundle savedInstanceState) {
        mFirebaseAbalytics = FirebaseAnalytics.getInstance(this);
        // Converts 7dp of side padding to pixels; for example, density 2.0 gives 14px.
        float density = getResources().getDisplayMetrics().density;
        // On API 28 and above the grid is pushed down by the status bar height plus
        // Garbage.status_padding.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.P)
            channelsList.setPadding((int) (7f * density), Application24htv.getStatusbarHeight(this) + Garbage.status_padding, (int) (7f * density), 0);

        customToolbar.setVisibility(View.VISIBLE);

        mSearchWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For favorites (-2) the same icon toggles removal mode instead of opening
                // SearchActivity.
                if(id != -2) {
                    Intent searchIntent = new Intent(ChannelCategoryActivity.this, SearchActivity.class);
                    startActivityForResult(searchIntent, 0);
                }
                else switchMode();
            }
        });

        ((TextView)findViewById(R.id.textView5)).setTypeface(Garbage.fontRegular);
        ((Button)findViewById(R.id.cancelDialog)).setTypeface(Garbage.fontRegular);

        ((TextView)findViewById(R.id.textView5)).setTypeface(Garbage.fontRegular);
        mTitleTextView.setTypeface(Garbage.fontSemibold);
        code.setTypeface(Garbage.fontSemibold);

        // The PIN panel starts below the screen: it is shifted down by the full real display
        // height, plus the navigation and status bar heights on API 28 and above.
        // showParentalDialog slides it back to 0.
        Point p = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(p);

        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.P)
            parentPinLayout.setTranslationY(p.y + Application24htv.getNavbarHeight(this) + Application24htv.getStatusbarHeight(this));
        else
            parentPinLayout.setTranslationY(p.y);

        // A missing extra yields -1, which takes the finish branch below.
        id = getIntent().getIntExtra("category_id", -1);

        if(id == -1)
        {
            finish();
        }
        else {

            channels = new ArrayList<>();

            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);

            // Wider-than-tall screens get 4 columns and others get 3; for example, 1920x1080 gives
            // 4.
            if (size.x > size.y) {
                channelsList.setNumColumns(4);
            } else channelsList.setNumColumns(3);

            channelsList.setExpanded(false);

            channelsList.setOnItemClickListener(new ChannelClickListener());
        }
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared at once, because loadData either rebuilds from cached
                // data or refreshes the list later in its own callback.
                pullToRefresh.setRefreshing(false);
                loadData();
            }
        });
    }


    @Override
    public void showDialog(ArrayList<Packet> packets, String channel_name, int item_id)
    {
        // Logs a quick_packets event and then builds a full-screen dialog listing at most three of
        // the packets that contain the channel.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "channel");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(item_id));

        Application24htv.sendGAEvent(mFirebaseAbalytics, bundle, "quick_packets");

        // A fresh dialog each time; its background is made transparent on the next line so that
        // only the layout's own views show.
        dialogPayMe = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialogPayMe.setContentView(R.layout.dialog_to_profile);
        dialogPayMe.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog_channel_name = dialogPayMe.findViewById(R.id.dialog_channel_name);
        dialog_channel_name.setTypeface(Garbage.fontRegular);
        dialogButtonlayout = dialogPayMe.findViewById(R.id.dialog_button_layout);

        dialog_to_profile = dialogPayMe.findViewById(R.id.dialog_to_profile);
        // Tapping this area only closes the dialog.
        dialog_to_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
        // The message is built as the channel string, then the channel name in quotes, then the
        // packets phrase.
        dialog_channel_name.setText(getString(R.string.channel) + " \"" + channel_name + "\" " + getResources().getString(R.string.in_following_packets, ""));

        PacketListAdapter packetListAdapter = new PacketListAdapter(this, R.layout.packet_list_item, packets);

        // Clears any rows left over from an earlier call before the new rows are added.
        dialogButtonlayout.removeAllViews();

        Log.e("CHANNELCOUNT", String.valueOf(packetListAdapter.getCount()));

        // at most three packets are shown
        for(int i =0; i < Math.min(packetListAdapter.getCount(), 3); i++){
            // getView is called directly with a null convertView, so each row is a new view added
            // straight into the layout rather than shown through a list; for example, 5 packets
            // give rows 0 to 2, and 0 packets leave the layout empty.
            View item = packetListAdapter.getView(i, null, dialogButtonlayout);
            Log.e("CHANNELCOUNT", String.valueOf(i));
            dialogButtonlayout.addView(item);
        }
        dialogButtonlayout.invalidate();

        Log.e("CHANNELCOUNT", String.valueOf(dialogButtonlayout.getChildCount()));

        dialogPayMe.show();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Logs every key code next to the back key code, then leaves handling to the default
        // behaviour.
        Log.e("key down", String.valueOf(keyCode) + ", back code = " + String.valueOf(KeyEvent.KEYCODE_BACK) );

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Slides the PIN panel into view and starts the channel once the user types the correct
     * four-character parental PIN.
     */
    @Override
    public void showParentalDialog(final Channel channel)
    {
        Point p = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(p);
        // The real display height is captured here so that both hide animations below move the
        // panel back down by that amount.
        final float height = p.y;
        parentPinLayout.animate().translationY(0);

        // An empty listener makes the panel consume taps, so they do not fall through to the grid
        // underneath.
        parentPinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        code.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Runs on every key event, but checks the PIN only once the field holds exactly 4
                // characters; it then returns true to consume the event, and otherwise returns
                // false so typing goes on.
                if(code.length() == 4){
                    // The typed text is compared with User.parent_control_pin. On a match the
                    // panel hides and the field clears before the channel is started or the
                    // restricted alert is shown.
                    if(User.parent_control_pin.equals(code.getText().toString())){
                        parentPinLayout.animate().translationY(height);
                        code.setText("");

                        if(User.getChannel(channel.id).isAvailable)
                            Garbage.startChannel(ChannelCategoryActivity.this, channel, 0, -1, "");
                        else
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ChannelCategoryActivity.this);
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
                    }
                    else{
                        // A wrong PIN takes the same steps as hideParental (slide down, clear the
                        // field, drop focus, hide the keyboard) after a toast.
                        Toast.makeText(ChannelCategoryActivity.this, getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();

                        parentPinLayout.animate().translationY(height).setListener(new Animator.AnimatorListener() {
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
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                    }
                    return true;
                }else return false;
            }
        });
        // Focusing the field and asking for the soft keyboard lets the user type the PIN
        // immediately.
        code.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(code, InputMethodManager.SHOW_IMPLICIT);
    }


    public void hideDialog()
    {
        dialogPayMe.cancel();
    }
    /**
     * Opens MainActivity with page -1 for a result; onActivityResult handles the codes it returns.
     */
    public void toProfile(){
        Intent parentControl = new Intent(ChannelCategoryActivity.this, MainActivity.class);
        parentControl.putExtra("page", -1);
        startActivityForResult(parentControl, 0);
    }

    /**
     * Decides what a tap does, in this order: play an available owned channel, alert for an
     * unavailable owned one, or query the channel's packets for a channel the user does not own.
     */
    private class ChannelClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> listView, View itemView, int position, long rowId) {
            final Channel chn = channels.get(position);

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "channel");
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(chn.id));

            Application24htv.sendGAEvent(mFirebaseAbalytics, bundle, FirebaseAnalytics.Event.SELECT_CONTENT);

            // Saves the first visible position; when the last item is visible, the last visible
            // position is stored instead so that the end of the grid stays in view.
            current_position = channelsList.getFirstVisiblePosition();
            if(channelsList.getLastVisiblePosition() == channelsList.getAdapter().getCount() - 1)
            {current_position = channelsList.getLastVisiblePosition();
            }


            if(User.hasChannel(chn.id)){

                if(User.getChannel(chn.id).isAvailable) {
                    Garbage.startChannel(ChannelCategoryActivity.this, chn, 0, 0, "");
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChannelCategoryActivity.this);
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
            }
            else{
                // Fetches the packets that include the channel. The error callback is empty, so a
                // failed request leaves the screen unchanged.
                Api24htv.getInstance(ChannelCategoryActivity.this).getChannelPacket(chn.id, new APICallback() {
                    @Override
                    public void callback(Object request, Object error) {
                        final ArrayList<Packet> packets = new ArrayList<>();

                        try {
                            JSONArray packets_json = new JSONArray(request.toString());

                            boolean hasSubscription = false;
                            for(int i = 0; i < packets_json.length(); i++){
                                Packet pk = new Packet(packets_json.getJSONObject(i));
                                packets.add(pk);

                                // A single subscription that is not paused is enough; paused
                                // subscriptions do not count.
                                if(User.hasSubscription(pk.id) && !User.getSubscription(pk.id).is_paused)
                                    hasSubscription = true;
                            }

                            // With an active subscription the channel is played or the restricted
                            // alert is shown, the same as for an owned channel; without one, the
                            // packet dialog offers the packets parsed above.
                            if(hasSubscription){
                                if (User.getChannel(chn.id).isAvailable) {
                                    Garbage.startChannel(ChannelCategoryActivity.this, chn, 0, 0, "");
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ChannelCategoryActivity.this);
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
                            }
                            else showDialog(packets, chn.name, chn.id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object request, Object error) {

                    }
                });
           }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id shadows the category id field inside this method.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * ButterKnife wires this to the cancelDialog button, through the debounced listener in the
     * binding class.
     */
    @OnClick(R.id.cancelDialog)
    public void hideParental(){
        Log.e("PARENTAL", "hide?");
        Point p = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(p);
        final float height = p.y;
        parentPinLayout.animate().translationY(height).setListener(new Animator.AnimatorListener() {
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
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
    }

    /**
     * Registers this activity as the current one. If the user profile is gone, it first reloads it
     * through User.recoverProtocol and then loads data; otherwise it loads data at once, so
     * returning from any screen refreshes the grid.
     */
    @Override
    public void onResume() {
        ((Application24htv)getApplication()).setCurrentActivity(this);

        if(User.current_profile == null)
        {
            User.recoverProtocol(this, new APICallback() {
                @Override
                public void callback(Object request, Object error) {
                    loadData();
                }
            });
        }
        else{
            loadData();
        }

        super.onResume();
    }

    /**
     * Fills the grid for the current id: -1 finishes, -2 sets the edit icon and then loads
     * favorites from the server, and any other id loads from the cached categories.
     */
    private void loadData(){
        if(id == -1)
        {
            finish();
        }
        else if(id == -2)
        {
            mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.fav_edit));
        }
        else
        {
                // The adapter is first bound to the current list, so the grid has an adapter even
                // when no cached category matches the id.
                adapter = new ChannelListViewAdapter(this, R.layout.chanel_list_item2, channels, true);
                channelsList.setAdapter(adapter);

            if(Garbage.chanCats != null) {
                for (int i = 0; i < Garbage.chanCats.size(); i++) {
                    final ChannelCategory category = Garbage.chanCats.get(i);

                    if (category.id == id) {
                        // The sort reorders the cached category list in place using
                        // ChannelComparator.
                        channels = category.channels;
                        Collections.sort(channels, new ChannelComparator());
                        mTitleTextView.setText(category.name);

                        adapter = new ChannelListViewAdapter(this, R.layout.chanel_list_item2, channels, true);
                        channelsList.setAdapter(adapter);
                        channelsList.invalidate();

                        // Posting the call delays setSelection until after the new adapter has
                        // been attached, so the grid returns to the position saved by the last
                        // tap.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                channelsList.setSelection(current_position);
                            }
                        });


                    }
                }
            }

        }



        // Reloads the user's channels from the server, rebuilds the favorites with
        // User.formFavChannels, and shows them; when no favorites are left the activity finishes.
        if(id == -2)
        {
            Api24htv api24htv = Api24htv.getInstance(this);
            User.channelsLoades = false;

            // Creates the list when it is null so that the clear() in the callback always has a
            // list to work on.
            if(User.channels == null)
                User.channels = new ArrayList<>();
            api24htv.getUserChanels(new APICallback() {
                @Override
                public void callback(Object request, Object error) {
                    try {
                        JSONArray chns = new JSONArray(request.toString());
                        // The old entries are cleared before the response is parsed, so the list
                        // ends up holding exactly what the server returned.
                        User.channels.clear();
                        for(int i = 0; i < chns.length(); i++){
                            Channel chn = new Channel(chns.getJSONObject(i));
                            User.channels.add(chn);
                        }

                        User.channelsLoades = false;

                        User.formFavChannels();
                        if(User.favoriteChannels.size() > 0) {
                            channels = User.favoriteChannels;
                            mTitleTextView.setText(getString(R.string.favorites));

                            adapter = new ChannelListViewAdapter(ChannelCategoryActivity.this, R.layout.chanel_list_item2, channels, true);
                            channelsList.setAdapter(adapter);
                            channelsList.invalidate();

                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("CURPOS", String.valueOf(current_position));


                                    channelsList.scrollTo(0, current_position);
                                }
                            });


                        }else finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new APICallback() {
                @Override
                public void callback(Object request, Object error) {

                }
            });
        }

    }

    /**
     * Acts only when User.isInFav returns a non-empty string for the channel. That string is
     * passed to removeFromFavorites; then the channels are reloaded, the favorites are rebuilt,
     * and the grid is refreshed, finishing the activity once no favorites remain.
     */
    public void addToFav(int channelId)
    {
        try {

            String fav = User.isInFav(User.getChannel(channelId));
            if(!fav.equals(""))
            {
                User.removeFromFavorites(User.isInFav(User.getChannel(channelId)), this, new APICallback() {
                    @Override
                    public void callback(Object request, Object error) {

                        User.loadChannels(ChannelCategoryActivity.this, new APICallback() {
                            @Override
                            public void callback(Object request, Object error) {

                                User.formFavChannels();
                                adapter.notifyDataSetChanged();

                                if(User.favoriteChannels.size() == 0)
                                {
                                    finish();
                                }
                            }
                        });
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips between play mode and removal mode. Each switch swaps the click listener and the item
     * layout, and rebuilds the adapter over the same channels list.
     */
    private void switchMode(){
        if(mode == 0)
        {
            mode = 1;

            channelsList.setOnItemClickListener(null);
            channelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> listView, View itemView, int position, long rowId) {
                    // In removal mode a tap passes the channel id to addToFav instead of playing
                    // the channel.
                    Channel itm = channels.get(position);

                    addToFav(itm.id);



                }
            });

            adapter = new ChannelListViewAdapter(this, R.layout.chanel_list_item_remove, channels);
            channelsList.setAdapter(adapter);
            channelsList.invalidate();
        }
        else{
            mode = 0;

            channelsList.setOnItemClickListener(null);
            channelsList.setOnItemClickListener(new ChannelClickListener());

            adapter = new ChannelListViewAdapter(this, R.layout.chanel_list_item2, channels, true);
            channelsList.setAdapter(adapter);
            channelsList.invalidate();

        }
    }

    /**
     * Result code 15 or 16 closes the packet dialog and reloads the data. Result code 1 is passed
     * on to this activity's caller, and the activity then finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode==15 || resultCode==16)
        {
            hideDialog();
            loadData();
        }

        if(resultCode==1)
        {
            setResult(resultCode);
            finish();
        }
    }
}
