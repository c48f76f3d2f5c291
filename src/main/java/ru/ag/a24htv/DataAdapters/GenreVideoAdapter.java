/*
 * Feeds a horizontal RecyclerView of video tiles. A Video with a nonzero id shows its cover and
 * opens VODActivity. An item with id 0 shows the view-all block and opens GenreActivity with the
 * category id, name and template given to the constructor. Tiles are recycled, so onBindViewHolder
 * resets padding, visibility and the click listener each time. The filter position and history
 * flag, set before binding, decide which click event is sent.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.GenreActivity;
import ru.ag.a24htv.R;
import ru.ag.a24htv.VODActivity;

public class GenreVideoAdapter extends RecyclerView.Adapter<GenreVideoAdapter.CustomViewHolder> {
    /**
     * Kept by reference, so the caller's list, such as a genre's videos, is what binding and
     * getItemCount read.
     */
    private final ArrayList<Video> feedItemList;
    private final Context mContext;
    private int category_id;
    private String category_name;
    private String template;

    /**
     * -1 sends no position event. At 0 or more, each click sends an event naming both the tile and
     * the filter position.
     */
    private int globalFilterPosition = -1;
    public void setGlobalFilterPosition(int globalFilterPosition) { this.globalFilterPosition = globalFilterPosition; }

    private boolean isHistory = false;
    public void setIsHistory(boolean isHistory) { this.isHistory = isHistory; }

    public GenreVideoAdapter(Context context, ArrayList<Video> videoList) {
        this.feedItemList = videoList;
        this.mContext = context;
    }

    /**
     * Only this constructor sets the category id and name that the view-all tile passes on.
     */
    public GenreVideoAdapter(Context context, ArrayList<Video> videoList, int id, String category, String _template) {
        this.feedItemList = videoList;
        this.mContext = context;
        this.category_id = id;
        this.category_name = category;
        this.template = _template;
    }

    public GenreVideoAdapter(Context context, ArrayList<Video> videoList, String _template) {
        this.feedItemList = videoList;
        this.mContext = context;
        this.template = _template;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.genre_video_item, null, false);
        // The default layout is replaced when the template contains "_v", as with the "_v" passed
        // by GenreAdapter.
        if(template.contains("_v")){
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.genre_video_item_high, null, false);
        }
        return new CustomViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int position) {
        final Video movie = feedItemList.get(position);



        float scale = mContext.getResources().getDisplayMetrics().density;
        // Only the first tile gets an 8 dp left inset, 16 px at density 2. Other tiles are reset
        // to zero, because a recycled holder may once have been first.
        if(position == 0)
            customViewHolder.container.setPadding((int)(8f * scale), 0, 0, 0);
        else
            customViewHolder.container.setPadding(0, 0, 0, 0);

        // The cast requires the context to be an Activity.
        Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width =  size.x;


        // Clearing first stops a recycled tile from showing the previous cover until Glide
        // finishes.
        customViewHolder.cover.setImageDrawable(null);
        if(movie.id != 0){
            customViewHolder.cover.setVisibility(View.VISIBLE);
            customViewHolder.container.findViewById(R.id.viewAll).setVisibility(View.GONE);

            customViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, position 3 with filter position 1 sends
                    // "promo_video_3_1_click", or "history_video_3_1_click" when isHistory is set.
                    // "show_video" is sent on every click.
                    if(globalFilterPosition >= 0){
                        if(isHistory){
                            Metrics.sendEvent(mContext, "history_video_" + String.valueOf(position) + "_" + String.valueOf(globalFilterPosition) + "_click", 0);
                        }else{
                            Metrics.sendEvent(mContext, "promo_video_" + String.valueOf(position) + "_" + String.valueOf(globalFilterPosition) + "_click", 0);
                        }
                    }
                    Metrics.sendEvent(mContext, "show_video", 0);
                    Intent intent = new Intent(mContext, VODActivity.class);
                    intent.putExtra("video_id", movie.id);
                    ((Activity)mContext).startActivityForResult(intent, 0);
                }
            });
        }else{
            // an item without id is the "view all" tile
            TextView t = customViewHolder.container.findViewById(R.id.textView3);
            t.setTypeface(Garbage.fontRegular);
            // The view-all block replaces the cover. The id-0 branch still reaches the cover load
            // below, but its result stays hidden.
            customViewHolder.cover.setVisibility(View.GONE);
            customViewHolder.container.findViewById(R.id.viewAll).setVisibility(View.VISIBLE);

            customViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, GenreActivity.class);
                    intent.putExtra("genre_id", category_id);
                    intent.putExtra("genre_name", category_name);
                    intent.putExtra("template", template);
                    ((Activity)mContext).startActivityForResult(intent, 0);
                }
            });
        }
        customViewHolder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The URL asks the server for the cover's layout width and height with cropping.
        Glide.with(mContext).load(movie.getCover() + "?w=" + String.valueOf(customViewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.cover.getLayoutParams().height) + "&crop=true").into(customViewHolder.cover);
    }



    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image) SelectableRoundedImageView cover;
        @BindView(R.id.videoContainer) LinearLayout container;

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

        }
    }
}
