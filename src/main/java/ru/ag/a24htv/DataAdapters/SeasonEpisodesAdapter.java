/*
 * Shows one video's episodes as rows with a cover, a title, a watched-progress bar and a viewed
 * mark, and starts playback when a row is tapped. Each bind draws progress from the episode's
 * stored history_pos and then asks the server for the current position, redrawing the row when the
 * reply arrives. The holder keeps that request's observer so that rebinding the row can dispose of
 * it. A tap either plays the episode, offering resume or restart when history exists, or, without
 * access to the video's source, asks the host to show a purchase dialog. The context must
 * therefore implement HasBuyDialog.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Api24htv2;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.HasBuyDialog;
import ru.ag.a24htv.R;

public class SeasonEpisodesAdapter extends RecyclerView.Adapter<SeasonEpisodesAdapter.CustomViewHolder> {
    /**
     * Replaced in the constructor by the watch_options array; the tap dialog lists these entries
     * and reads choices 0, 1 and 2 by index.
     */
    String[] options = new String[] {};
    private final Context mContext;
    private final ArrayList<Video.Episode> feedItemList;
    private final Video video;



    public SeasonEpisodesAdapter(Context context, ArrayList<Video.Episode> feedItemList, Video video) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.video = video;
        options = context.getResources().getStringArray(R.array.watch_options);

    }
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With a null parent, the layout_ attributes on the row's root element are not applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.season_episode_item, null, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        final Video.Episode episode = feedItemList.get(i);

        final float scale = mContext.getResources().getDisplayMetrics().density;

        // The first row gets an 8 dp left inset, for example 16 px at density 2.0. Other rows
        // reset it to zero because recycled holders would keep the inset.
        if (i == 0) {
            customViewHolder.container.setPadding((int)(8*scale),0,0,0);
        }else{
            customViewHolder.container.setPadding(0,0,0,0);

        }

        // The cast requires progress to sit in a RelativeLayout. This same params object is reused
        // by the history observer below.
        final RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) customViewHolder.progress.getLayoutParams();

        // The bar is 150 dp scaled by the watched share, shown only while the position is between
        // 0 and 95 percent of the duration. For example, 1200 of 2400 s at density 2.0 gives
        // 150*2*1200/2400 = 150 px; otherwise the width is 0.
        if(episode.history_pos> 0 && episode.history_pos< (double)episode.duration*0.95) {
            params1.width = (int)(150*scale*episode.history_pos/episode.duration);
            customViewHolder.progress.setLayoutParams(params1);
        }else{
            params1.width = 0;
            customViewHolder.progress.setLayoutParams(params1);
        }


        // The mark needs strictly more than 95 percent. At exactly 950 of 1000 s, neither the bar
        // nor the mark shows.
        if(episode.history_pos > (double)episode.duration*0.95){
            customViewHolder.viewed.setVisibility(View.VISIBLE);
        }else{
            customViewHolder.viewed.setVisibility(View.GONE);
        }

        customViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without access to the video's source, the packets from Garbage.hasAmediateka are
                // passed to the host's purchase dialog.
                if(User.hasAmediateka(video.source_id)) {
                    // Only an episode with a saved position gets the resume/restart choice;
                    // otherwise it starts from 0 at once.
                    if(episode.history_pos> 0) {
                        Metrics.sendEvent(mContext,"play",0);

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choice 0 resumes at history_pos, choice 1 restarts at 0, and
                                // choice 2 only closes the dialog.
                                if (which == 0) {
                                    Metrics.sendEvent(mContext, "playback_continue", 0);
                                    Garbage.lauchVOD(mContext, video.id, episode.id, episode.history_pos, episode.title, String.valueOf(video.age));
                                }
                                if (which == 1) {
                                    Metrics.sendEvent(mContext, "playback_start", 0);
                                    Garbage.lauchVOD(mContext, video.id, episode.id, 0, episode.title, String.valueOf(video.age));
                                }
                                if (which==2) {
                                    dialog.cancel();
                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }else{
                        Garbage.lauchVOD(mContext, video.id, episode.id, 0, episode.title, String.valueOf(video.age));
                    }
                }else{
                    ArrayList<Packet> list = Garbage.hasAmediateka(video.source_id);

                    ((HasBuyDialog) mContext).showDialog(list,"",video.id);
                }

            }
        });
        // A non-empty list_title is preferred over title.
        if(!episode.list_title.equals("")) {
            customViewHolder.title.setText(episode.list_title);
        }else{
            customViewHolder.title.setText(episode.title);
        }

        final Api24htv2 api = Api24htv2.getInstance(mContext);
        Api24htv.getInstance(mContext);
        // The observer holds this holder; a row bound again drops its earlier episode's reply.
        if (customViewHolder.history != null) customViewHolder.history.dispose();
        // Stores the server's seconds into episode.history_pos, so later binds and taps use it,
        // and redraws with the same 95 percent rules. A reply without seconds is only printed, and
        // errors leave the row as drawn.
        final DisposableSingleObserver<JSONObject> o = new DisposableSingleObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                try {

                    episode.history_pos = object.getInt("seconds");
                    if(episode.history_pos> 0 &&episode.history_pos< (double)episode.duration*0.95) {
                        params1.width = (int)(150*scale*episode.history_pos/episode.duration);
                        customViewHolder.progress.setLayoutParams(params1);
                    }else{
                        params1.width = 0;
                        customViewHolder.progress.setLayoutParams(params1);
                    }

                    if(episode.history_pos > (double)episode.duration*0.95){
                        customViewHolder.viewed.setVisibility(View.VISIBLE);
                    }else{
                        customViewHolder.viewed.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        };
        // Kept on the holder so the next bind of this row can dispose of it, even when no request
        // was made.
        customViewHolder.history = o;

        // An episode with an empty history_id sends no request, and its row keeps the locally
        // known position.
        if(episode.history_id.equals("")){
            Log.e("HISTORYBUG","update empty");
        }else{
            Log.e("HISTORYBUG","update active");
            // subscribeOn only moves the request's start; Volley delivers the reply, and so
            // onSuccess, on the main thread.
            api.getUserHistoryItem(episode.history_id).subscribeOn(Schedulers.io()).subscribe(o);
        }

        customViewHolder.title.setTypeface(Garbage.fontRegular);



        // Glide replaces any earlier load aimed at this recycled cover view.
        Glide.with(mContext).load(episode.img).into(customViewHolder.cover);

    }

    @Override
    public int getItemCount() {
        // Follows the list passed in, which is held by reference rather than copied.
        return feedItemList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image) ImageView cover;
        @BindView(R.id.name) TextView title;
        @BindView(R.id.progress) View progress;
        @BindView(R.id.viewed) ImageView viewed;
        @BindView(R.id.channelContainer) LinearLayout container;
        /**
         * The observer from this row's latest bind; it is null before the first bind.
         */
        DisposableSingleObserver<JSONObject> history;




        public CustomViewHolder(View view) {
            super(view);

            // Fills the @BindView fields through the matching _ViewBinding class.
            ButterKnife.bind(this,view);


        }
    }

}
