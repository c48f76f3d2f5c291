/*
 * Fills each row of an episode list from a Program.Episode: a title built from season, series and
 * title text, a date that reads as today for the current day, an HD badge, a watch-progress bar
 * and channel artwork loaded with Glide. Rows are recycled through a ViewHolder kept in the view's
 * tag. For that reason getView sets or resets every view state on each call, or a reused row would
 * still show its previous episode. Before the badge and artwork are chosen, the episode's channel
 * is refreshed from Garbage by its channel id.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;

import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.R;

public class EpidosedListViewAdapter extends ArrayAdapter<Program.Episode> {

    /**
     * ArrayAdapter keeps this list, and getItem reads from it by position.
     */
    public EpidosedListViewAdapter(Context context, int resource, ArrayList<Program.Episode> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Without a context nothing is inflated, and the method returns null as the row.
        if(getContext() != null){

            Program.Episode episode = getItem(position);


            ViewHolder viewHolder;

            // A recycled row already carries its holder in the tag. A new row is inflated against
            // parent without being attached, because the list attaches it itself.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.episode_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
        // For these two app names, an episode with a positive episode_id gets a label made of its
        // non-empty parts, each ending in ". ". For example, season "2", series "5" and title
        // "Pilot" give "<season_short> 2. <episode_short> 5. Pilot".
        if(Application24htv.app_name.equals("net1") || Application24htv.app_name.equals("neterra")){
            if(episode.episode_id > 0){
                String t = "";
                if(!episode.episode_season.equals("")){
                    t = getContext().getResources().getString(R.string.season_short) + " " + episode.episode_season + ". ";
                }
                if(!episode.episode_series.equals("")){
                    t = t + getContext().getResources().getString(R.string.episode_short) + " " + episode.episode_series + ". ";
                }
                if(!episode.episode_title.equals("")){
                    t = t + episode.episode_title + ". ";
                }
                // Every non-empty part ends in ". ", so cutting the last two characters drops only
                // the final separator. When all parts are empty, t stays "" and the length check
                // skips the cut.
                if(t.length()>=2){
                    t = t.substring(0, t.length() - 2);
                }
                viewHolder.name.setText(t);
            }else{
                // Episodes without a positive id show "series. title", for example "5. Pilot", or
                // just the title when series is empty.
                if(episode.episode_series.equals("")){
                    viewHolder.name.setText(episode.episode_title);
                }else{
                    viewHolder.name.setText(episode.episode_series + ". " + episode.episode_title);
                    }
                }
        }else{
            // Every other app uses the same series-and-title rule, whatever the episode id.
            if(episode.episode_series.equals("")){
                viewHolder.name.setText(episode.episode_title);
            }else{
                viewHolder.name.setText(episode.episode_series + ". " + episode.episode_title);
            }
        }


            viewHolder.name.setTypeface(Garbage.fontRegular);
            viewHolder.date.setTypeface(Garbage.fontRegular);
            viewHolder.ishd.setTypeface(Garbage.fontSemibold);

            float scale = getContext().getResources().getDisplayMetrics().density;

            Calendar calendar = Calendar.getInstance();
            // Builds day.month.year with the month padded to two digits but the day unpadded, so
            // day 7 of month 3 gives "7.03.<year>".
            String curdate = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + "." + ((calendar.get(Calendar.MONTH) + 1) > 9 ? String.valueOf(calendar.get(Calendar.MONTH) + 1) : "0" + String.valueOf(calendar.get(Calendar.MONTH) + 1)) + "." + String.valueOf(calendar.get(Calendar.YEAR));

            Log.e("CURDATE", curdate);
            // The match is an exact string comparison, so episode.date must use the same
            // unpadded-day format to be shown as today.
            if(episode.date.equals(curdate)){
                viewHolder.date.setText(getContext().getResources().getString(R.string.today).toUpperCase() + ", " + episode.time);
            }else{
                viewHolder.date.setText(episode.date + ", " + episode.time);
            }

            // The episode's channel is replaced by the current one from Garbage when that id is
            // known. Otherwise the channel already on the episode decides the badge and the
            // artwork.
            if(Garbage.getChannelById(episode.channel_id) != null){
                episode.channel = Garbage.getChannelById(episode.channel_id);
            }

            // Both branches set visibility, so a recycled row never keeps the badge state of its
            // previous episode.
            if(episode.channel.ishd){
                viewHolder.ishd.setVisibility(View.VISIBLE);
            }else{
                viewHolder.ishd.setVisibility(View.INVISIBLE);
            }


            // The bar width is a share of 128 dp in pixels. With density 2, history_pos 30 and
            // duration 120, width = (int)(128 * 2 * 30 / 120) = 64 px.
            if(episode.history_pos > 0){
                viewHolder.progressContainer.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams pb_params = (RelativeLayout.LayoutParams) viewHolder.progressBar.getLayoutParams();
                pb_params.width = (int)(128f * scale * episode.history_pos / episode.duration);
                viewHolder.progressBar.setLayoutParams(pb_params);
            }else{
                viewHolder.progressContainer.setVisibility(View.INVISIBLE);
            }


            // Artwork is chosen in this order: cover_bg, then cover_light_bg on a white
            // background, then cover_dark_bg on a black one. A value of "" or the text "null"
            // counts as absent. Every URL asks for the size of the image view's layout params,
            // even the one loaded into channelIcon.
            try{
                if(!episode.channel.cover_bg.equals("") && !episode.channel.cover_bg.equals("null")){
                    Glide.with(getContext())
                            .load(episode.channel.cover_bg + "?w=" + String.valueOf(viewHolder.image.getLayoutParams().width) + "&h=" + String.valueOf(viewHolder.image.getLayoutParams().height) + "&crop=true")
                            .into(viewHolder.image);
                    Glide.with(getContext())
                            .load(episode.channel.cover_color_bg + "?w=" + String.valueOf(viewHolder.image.getLayoutParams().width) + "&h=" + String.valueOf(viewHolder.image.getLayoutParams().height) + "&crop=true")
                            .into(viewHolder.channelIcon);
                }else if(!episode.channel.cover_light_bg.equals("") && !episode.channel.cover_light_bg.equals("null")){
                    viewHolder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.white_bg));
                    Glide.with(getContext())
                            .load(episode.channel.cover_light_bg + "?w=" + String.valueOf(viewHolder.image.getLayoutParams().width) + "&h=" + String.valueOf(viewHolder.image.getLayoutParams().height) + "&crop=true")
                            .into(viewHolder.channelIcon);
                }else if(!episode.channel.cover_dark_bg.equals("") && !episode.channel.cover_dark_bg.equals("null")){
                    viewHolder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.black_bg));
                    Glide.with(getContext())
                            .load(episode.channel.cover_dark_bg + "?w=" + String.valueOf(viewHolder.image.getLayoutParams().width) + "&h=" + String.valueOf(viewHolder.image.getLayoutParams().height) + "&crop=true")
                            .into(viewHolder.channelIcon);
                }else{
                    // Pending loads are cleared before the error drawable is set, so a late Glide
                    // result for a recycled row cannot overwrite it.
                    Glide.with(getContext()).clear(viewHolder.channelIcon);
                    Glide.with(getContext()).clear(viewHolder.image);
                    viewHolder.channelIcon.setImageDrawable(null);
                    viewHolder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.error));
                }
            }catch (Exception e){
                // Any exception while choosing artwork is only printed, and the row is still
                // returned.
                e.printStackTrace();
            }

            return convertView;
        }
            return null;
    }

    /**
     * ButterKnife.bind fills the annotated fields through
     * EpidosedListViewAdapter$ViewHolder_ViewBinding. The holder lives in the row's tag for reuse.
     */
    static class ViewHolder {
        @BindView(R.id.name) TextView name;
        @BindView(R.id.date) TextView date;
        @BindView(R.id.ishd) TextView ishd;
        @BindView(R.id.image) ImageView image;
        @BindView(R.id.channelIcon) ImageView channelIcon;
        @BindView(R.id.progressContainer) RelativeLayout progressContainer;
        @BindView(R.id.progressBar) View progressBar;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
