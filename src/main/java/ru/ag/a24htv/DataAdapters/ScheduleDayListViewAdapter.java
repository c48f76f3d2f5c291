/*
 * Shows one day of a channel's schedule as episode rows with a start time, a title and a subtitle
 * built from season, episode number and episode title. getView reuses recycled rows through a
 * ViewHolder kept in the view's tag, so each call sets every colour, visibility and icon it may
 * have changed on an earlier episode. The episode airing now gets a white row. The other rows get
 * a dark row, and their text is dimmed unless the episode lies inside the channel's catch-up
 * archive. The arrow icon opens ProgramActivity for the episode's program.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Calendar;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.ChannelScheduleDay;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.ProgramActivity;
import ru.ag.a24htv.R;

public class ScheduleDayListViewAdapter extends ArrayAdapter<ChannelScheduleDay.Episode>
{
    /**
     * The same list given to super, kept to compare a position with the last index when finding
     * the airing episode.
     */
    ArrayList<ChannelScheduleDay.Episode> items;
    /**
     * Supplies archived_days for the catch-up check.
     */
    Channel channel;

    public ScheduleDayListViewAdapter(Context context, int resource, ArrayList<ChannelScheduleDay.Episode> objects, Channel channel)
    {
        super(context, resource, objects);
        items = objects;
        this.channel = channel;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ChannelScheduleDay.Episode episode = getItem(position);
        ViewHolder holder;
        // A null convertView means no recycled row: inflate one and store its holder in the tag so
        // later reuses skip the view lookups.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.schedule_episode_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.time.setTypeface(Garbage.fontRegular);
        holder.title.setTypeface(Garbage.fontRegular);
        holder.subtitle.setTypeface(Garbage.fontRegular);

        // Formats the scheduled start, in seconds, as a clock time without seconds.
        holder.time.setText(Garbage.secondsToTimestrNoSeconds(episode.timestamp));

        holder.title.setText(episode.program_title);

        // With no episode title the subtitle line is hidden and the row shows only time and title.
        if (episode.episode_title.equals(""))
        {
            holder.subtitle.setVisibility(View.GONE);
            holder.subtitle.setText(episode.episode_title);

        } // if episode.title == ""
        else
        {
            holder.subtitle.setVisibility(View.VISIBLE);

            // Without a series number the subtitle is just the episode title.
            if (episode.episode_series.equals(""))
            {
                holder.subtitle.setText(episode.episode_title);

            } // if episode.series == ""
            else
            {
                // Joins each non-empty part with ". ", for example season 2, series 5, title Pilot
                // gives "<season_short> 2. <episode_short> 5. Pilot. ".
                String text = "";

                if (!episode.episode_season.equals(""))
                {
                    text += getContext().getResources().getString(R.string.season_short) + " " + episode.episode_season + ". ";

                }

                if (!episode.episode_series.equals(""))
                {
                    text += getContext().getResources().getString(R.string.episode_short) + " " + episode.episode_series + ". ";

                }

                if (!episode.episode_title.equals(""))
                {
                    text += episode.episode_title + ". ";
                }

                // Drops the trailing ". " left by the last part, so the example ends in "Pilot".
                if (text.length() >=2)
                {
                    holder.subtitle.setText(text.substring(0, text.length() - 2));

                }
                else
                {
                    holder.subtitle.setText(text);

                }
            } // else (if episode.series == "")
        } // else (if episode.title == "")

        // The listener is replaced on every bind, so a recycled row opens the program of the
        // episode it now shows. The context must be an Activity or the cast throws.
        holder.toProgram.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent programActivityIntent = new Intent(getContext(), ProgramActivity.class);
                programActivityIntent.putExtra("program_id", episode.program_id);
                ((Activity)getContext()).startActivityForResult(programActivityIntent, 0);
            }
        });

        // Every episode except the one airing now gets the dark style
        if (!(((episode.real_timestamp != 0 ? episode.real_timestamp : episode.timestamp) <= User.current_timestamp && position < items.size() - 1 && getItem(position + 1) != null && (getItem(position + 1).real_timestamp != 0 ? getItem(position + 1).real_timestamp : getItem(position + 1).timestamp) > User.current_timestamp) ||
                ((episode.real_timestamp != 0 ? episode.real_timestamp : episode.timestamp) <= User.current_timestamp && position == items.size() - 1 && User.current_timestamp < (getItem(position).real_timestamp != 0 ? getItem(position).real_timestamp : getItem(position).timestamp) + (getItem(position).real_duration != 0 ? getItem(position).real_duration : getItem(position).duration))))
        {
            // Reached for rows not airing now. A row counts as airing when its start
            // (real_timestamp, else timestamp) is at or before User.current_timestamp and the next
            // row starts after it. The last row instead counts while now is before its start plus
            // real_duration, else duration. With rows starting at 1000 and 2000 and now 1500, only
            // the first row is current.
            holder.episodeCotnainer.setBackgroundColor(getContext().getResources().getColor(R.color.MenuBack));

            holder.title.setTextColor(getContext().getResources().getColor(R.color.White));
            holder.subtitle.setTextColor(getContext().getResources().getColor(R.color.White));
            holder.time.setTextColor(getContext().getResources().getColor(R.color.White));

            holder.toProgram.setImageDrawable(getContext().getResources().getDrawable(R.drawable.corner));

            // Device clock in seconds, taken separately from User.current_timestamp and used only
            // for the archive window.
            int current_timestamp = (int)(Calendar.getInstance().getTimeInMillis() / 1000);

            // Catch-up needs a past start within archived_days days, for example 3 days is 259200
            // seconds back from now, plus a non-zero archive and the episode's own
            // is_catchup_available flag.
            if (!(episode.timestamp <= current_timestamp && channel.archived_days != 0 && episode.timestamp >= current_timestamp - channel.archived_days * 24 * 60 * 60 && episode.is_catchup_available))
            {
                // Episodes that cannot be replayed keep the dark row but get faded text.
                holder.title.setTextColor(getContext().getResources().getColor(R.color.SemiTransparentWhite));
                holder.subtitle.setTextColor(getContext().getResources().getColor(R.color.SemiTransparentWhite));
                holder.time.setTextColor(getContext().getResources().getColor(R.color.SemiTransparentWhite));
            }
        }
        else
        {
            // Styling for the airing episode, inverted from the dark rows, with the black corner
            // icon to match.
            holder.episodeCotnainer.setBackgroundColor(getContext().getResources().getColor(R.color.White));

            holder.title.setTextColor(getContext().getResources().getColor(R.color.Black));
            holder.subtitle.setTextColor(getContext().getResources().getColor(R.color.Black));
            holder.time.setTextColor(getContext().getResources().getColor(R.color.Black));

            holder.toProgram.setImageDrawable(getContext().getResources().getDrawable(R.drawable.corner_black));

        }

        return convertView;
    }

    static class ViewHolder
    {
        @BindView(R.id.episodeCotnainer)
        RelativeLayout episodeCotnainer;

        @BindView(R.id.time)
        TextView time;

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.subtitle)
        TextView subtitle;

        @BindView(R.id.toProgram)
        ImageView toProgram;


        public ViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holds a date TextView bound the same way.
     */
    static class HeaderViewHolder
    {
        @BindView(R.id.date)
        TextView date;

        public HeaderViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }
}
