/*
 * Supplies channel cells to an AdapterView through ArrayAdapter, reusing each inflated cell
 * through a holder stored as its tag. getView sizes the cover as a 16:9 tile, three per row in
 * portrait and four in landscape. It then sets the lock badge from the user's channel state and
 * loads cover images through a three-step fallback. The context must be an Activity, because
 * sizing reads its window's display.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.R;

public class ChannelListViewAdapter extends ArrayAdapter<Channel> {
   /**
    * Selects chanel_list_item2 instead of chanel_list_item_remove when a cell is inflated. Tile
    * sizing is the same for both layouts.
    */
   boolean use2=false;

    public ChannelListViewAdapter(Context ctx, int textViewResourceId, ArrayList<Channel> objects) {
        super(ctx, textViewResourceId, objects);
    }

    public ChannelListViewAdapter(Context ctx, int textViewResourceId, ArrayList<Channel> objects, boolean use_layout2) {
        super(ctx, textViewResourceId, objects);
        use2=use_layout2;
    }

    /**
     * Holds a cell's views, bound once when the cell is first inflated.
     */
    static class ViewHolder {
        @BindView(R.id.channelIcon)
        SelectableRoundedImageView channelIcon;

        @BindView(R.id.lockIcon)
        ImageView lockIcon;

        @BindView(R.id.image)
        SelectableRoundedImageView image;

        @BindView(R.id.name)
        TextView name;

        @BindView(R.id.channelContainer)
        LinearLayout channelContainer;


        public ViewHolder(View view) {
            ButterKnife.bind(this,view);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        ViewHolder viewHolder;
        // A recycled cell already carries its holder as its tag. A new cell is inflated and tagged
        // so later calls skip the view lookups.
        if (convertView != null) {
            viewHolder=(ViewHolder)convertView.getTag();
        } else {
            if (use2)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.chanel_list_item2, parent, false);
            else
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.chanel_list_item_remove, parent, false);
            viewHolder=new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        // Clears a reused cell's old cover before the new one loads.
        viewHolder.image.setImageDrawable(null);
        viewHolder.name.setText(((Channel)item).name);
        viewHolder.name.setTypeface(Garbage.fontRegular);
        // On API 28 and above, the last row gets bottom padding equal to the navigation bar height
        // so it is not covered; other rows have that padding cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && position>= getCount()-1)
            viewHolder.channelContainer.setPadding(0,0,0, Application24htv.getNavbarHeight(getContext()));
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            viewHolder.channelContainer.setPadding(0,0,0,0);

        if(use2) {
            Point size = new Point();
            Activity a = (Activity) getContext();
            a.getWindowManager().getDefaultDisplay().getSize(size);
            float screenWidth=size.x;
            float scale = getContext().getResources().getDisplayMetrics().density ;
            // The tile width is the screen width less 14dp, split three ways, or in landscape less
            // 21dp, split four ways. At 1080px wide and density 3, that gives (1080-42)/3 = 346px
            // wide and 346*9/16 = 194px high.
            int gr_width = (int) Math.floor((screenWidth-(14*scale))/3);
            if (size.x>size.y)
                gr_width = (int) Math.floor((screenWidth-(21*scale))/4);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)viewHolder.image.getLayoutParams();
            // Params are rewritten only when the height differs. The logo receives the same params
            // object, so both views share one size.
            if (layoutParams.height != gr_width*9/16){

                layoutParams.height = gr_width*9/16;
                layoutParams.width = gr_width;
                viewHolder.image.setLayoutParams(layoutParams);
                viewHolder.channelIcon.setLayoutParams(layoutParams);
            }
        }else {
            Point size = new Point();
            Activity a = (Activity) getContext();
            a.getWindowManager().getDefaultDisplay().getSize(size);
            float screenWidth=size.x;
            float scale = getContext().getResources().getDisplayMetrics().density ;
            int gr_width = (int) Math.floor((screenWidth-(14*scale))/3);
            if (size.x>size.y)
               gr_width = (int) Math.floor((screenWidth-(21*scale))/4);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)viewHolder.image.getLayoutParams();
            if (layoutParams.height != gr_width*9/16){

                layoutParams.height = gr_width*9/16;
                layoutParams.width = gr_width;
                viewHolder.image.setLayoutParams(layoutParams);
                viewHolder.channelIcon.setLayoutParams(layoutParams);
            }

        }

        // The name is always hidden in this cell.
        viewHolder.name.setVisibility(View.GONE);
        ((Channel) item).imageView=viewHolder.image;
        Channel chan = Garbage.getChannelById(((Channel) item).id);

        // The badge reads locked if the user lacks the channel, and restricted if it is owned but
        // unavailable or blocked by device or network. Otherwise it is hidden.
        if (!User.hasChannel(((Channel) item).id)){
            viewHolder.lockIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.locked));
            viewHolder.lockIcon.setVisibility(View.VISIBLE);
        }else if (!User.getChannel(((Channel) item).id).isAvailable || User.getChannel(((Channel) item).id).isRestrictedByDevice || User.getChannel(((Channel) item).id).isRestrictedByNetwork)
        {
            viewHolder.lockIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.restricted));
            viewHolder.lockIcon.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.lockIcon.setVisibility(View.GONE);
        }
        viewHolder.channelIcon.setVisibility(View.VISIBLE);
        // The cover is tried in order: cover_bg with cover_color_bg as the logo, then a light or
        // dark plain background with its logo, then an error image. URLs carry the tile size, for
        // example ?w=346&h=194.
        if (!((Channel) item).cover_bg.equals("") && !((Channel) item).cover_bg.equals("null")) {
            Glide.with(getContext())
                    .load(((Channel) item).cover_bg + "?w=" + String.valueOf(viewHolder.image.getLayoutParams().width) + "&h=" + String.valueOf(viewHolder.image.getLayoutParams().height))
                    .into(viewHolder.image);
            Glide.with(getContext())
                    .load(((Channel) item).cover_color_bg + "?w=" + String.valueOf(viewHolder.image.getLayoutParams().width) + "&h=" + String.valueOf(viewHolder.image.getLayoutParams().height))
                    .into(viewHolder.channelIcon);

        } else if (!((Channel) item).cover_light_bg.equals("") && !((Channel) item).cover_light_bg.equals("null")) {
            viewHolder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.white_bg));
            Glide.with(getContext())
                    .load(((Channel) item).cover_light_bg + "?w=" + String.valueOf(viewHolder.image.getLayoutParams().width) + "&h=" + String.valueOf(viewHolder.image.getLayoutParams().height))
                    .into(viewHolder.channelIcon);

        } else if (!((Channel) item).cover_dark_bg.equals("") && !((Channel) item).cover_dark_bg.equals("null")) {
            viewHolder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.black_bg));
            Glide.with(getContext())
                    .load(((Channel) item).cover_dark_bg + "?w=" + String.valueOf(viewHolder.image.getLayoutParams().width) + "&h=" + String.valueOf(viewHolder.image.getLayoutParams().height))
                    .into(viewHolder.channelIcon);

        } else {
            // Cancelling pending Glide loads keeps an earlier request for this reused cell from
            // replacing the error image.
            Glide.with(getContext()).clear(viewHolder.channelIcon);
            Glide.with(getContext()).clear(viewHolder.image);
            viewHolder.channelIcon.setImageDrawable(null);
            viewHolder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.error));
        }
        return convertView;
    }

}
