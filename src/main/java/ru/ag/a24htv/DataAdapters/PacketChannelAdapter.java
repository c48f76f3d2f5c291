/*
 * Fills an adapter view with channel tiles, each a third of the screen's shorter side minus 14 dp
 * wide and 16:9 high. getView reuses a row and its holder through the view tag, gives both image
 * views the same size, and records the image view on the channel. It then picks the cover URLs to
 * load. A usable cover_bg loads it together with cover_color_bg; otherwise cover_light_bg over
 * white_bg or cover_dark_bg over black_bg is tried, and with neither the error drawable is shown.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.R;

public class PacketChannelAdapter extends ArrayAdapter<Channel> {

    public PacketChannelAdapter(Context context, int textViewResourceId, ArrayList<Channel> items) {
        super(context, textViewResourceId, items);
    }

    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final ViewHolder holder;
        Channel item = getItem(position);
        // A recycled view carries the ViewHolder stored in its tag when it was first inflated, so
        // the view lookups run once per view.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // attachToRoot false lets the parent's layout params apply while the adapter view adds
            // the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.packet_channel_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Three 16:9 tiles across the shorter screen side
        Point size = new Point();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getSize(size);
        // getSize fills size in pixels, and the cast above requires an Activity context. Taking
        // the smaller side gives the same tile size in portrait and landscape.
        int containerWidth = size.x;
        if (size.x > size.y) containerWidth = size.y;
        float density = getContext().getResources().getDisplayMetrics().density;
        // Example: shorter side 1080 px at density 3.0 gives 1080 - 42 = 1038, then 1038 / 3 = 346
        // px wide, and a height of 346 * 9 / 16 = 194 px.
        containerWidth -= 14 * density;
        containerWidth = containerWidth / 3;

        // A single LayoutParams instance is shared by both images, so the icon sits exactly over
        // the background image at the same size.
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(containerWidth, containerWidth * 9 / 16);

        holder.image.setLayoutParams(imageLayoutParams);
        holder.channelIcon.setLayoutParams(imageLayoutParams);

        // Points the channel at the view that currently draws it; with row recycling, that view
        // may later draw another position.
        item.imageView = holder.image;

        // An absent cover is held as the text "null" or an empty string, so both are treated as
        // missing; a Java null here would throw NullPointerException.
        if (item.cover_bg.equals("") || item.cover_bg.equals("null")) {
            // Cancels any earlier load into image so that it cannot overwrite the plain background
            // drawable set next.
            Glide.with(getContext()).clear(holder.image);
            if (!item.cover_light_bg.equals("") && !item.cover_light_bg.equals("null")) {
                holder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.white_bg));
                Glide.with(getContext()).load(item.cover_light_bg + "?w=" + String.valueOf(holder.image.getLayoutParams().width) + "&h=" + String.valueOf(holder.image.getLayoutParams().height) + "&crop=true").into(holder.channelIcon);
            } else {
                if (!item.cover_dark_bg.equals("") && !item.cover_dark_bg.equals("null")) {
                    holder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.black_bg));
                    Glide.with(getContext()).load(item.cover_dark_bg + "?w=" + String.valueOf(holder.image.getLayoutParams().width) + "&h=" + String.valueOf(holder.image.getLayoutParams().height) + "&crop=true").into(holder.channelIcon);
                } else {
                    // Both layers are emptied so that no earlier channel's icon stays on top of
                    // the error drawable.
                    Glide.with(getContext()).clear(holder.channelIcon);
                    holder.channelIcon.setImageDrawable(null);
                    holder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.error));
                }
            }
        } else {
            // The query carries the tile size just computed, for example ?w=346&h=194&crop=true.
            Glide.with(getContext()).load(item.cover_bg + "?w=" + String.valueOf(holder.image.getLayoutParams().width) + "&h=" + String.valueOf(holder.image.getLayoutParams().height) + "&crop=true").into(holder.image);
            Glide.with(getContext()).load(item.cover_color_bg + "?w=" + String.valueOf(holder.image.getLayoutParams().width) + "&h=" + String.valueOf(holder.image.getLayoutParams().height) + "&crop=true").into(holder.channelIcon);
        }

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.container)
        RelativeLayout container;
        @BindView(R.id.image)
        SelectableRoundedImageView image;
        @BindView(R.id.channelIcon)
        SelectableRoundedImageView channelIcon;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
