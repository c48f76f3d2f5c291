/*
 * Each promo becomes a bare rounded image view that is the whole row, sized in dp and filled by
 * Glide from promo.cover. The click listener is set again on every bind and captures that promo
 * and its adapter position. A tap reports an event named from the template, the position and the
 * current globalFilterPosition, then maps destination_type to a screen. The Context must be an
 * Activity, because the tap starts that screen with startActivityForResult.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Promo;
import ru.ag.a24htv.PacketActivity;
import ru.ag.a24htv.ProgramActivity;
import ru.ag.a24htv.VODActivity;

/**
 * The standard promos of a home row on tablets, as a horizontal list of covers. A tap sends the
 * promo's event and opens the programme, video or packet it points to.
 */
public class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.CustomViewHolder> {
    private final Context mContext;
    private final ArrayList<Promo> feedItemList;
    private final String template;
    /**
     * Stays -1 until setGlobalFilterPosition is called; it is read when a tap happens, so a later
     * change shows up in events from covers that are already bound.
     */
    private int globalFilterPosition = -1;

    class CustomViewHolder extends RecyclerView.ViewHolder {
        SelectableRoundedImageView cover;

        CustomViewHolder(SelectableRoundedImageView cover) {
            super(cover);
            this.cover = cover;
        }
    }

    public PromoAdapter(Context context, ArrayList<Promo> feedItemList, String template) {
        this.mContext = context;
        this.feedItemList = feedItemList;
        this.template = template;
    }

    public void setGlobalFilterPosition(int globalFilterPosition) {
        this.globalFilterPosition = globalFilterPosition;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Density turns dp into pixels: at density 2.0 a card is 416 by 234 px.
        float density = mContext.getResources().getDisplayMetrics().density;
        SelectableRoundedImageView cover = new SelectableRoundedImageView(mContext);
        cover.setCornerRadiiDP(3, 3, 3, 3);
        // 16:9 cards in the 135 dp row
        cover.setLayoutParams(new RecyclerView.LayoutParams((int) (208 * density), (int) (117 * density)));
        return new CustomViewHolder(cover);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        final Promo promo = feedItemList.get(position);
        Glide.with(mContext).load(promo.cover).into(holder.cover);
        holder.cover.setOnClickListener(v -> {
            // With template t, position 2 and filter position -1, the event name is t_2_-1_click.
            Metrics.sendEvent(mContext, template + "_" + position + "_" + globalFilterPosition + "_click", 0);
            Intent intent = null;
            // Only program, video and packet open a screen; any other type leaves intent null, so
            // the tap just sends the event.
            if (promo.destination_type.equals("program")) intent = new Intent(mContext, ProgramActivity.class).putExtra("program_id", promo.destination_id);
            if (promo.destination_type.equals("video")) intent = new Intent(mContext, VODActivity.class).putExtra("video_id", promo.destination_id);
            if (promo.destination_type.equals("packet")) intent = new Intent(mContext, PacketActivity.class).putExtra("packet_id", promo.destination_id);
            // Every destination uses request code 0.
            if (intent != null) ((Activity) mContext).startActivityForResult(intent, 0);
        });
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }
}
