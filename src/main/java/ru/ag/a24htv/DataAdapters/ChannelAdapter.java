/*
 * Binds a list of channels into RecyclerView rows that show cover art, a logo and a lock or
 * restriction badge, and turns a row tap into playback, an error dialog or a packet purchase
 * dialog. onBindViewHolder picks the channel, sets padding by position, attaches the click handler
 * and then chooses among three cover URLs. A tap logs analytics and then checks the user's channel
 * list. For a channel the user lacks, it asks the API for the channel's packets, and an active,
 * unpaused subscription decides between playing and offering those packets. The context must be an
 * Activity that implements HasBuyDialog, because the handlers cast it to both.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.ChannelCategoryActivity;
import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.HasBuyDialog;
import ru.ag.a24htv.R;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.CustomViewHolder> {
    /**
     * Rows read this list by position and size. The reference is held as given, so the caller's
     * later changes appear once the adapter is notified.
     */
    private final ArrayList<Channel> feedItemList;

    private final Context mContext;
    /**
     * Screenshot mode indents the first two rows, always centre-crops the cover and never builds
     * the 'view all' row for id 0.
     */
    private boolean uses_sreenshot = false;
    /**
     * Passed to ChannelCategoryActivity by the 'view all' row. It stays -1 unless the category
     * constructor is used.
     */
    private int category_id = -1;
    /**
     * When this is zero or more, taps are logged as a promo click event built from the row
     * position and this value. At -1 they are logged as select_channel with the channel id.
     */
    private int globalFilterPosition = -1;
    private boolean isHistory = false;

    public ChannelAdapter(Context context, ArrayList<Channel> feedItemList, int category_id) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.category_id = category_id;
    }

    public ChannelAdapter(Context context, ArrayList<Channel> feedItemList, boolean uses_sreenshot) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.uses_sreenshot = uses_sreenshot;
    }

    public void setGlobalFilterPosition(int globalFilterPosition) {
        this.globalFilterPosition = globalFilterPosition;
    }

    public void setIsHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //Get layout inflater
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        //Prepare the view that is going to show the row.
        //chanel_list_item layout gets inflated here
        View view = layoutInflater.inflate(R.layout.chanel_list_item, null, false);
        //Pass the view to the view holder and return it
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onViewRecycled(CustomViewHolder holder) {
        // Drops anything still queued on this holder's handler, so work posted for the old row
        // cannot run after the holder shows another channel.
        holder.mHandler.removeCallbacksAndMessages(null);
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder viewHolder, final int position) {
        //Get the current channel, taking the full one if covers are missing
        Channel channel = feedItemList.get(position);
        // An entry with an empty dark cover is replaced by the Garbage channel with the same id,
        // when one exists. The replacement is the object that gets bound and mutated below.
        if ("".equals(channel.cover_dark_bg) && Garbage.getChannelById(channel.id) != null)
            channel = Garbage.getChannelById(channel.id);

        // Final copy so the anonymous click listener can capture whichever channel was chosen
        // above.
        final Channel boundChannel = channel;

        // Converts dp to pixels. At density 3.0, 8dp of padding becomes 24px and 14dp becomes
        // 42px.
        float scale = mContext.getResources().getDisplayMetrics().density;

        // Every branch sets padding explicitly, because a reused holder would otherwise keep the
        // first-row indent from its previous position.
        if (uses_sreenshot){
            if (position==0 || position==1)
                viewHolder.container.setPadding((int) (8*scale),0,0,0);
            else
                viewHolder.container.setPadding(0,0,0,0);
        }else{
            if (position==0)
                viewHolder.container.setPadding((int) (14*scale),0,0,0);
            else
                viewHolder.container.setPadding(0,0,0,0);
        }
        // Clears the previous row's image from a reused holder before the new cover loads.
        viewHolder.cover.setImageDrawable(null);

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "channel");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(boundChannel.id));
                Application24htv.sendGAEvent(FirebaseAnalytics.getInstance(mContext), params, FirebaseAnalytics.Event.SELECT_CONTENT);
                // For example, position 2 with filter position 1 sends promo_channel_2_1_click
                // with value 0.
                if(globalFilterPosition>=0){
                    Metrics.sendEvent(mContext,"promo_channel_"+String.valueOf(position)+"_"+String.valueOf(globalFilterPosition)+"_click",0);
                }else
                    Metrics.sendEvent(mContext,"select_channel",boundChannel.id);
                // An owned and available channel under 18 starts at once, and one rated 18 or over
                // goes through the parental dialog. An owned but unavailable channel shows the
                // provider restriction error.
                if (User.hasChannel(boundChannel.id)){
                    if (User.getChannel(boundChannel.id).isAvailable){
                        if (boundChannel.age<18)
                            Garbage.startChannel((Activity) mContext,boundChannel,0,-1,"");
                        else
                            ((HasBuyDialog)mContext).showParentalDialog(boundChannel);
                    }else{
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
                        builder2.setTitle(mContext.getString(R.string.error))
                                .setMessage(mContext.getResources().getString(R.string.channel_restricted,User.providerName))
                                .setCancelable(false)
                                .setPositiveButton("ОК",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert = builder2.create();
                        alert.show();
                    }
                }else{
                    // For a channel not in the user's list, its packets are fetched. The failure
                    // callback is empty, so a failed lookup leaves the tap without visible effect.
                    Api24htv.getInstance(mContext).getChannelPacket(boundChannel.id
                            , new APICallback() {
                                @Override
                                public void callback(Object data, Object arg) {
                                    boolean found_active = false;

                                    ArrayList<Packet> packets = new ArrayList<>();
                                    try {
                                        // The response text is parsed as a JSON array of packets.
                                        // Every packet is kept for the buy dialog, while the loop
                                        // flags any packet the user subscribes to that is not
                                        // paused.
                                        JSONArray av_packs = new JSONArray(data.toString());
                                        for (int i=0;i<av_packs.length();i++) {
                                            Packet packet = new Packet(av_packs.getJSONObject(i));
                                            packets.add(packet);
                                            if (User.hasSubscription(packet.id) && !User.getSubscription(packet.id).is_paused)
                                                found_active = true;
                                        }
                                        if (found_active) {
                                            // An active subscription is not enough on its own: the
                                            // channel must also be in the user's list and
                                            // available, or the restriction error appears instead.
                                            if (User.getChannel(boundChannel.id) != null && User.getChannel(boundChannel.id).isAvailable) {
                                                if (boundChannel.age < 18)
                                                    Garbage.startChannel((Activity) mContext, boundChannel, 0, -1,"");
                                                else
                                                    ((HasBuyDialog)mContext).showParentalDialog(boundChannel);
                                            } else {
                                                AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
                                                builder2.setTitle(mContext.getString(R.string.error))
                                                        .setMessage(mContext.getResources().getString(R.string.channel_restricted,User.providerName))
                                                        .setCancelable(false)
                                                        .setPositiveButton("ОК",
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        dialog.cancel();
                                                                    }
                                                                });
                                                AlertDialog alert = builder2.create();
                                                alert.show();
                                            }
                                        } else {
                                            ((HasBuyDialog)mContext).showDialog(packets, boundChannel.name,boundChannel.id);
                                        }
                                    } catch (JSONException e) {
                                        // A malformed response is only logged, and neither
                                        // playback nor a dialog follows.
                                        e.printStackTrace();
                                    }
                                }
                            }
                            , new APICallback() {
                                @Override
                                public void callback(Object data, Object arg) {

                                }
                            });
                }
            }
        });

        viewHolder.title.setText(channel.name);
        viewHolder.title.setTypeface(Garbage.fontRegular);
        // The channel object keeps a reference to the cover view of whichever row bound it last.
        channel.imageView=viewHolder.cover;
        Calendar cal = Calendar.getInstance();
        long currentTime = cal.getTimeInMillis()/1000;
        channel.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Channel chan = Garbage.getChannelById(channel.id);

            // The badge reads locked when the user lacks the channel, and restricted when the
            // channel is owned but unavailable or blocked by device or network. Otherwise it is
            // hidden.
            if (!User.hasChannel(channel.id)){
                viewHolder.lockIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.locked));
                viewHolder.lockIcon.setVisibility(View.VISIBLE);
            }else if (!User.getChannel(channel.id).isAvailable || User.getChannel(channel.id).isRestrictedByDevice || User.getChannel(channel.id).isRestrictedByNetwork) {
                viewHolder.lockIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.restricted));
                viewHolder.lockIcon.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.lockIcon.setVisibility(View.GONE);
            }

        // The title starts hidden, and only list mode with a real channel shows it again.
        viewHolder.title.setVisibility(View.GONE);

        if(uses_sreenshot){

            viewHolder.channelIcon.setVisibility(View.VISIBLE);
            channel.imageView.setPadding(0,0,0,0);
            channel.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Covers are tried in order: cover_bg into the cover with cover_color_bg into the
            // logo, then a light or dark plain background with the matching logo, then an error
            // image. The text "null" counts as missing. Each URL carries the cover's layout size
            // as w and h, so a 300x169 cover adds ?w=300&h=169.
            if (!channel.cover_bg.equals("") && !channel.cover_bg.equals("null")) {
                Glide.with(mContext)
                        .load(channel.cover_bg+"?w="+String.valueOf(viewHolder.cover.getLayoutParams().width)+"&h="+String.valueOf(viewHolder.cover.getLayoutParams().height))
                        .into(channel.imageView);
                Glide.with(mContext)
                        .load(channel.cover_color_bg+"?w="+String.valueOf(viewHolder.cover.getLayoutParams().width)+"&h="+String.valueOf(viewHolder.cover.getLayoutParams().height))
                        .into(viewHolder.channelIcon);
            } else if (!channel.cover_light_bg.equals("") && !channel.cover_light_bg.equals("null")) {
                viewHolder.cover.setImageDrawable(mContext.getResources().getDrawable(R.drawable.white_bg));
                Glide.with(mContext)
                        .load(channel.cover_light_bg+"?w="+String.valueOf(viewHolder.cover.getLayoutParams().width)+"&h="+String.valueOf(viewHolder.cover.getLayoutParams().height))
                        .into(viewHolder.channelIcon);

            } else if (!channel.cover_dark_bg.equals("") && !channel.cover_dark_bg.equals("null")) {
                viewHolder.cover.setImageDrawable(mContext.getResources().getDrawable(R.drawable.black_bg));
                Glide.with(mContext)
                        .load(channel.cover_dark_bg+"?w="+String.valueOf(viewHolder.cover.getLayoutParams().width)+"&h="+String.valueOf(viewHolder.cover.getLayoutParams().height))
                        .into(viewHolder.channelIcon);
            } else {
                // Clearing Glide first stops an earlier request for this reused holder from
                // landing on top of the error image.
                Glide.with(mContext).clear(viewHolder.channelIcon);
                Glide.with(mContext).clear(viewHolder.cover);
                viewHolder.channelIcon.setImageDrawable(null);
                viewHolder.cover.setImageDrawable(mContext.getResources().getDrawable(R.drawable.error));
            }
        }else{
            viewHolder.channelIcon.setVisibility(View.VISIBLE);
            // In list mode, id 0 marks the 'view all' row rather than a real channel.
            if (channel.id!=0) {
                if (!channel.cover_bg.equals("") && !channel.cover_bg.equals("null")) {
                    Glide.with(mContext)
                            .load(channel.cover_bg+"?w="+String.valueOf(viewHolder.cover.getLayoutParams().width)+"&h="+String.valueOf(viewHolder.cover.getLayoutParams().height))
                            .into(channel.imageView);
                    Glide.with(mContext)
                            .load(channel.cover_color_bg+"?w="+String.valueOf(viewHolder.cover.getLayoutParams().width)+"&h="+String.valueOf(viewHolder.cover.getLayoutParams().height))
                            .into(viewHolder.channelIcon);

                } else if (!channel.cover_light_bg.equals("") && !channel.cover_light_bg.equals("null")) {
                    viewHolder.cover.setImageDrawable(mContext.getResources().getDrawable(R.drawable.white_bg));
                    Glide.with(mContext)
                            .load(channel.cover_light_bg+"?w="+String.valueOf(viewHolder.cover.getLayoutParams().width)+"&h="+String.valueOf(viewHolder.cover.getLayoutParams().height))
                            .into(viewHolder.channelIcon);

                } else if (!channel.cover_dark_bg.equals("") && !channel.cover_dark_bg.equals("null")) {
                    viewHolder.cover.setImageDrawable(mContext.getResources().getDrawable(R.drawable.black_bg));
                    Glide.with(mContext)
                            .load(channel.cover_dark_bg+"?w="+String.valueOf(viewHolder.cover.getLayoutParams().width)+"&h="+String.valueOf(viewHolder.cover.getLayoutParams().height))
                            .into(viewHolder.channelIcon);

                } else {
                    Glide.with(mContext).clear(viewHolder.channelIcon);
                    Glide.with(mContext).clear(viewHolder.cover);
                    viewHolder.channelIcon.setImageDrawable(null);
                    viewHolder.cover.setImageDrawable(mContext.getResources().getDrawable(R.drawable.error));
                }

                viewHolder.title.setVisibility(View.VISIBLE);
                // The row layout holds both an image block and a view-all block, so each bind
                // shows one and hides the other.
                viewHolder.container.findViewById(R.id.imageContainer).setVisibility(View.VISIBLE);
                viewHolder.container.findViewById(R.id.viewAll).setVisibility(View.GONE);
            }
            else{
                ((TextView) viewHolder.container.findViewById(R.id.textView3)).setTypeface(Garbage.fontRegular);
                viewHolder.title.setVisibility(View.GONE);
                viewHolder.container.findViewById(R.id.imageContainer).setVisibility(View.GONE);
                viewHolder.container.findViewById(R.id.viewAll).setVisibility(View.VISIBLE);
                // Replaces the channel listener set earlier in this method, so this row opens the
                // category screen instead of a channel.
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(mContext,ChannelCategoryActivity.class);
                        // Started for a result with request code 0, which the hosting Activity
                        // receives.
                        intent.putExtra("category_id",category_id);
                        ((Activity)mContext).startActivityForResult(intent,0);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    /**
     * Non-static holder whose view fields ButterKnife fills in the constructor. Its handler
     * belongs to this holder alone and is emptied in onViewRecycled.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {


        @BindView(R.id.image)
        SelectableRoundedImageView cover;

        @BindView(R.id.lockIcon)
        ImageView lockIcon;

        @BindView(R.id.channelIcon)
        SelectableRoundedImageView channelIcon;

        @BindView(R.id.name)
        TextView title;

        @BindView(R.id.channelContainer)
        LinearLayout container;

        public Handler mHandler = new Handler();

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
        }
    }
}
