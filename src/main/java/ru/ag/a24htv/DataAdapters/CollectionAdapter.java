/*
 * Shows a list of collections as cover images in a RecyclerView, one item per entry of the list
 * given at construction. Each bind loads the cover with Glide and asks for an image sized to the
 * cover view's layout width and height.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Collection;
import ru.ag.a24htv.R;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CustomViewHolder> {


    private final ArrayList<Collection> feedItemList;
    private final Context mContext;

    class CustomViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.container) RelativeLayout container;
        @BindView(R.id.cover) ImageView cover;

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public CollectionAdapter(Context context, ArrayList<Collection> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.collection_item, null, false);

        return new CustomViewHolder(view);
    }


    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        final Collection feedItem = feedItemList.get(i);

        float density = mContext.getResources().getDisplayMetrics().density;

        // Only the first item gets a left padding of 8 dp (24 px at density 3.0). The else branch
        // resets it, because a holder last bound at position 0 may be rebound at another position.
        if(i==0) {
            customViewHolder.container.setPadding((int)(8f*density),0,0,0);
        }
        else {
            customViewHolder.container.setPadding(0,0,0,0);
        }

        customViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        // For a cover view laid out at 300 by 200, the request is the cover URL followed by
        // ?w=300&h=200&crop=true. The sizes are the raw layout param values, not measured sizes.
        Glide.with(mContext).load(feedItem.cover + "?w=" + String.valueOf(customViewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.cover.getLayoutParams().height) + "&crop=true")
                .into(customViewHolder.cover);
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

}
