/*
 * Lists a day's schedule episodes as rows of start time, programme title and an optional subtitle,
 * with a button that opens the programme. getView reuses or inflates a row and formats the time
 * through Garbage.secondsToTimestrNoSeconds. It builds the subtitle from season, episode number
 * and episode title. It also installs a click listener that starts ProgramActivity for a result
 * with the episode's program_id, so the context must be an Activity.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import ru.ag.a24htv.Data.ChannelScheduleDay;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.ProgramActivity;
import ru.ag.a24htv.R;

public class ScheduleEpisodeAdapter extends ArrayAdapter<ChannelScheduleDay.Episode> {

    public ScheduleEpisodeAdapter(@NonNull Context context, int resource, @NonNull ArrayList<ChannelScheduleDay.Episode> objects) {
        super(context, resource, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ChannelScheduleDay.Episode episode = getItem(position);
        ViewHolder holder;
        if(convertView!=null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.schedule_episode_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.time.setText(Garbage.secondsToTimestrNoSeconds(episode.timestamp));
        holder.title.setText(episode.program_title);

        // With no episode title the subtitle line is hidden; the empty text is still set so a
        // recycled row keeps nothing from its previous episode.
        if(episode.episode_title.equals("")) {
            holder.subtitle.setVisibility(View.GONE);
            holder.subtitle.setText(episode.episode_title);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
            // Without an episode number only the title is shown, even if a season is set.
            if(episode.episode_series.equals("")) {
                if(!episode.episode_title.equals("")) holder.subtitle.setText(episode.episode_title);
            } else {
                // For example, season "2", series "5" and title "Pilot" build "<season_short> 2.
                // <episode_short> 5. Pilot. ". The trailing two characters are then cut, leaving
                // "... 5. Pilot".
                String subtitle = "";
                if(!episode.episode_season.equals("")) {
                    subtitle += getContext().getResources().getString(R.string.season_short)+" "+episode.episode_season+". ";
                }
                if(!episode.episode_series.equals("")) {
                    subtitle += getContext().getResources().getString(R.string.episode_short)+" "+episode.episode_series+". ";
                }
                if(!episode.episode_title.equals("")) {
                    subtitle += episode.episode_title+". ";
                }
                // drop the trailing ". "
                if(subtitle.length()>=2) holder.subtitle.setText(subtitle.substring(0, subtitle.length()-2));
                    else holder.subtitle.setText(subtitle);
            }
        }

        // A new listener replaces the one from the row's previous episode on each bind; episode is
        // final, so a click opens the episode bound at that time.
        holder.toProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), ProgramActivity.class);
                // The result comes back to the hosting Activity with request code 0.
                i.putExtra("program_id", episode.program_id);
                ((Activity)getContext()).startActivityForResult(i, 0);
            }
        });

        holder.time.setTypeface(Garbage.fontRegular);
        holder.title.setTypeface(Garbage.fontRegular);
        holder.subtitle.setTypeface(Garbage.fontRegular);

        return convertView;
    }

    /**
     * Caches the row's views; ButterKnife binds them in the constructor, and the holder is stored
     * as the row's tag.
     */
    static class ViewHolder {

        @BindView(R.id.time) TextView time;
        @BindView(R.id.title) TextView title;
        @BindView(R.id.subtitle) TextView subtitle;
        @BindView(R.id.episodeCotnainer) RelativeLayout episodeCotnainer;
        @BindView(R.id.toProgram) ImageView toProgram;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
