/*
 * Lists videos as search rows, each with a title and a cover image. Rows are recycled through a
 * ViewHolder kept in the view's tag. Every bind sizes the image from the screen so that three
 * tiles fit across the shorter side at 16:9. The cover is loaded with Glide, or the image is
 * cleared when the video has no images.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.R;

public class VideoSearchAdapter extends ArrayAdapter<Video>
{
    public VideoSearchAdapter(Context context, int resource, ArrayList<Video> objects)
    {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final Video video = getItem(position);
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.program_search_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(video.title);

        int w, h;
        Point size = new Point();
        // Needs an Activity context to reach the window manager; any other context makes the cast
        // throw.
        Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();

        display.getSize(size);

        // The shorter screen side is used, so tiles keep one size in either orientation. A
        // portrait 1080-pixel width at density 3 gives (1080 - 42) / 3 = 346 px.
        if (size.x > size.y)
        {
            w = (int)Math.floor((size.y - 14 * getContext().getResources().getDisplayMetrics().density) / 3);
        }
        else
        {
            w = (int)Math.floor((size.x - 14 * getContext().getResources().getDisplayMetrics().density) / 3);

        }
        // Height keeps the 16:9 ratio of w, which is already in pixels, so a width of 346 gives
        // 346 * 9 / 16 = 194 px.
        h = (int)(w * 9.0f / 16);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w,h);

        holder.image.setLayoutParams(layoutParams);

        // A recycled row still holds the last video's picture, so a video without images must
        // clear it.
        if (video.img.size() > 0)
        {
            Glide.with(getContext()).load(video.getCover()).into(holder.image);
        }
        else
        {
            holder.image.setImageDrawable(null);
        }

        // The font is applied on every bind rather than only when inflating.
        holder.name.setTypeface(Garbage.fontRegular);

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.name)
        TextView name;

        @BindView(R.id.image)
        ImageView image;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
