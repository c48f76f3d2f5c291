/*
 * Turns a list of Video items into poster rows, sizes each poster from the screen width and loads
 * its cover with Glide. getView reuses a recycled row through the ViewHolder kept in the view's
 * tag. On newer Android versions it pads the last row. It then computes a 2:3 poster size whose
 * column count depends on the premium flag and the orientation. Finally it asks for a cover
 * cropped to exactly that pixel size.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.R;

public class VideoListViewAdapter extends ArrayAdapter<Video>
{
    /**
     * When true, getView uses five columns in landscape; when false, it keeps three columns in
     * every orientation.
     */
    private boolean ct_prem = false;

    public VideoListViewAdapter(Context context, int textViewResourceId, ArrayList<Video> items, boolean ct_prem)
    {
        // The resource id only reaches ArrayAdapter; getView below always inflates its own fixed
        // row layout.
        super(context, textViewResourceId, items);
        this.ct_prem = ct_prem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Video item = getItem(position);
        VideoListViewAdapter.ViewHolder vh;
        if (convertView != null) {
            // A recycled row was inflated below and tagged with its holder, so reuse skips both
            // inflation and the view lookups.
            vh = (VideoListViewAdapter.ViewHolder)convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.genre_video_item_high, parent, false);

            vh = new VideoListViewAdapter.ViewHolder(convertView);
            convertView.setTag(vh);
        }

        Point size = new Point();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getSize(size);
        float width = size.x;
        float density = getContext().getResources().getDisplayMetrics().density;

        // On API 28 and up the last row gets bottom padding equal to the navigation bar height so
        // it is not hidden beneath it. Other rows have that padding cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if(position >= getCount() - 1) {
                vh.videoContainer.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
            } else {
                // Clearing the padding matters because a recycled row may earlier have been the
                // last one and still carry the navigation-bar padding.
                vh.videoContainer.setPadding(0, 0, 0, 0);
            }
        }

        if (this.ct_prem) {
            // five columns, or three in portrait orientation
            int imageWidth = (int) Math.floor((width - (42 * density)) / 5);

            // Portrait overrides the five-column width with the three-column formula, which
            // subtracts 28 dp of gaps instead of 42.
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                imageWidth = (int) Math.floor((width - (28 * density)) / 3);
            }

            // Height is 1.5 times width for a 2:3 poster. For example, a 2340 px landscape screen
            // at density 3 gives width floor((2340 - 126) / 5) = 442 and height 663.
            int imageHeight = (imageWidth * 3) / 2;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageHeight);
            vh.image.setLayoutParams(lp);
        } else {
            // three columns
            int imageWidth = (int) Math.floor((width - (28 * density)) / 3);
            // For example, a 1080 px wide screen at density 3 gives width floor((1080 - 84) / 3) =
            // 332 px and height 498 px.
            int imageHeight = (imageWidth * 3) / 2;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageHeight);
            vh.image.setLayoutParams(lp);
        }
        // The cover URL carries the layout size just set, for example ?w=332&h=498&crop=true, so
        // the requested image matches the view's pixel size.
        Glide.with(getContext())
                .load(item.getCover()+"?w="+String.valueOf(vh.image.getLayoutParams().width)+"&h="+String.valueOf(vh.image.getLayoutParams().height)+"&crop=true")
                .into(vh.image);


        return convertView;
    }

    /**
     * Holds a row's poster image and container; ButterKnife.bind fills both through the matching
     * binding class.
     */
    static class ViewHolder {
        @BindView(R.id.image) SelectableRoundedImageView image;
        @BindView(R.id.videoContainer) LinearLayout videoContainer;
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
