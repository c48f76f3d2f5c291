/*
 * Shows search results as rows of one of two kinds. A programme row has a thumbnail, title and a
 * source or archive label; a result that carries channels shows those channels in a horizontal
 * list instead. getView reuses or inflates a row and loads the first image with Glide into the
 * row's ImageView. It picks the label from the item type and switches between the text layout and
 * a RecyclerView backed by a new ChannelAdapter. The context is cast to Activity to read the
 * display size.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.SearchItem;
import ru.ag.a24htv.R;

public class SearchAdapter extends ArrayAdapter<SearchItem> {
    public SearchAdapter(@NonNull Context context, int resource, @NonNull ArrayList<SearchItem> objects) {
        super(context, resource, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final SearchItem item = getItem(position);
        ViewHolder holder;
        if(convertView!=null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.program_search_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.name.setText(item.title);

        Point size = new Point();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getSize(size);
        int wi = size.x;
        float scale = getContext().getResources().getDisplayMetrics().density;

        // Only the first result gets the Blue background.
        if(position==0)
            holder.container.setBackgroundColor(getContext().getResources().getColor(R.color.Blue));

        // The first image is the thumbnail, and its imageView is pointed at this row so the load
        // lands here. With no images the drawable is cleared, so a recycled row shows no earlier
        // thumbnail.
        if(item.img.size()>0) {
            item.img.get(0).imageView = holder.image;
            Glide.with(getContext())
                    .load(item.img.get(0).src)
                    .into(item.img.get(0).imageView)
            ;
        } else {
            holder.image.setImageDrawable(null);
        }

        // A "video" result shows its source title; every other type is labelled with the archive
        // string.
        if(item.type.equals("video"))
            holder.type.setText(item.source_title);
        else
            holder.type.setText(getContext().getString(R.string.archive));

        holder.name.setTypeface(Garbage.fontRegular);
        holder.type.setTypeface(Garbage.fontRegular);

        // items with live channels show a horizontal channel list instead of the text block
        if(item.channels.size()==0) {
            // Both branches set all three visibilities, so a recycled row of the other kind is
            // fully switched over.
            holder.liveList.setVisibility(View.GONE);
            holder.textBlock.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.textBlock.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.liveList.setVisibility(View.VISIBLE);
            // A fresh adapter and horizontal layout manager are made on each bind, so a recycled
            // row always lists the current item's channels.
            ChannelAdapter channelAdapter = new ChannelAdapter(getContext(), item.channels, 0);
            LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            holder.liveList.setLayoutManager(manager);
            holder.liveList.setAdapter(channelAdapter);
            holder.liveList.invalidate();
        }


        return convertView;
    }

    /**
     * Caches the row's views for reuse through the row's tag; ButterKnife binds them in the
     * constructor.
     */
    static class ViewHolder {
        @BindView(R.id.image) ImageView image;
        @BindView(R.id.name) TextView name;
        @BindView(R.id.type) TextView type;
        @BindView(R.id.textBlock) LinearLayout textBlock;
        @BindView(R.id.container) LinearLayout container;
        @BindView(R.id.liveList) RecyclerView liveList;
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
