/*
 * Lays schedule episodes out as blocks whose width is proportional to their length, forming a
 * timeline strip. getView reuses or inflates a row through the tagged ViewHolder and then sets
 * only the container's width from the episode's duration.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import ru.ag.a24htv.Data.ChannelScheduleDay;
import ru.ag.a24htv.R;

public class ScheduleEpisodeArrayAdapter extends ArrayAdapter<ChannelScheduleDay.Episode> {
    public ScheduleEpisodeArrayAdapter(@NonNull Context context, int resource, @NonNull ArrayList<ChannelScheduleDay.Episode> objects) {
        super(context, resource, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ChannelScheduleDay.Episode item = getItem(position);
        ViewHolder holder;
        if(convertView!=null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.episode_array_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // width proportional to duration: 480dp per hour
        float scale = getContext().getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
        // Duration is taken as seconds at 480dp per hour, so a 1800-second episode at density 2
        // gives 2*1800*480/3600 = 480 px. The arithmetic runs in float because scale comes first,
        // so a short episode is not cut to zero before the final cast.
        params.width = (int)(scale*item.duration*480/3600);
        holder.container.setLayoutParams(params);

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.episodeContainer) RelativeLayout container;
        @BindView(R.id.buffered) View buff;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
