/*
 * Renders each Channel as a 16:9 live-preview tile and keeps its screenshot fresh. getView reuses
 * or inflates a row and sizes the tile from the current screen width and orientation. It loads the
 * channel icon and a screenshot whose URL is built from the current second, and it points a blur
 * view at the cover once the screenshot arrives. A Runnable per row then reloads the screenshot
 * every ten seconds on the adapter's shared Handler, and the holder remembers it so rebinding a
 * recycled row cancels the earlier loop first. The context must be an Activity, because the
 * display size is read through its window manager.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Calendar;

import ru.ag.a24htv.BlurringView;
import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.R;

public class RecommendedChannelsListViewAdapter extends ArrayAdapter<Channel> {

    /**
     * One handler per adapter; each row view keeps at most one refresh loop posted on it.
     */
    Handler mHandler = new Handler();


    public RecommendedChannelsListViewAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Channel> objects) {
        super(context, resource, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final Channel item = getItem(position);
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag. A fresh row is inflated
        // without attaching it to parent, because the list attaches it, and its holder is stored
        // as the tag for the next reuse.
        if(convertView!=null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.recomendations_channel_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // Final because both Glide listeners and the refresh Runnable capture it.
        final BlurringView img_blur = holder.container.findViewById(R.id.img_blur);
        holder.title.setText(item.name);
        holder.title.setTypeface(Garbage.fontRegular);
        // Both the first screenshot load and every refresh load into item.imageView, which from
        // here on is this row's cover.
        item.imageView = holder.cover;

        // Seconds since the epoch, truncated to int. The URL asks for one second earlier, so
        // timestamp 1000 requests screen_url + "999.jpg", and each second gives a distinct URL.
        int timestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000);

        // Pixels per dp, used to turn the 21dp and 14dp gap allowances into pixels.
        final float scale = getContext().getResources().getDisplayMetrics().density;

        int tileWidth = 0;
        int tileHeight = 0;
        Point size = new Point();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getSize(size);
        // landscape: four tiles per row; portrait: three on tablets, full width on phones
        if(size.x>size.y) {
            // Landscape splits the width minus 21dp into four. For example, 1920px at density 2
            // gives (1920-42)/4 = 469.5, cast to 469, and a height of 469*9/16 = 263.
            tileWidth = (int) ((size.x-21*scale)/4);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.cont.getLayoutParams();
            params.width = tileWidth;
            // The height is stored in params and tileHeight in one expression; integer division
            // rounds the 16:9 height down.
            tileHeight = (params.height=tileWidth*9/16);
            holder.cont.setLayoutParams(params);
            // The cover gets exactly the tile size, so the image fills the tile.
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
            params2.width = tileWidth;
            params2.height = tileHeight;
            holder.cover.setLayoutParams(params2);
        } else {
            // Portrait tablets split the width minus 14dp into three. For example, 1200px at
            // density 2 gives (1200-28)/3 = 390, so the height is 219. On phones the tile takes
            // the full width instead, so 1080px gives a height of 607.
            tileWidth = (int) ((size.x-14*scale)/3);
            if(!getContext().getResources().getBoolean(R.bool.isTablet))  tileWidth=size.x;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.cont.getLayoutParams();
            params.width = tileWidth;
            tileHeight = (params.height=tileWidth*9/16);
            holder.cont.setLayoutParams(params);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
            params2.width = tileWidth;
            params2.height = tileHeight;
            holder.cover.setLayoutParams(params2);
        }

        // The channel name was set above, but its label is hidden in this tile style; the episode
        // title shows instead.
        holder.title.setVisibility(View.GONE);
        // Cleared so the image uses the whole sized cover.
        holder.cover.setPadding(0,0,0,0);

        // A "4:3" screenshot is cropped to fill the 16:9 tile; any other ratio string is stretched
        // with FIT_XY.
        if (item.ar.equals("4:3")) {
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);

        } else {
            holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        ImageView chIcon = holder.container.findViewById(R.id.channelIcon);
        Glide.with(getContext())
                .load(item.icon_url)
                .into(chIcon);

        TextView title = holder.container.findViewById(R.id.episode_title);
        title.setTypeface(Garbage.fontRegular);
        title.setText(item.current_title);
        // Keeps the episode overlay above the screenshot in the drawing order.
        holder.container.findViewById(R.id.current_episode_container).bringToFront();


        // Both callbacks return false, so Glide still handles the result itself and sets the
        // drawable on the cover; on success the blur view is also pointed at the cover and
        // invalidated so it redraws from it.
        Glide.with(getContext())
                .load(item.screen_url+String.valueOf(timestamp-1)+".jpg")
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        img_blur.setOverlayColor(getContext().getResources().getColor(R.color.SemiTransparentWhite));
        img_blur.setBlurredView(holder.cover);
        img_blur.invalidate();
                        return false;
                    }
                }).into(item.imageView);


        // refresh the channel screenshot every 10 seconds
        Runnable updateImage = new Runnable() {
            @Override
            public void run () {
                // Taken fresh on each run so every reload requests the newest second's screenshot.
                int timestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                // Returning without reposting ends the loop, so a cover that is no longer attached
                // to a window stops polling.
                if (holder.cover.getWindowToken() == null) return;
                try {
                    item.imageView.getDrawable();
                    Glide.with(getContext())
                            .load(item.screen_url+String.valueOf(timestamp-1)+".jpg")
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    img_blur.setOverlayColor(getContext().getResources().getColor(R.color.SemiTransparentWhite));
                                    img_blur.setBlurredView(holder.cover);
                                    img_blur.invalidate();
                                    return false;
                                }
                            }).into(item.imageView);
                    // The next run is posted only after the load has been started, so each loop
                    // has at most one pending run; an exception is printed and also ends the loop,
                    // since nothing reposts.
                    mHandler.postDelayed(this, 10000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            };
        // Cancels the loop last posted for this row. Without this a recycled row would gather
        // loops, each loading its old channel's screenshot into the same cover.
        mHandler.removeCallbacks(holder.updateImage);
        holder.updateImage = updateImage;
        // The first refresh comes ten seconds after binding; the first load has already been
        // started above.
        mHandler.postDelayed(updateImage, 10000);

        return convertView;
    }

    /**
     * Holds the row's bound views plus the refresh Runnable now posted for the row, which getView
     * needs to cancel it on reuse.
     */
    static class ViewHolder {

        @BindView(R.id.image) ImageView cover;
        @BindView(R.id.name)  TextView title;
        @BindView(R.id.channelContainer)  LinearLayout container;
        @BindView(R.id.cont)  RelativeLayout cont;
        /**
         * Null until the row is first bound.
         */
        Runnable updateImage;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
