/*
 * Feeds a RecyclerView from a caller-supplied list of history entries, one row per entry with a
 * cover image and a title. onCreateViewHolder inflates a row, and the holder binds its views
 * through ButterKnife. onBindViewHolder takes the entry at the position, sets the first-row
 * padding, and loads a cover through Glide with the image view's layout size in the query string.
 * The list is kept by reference, so getItemCount and each bind read the caller's current contents.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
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

import java.util.ArrayList;

import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.R;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.CustomViewHolder> {
    /**
     * Caller's list, stored without copying; its size is the item count.
     */
    private final ArrayList<User.HistoryItem> feedItemList;
    private final Context mContext;

    public HistoryAdapter(Context context, ArrayList<User.HistoryItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with a null parent, so the inflater does not apply the layout_ attributes of
        // the row's root element.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_item, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        // density converts dp to pixels: at density 2.0 the first row gets 8 * 2 = 16 px of left
        // padding.
        float density = mContext.getResources().getDisplayMetrics().density;

        final User.HistoryItem feedItem = feedItemList.get(i);

        // Only position 0 is indented; every other row is reset to zero because a holder that
        // showed row 0 may be recycled for another position.
        if (i == 0) {
            customViewHolder.container.setPadding((int) (8 * density), 0, 0, 0);
        } else {
            customViewHolder.container.setPadding(0, 0, 0, 0);
        }

        customViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // An entry may carry a schedule, a video or a video episode. Each non-null one is applied
        // in that order, so if several are set, the last one's cover and title are what remain.
        if (feedItem.schedule != null) {
            // With a cover view 120 px wide and 90 px high, the request URL is the program cover
            // followed by ?w=120&h=90&crop=true.
            Glide.with(mContext).load(feedItem.schedule.program.cover + "?w=" + String.valueOf(customViewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.cover.getLayoutParams().height) + "&crop=true").into(customViewHolder.cover);
            customViewHolder.name.setText(feedItem.schedule.program.title);
        }

        if (feedItem.video != null) {
            Glide.with(mContext).load(feedItem.video.getCover() + "?w=" + String.valueOf(customViewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.cover.getLayoutParams().height) + "&crop=true").into(customViewHolder.cover);
            customViewHolder.name.setText(feedItem.video.title);
        }

        if (feedItem.videoEpisode != null) {
            Glide.with(mContext).load(feedItem.videoEpisode.getCover() + "?w=" + String.valueOf(customViewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.cover.getLayoutParams().height) + "&crop=true").into(customViewHolder.cover);
            customViewHolder.name.setText(feedItem.videoEpisode.title);
        }

    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    /**
     * Row holder whose three fields are filled by ButterKnife.bind in the constructor.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.container)
        LinearLayout container;
        @BindView(R.id.cover)
        ImageView cover;
        @BindView(R.id.name)
        TextView name;

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
