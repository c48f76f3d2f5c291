/*
 * Shows one row per VideoFilter genre, each with a title and a horizontal RecyclerView of its
 * videos fed by a GenreVideoAdapter. If the genre already holds videos and User.favsChanged is
 * false, the list is shown at once. Otherwise videos are requested from Api24htv and the row is
 * filled when the callback arrives. The ViewHolder records the genre it was last bound to, so a
 * late callback for a recycled row leaves the views alone. Clicking the header opens GenreActivity
 * for that genre.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.Data.VideoFilter;
import ru.ag.a24htv.GenreActivity;
import ru.ag.a24htv.R;

public class GenreAdapter extends ArrayAdapter<VideoFilter> {

    private String template;

    public GenreAdapter(Context context, int resource, ArrayList<VideoFilter> items, String template) {
        super(context, resource, items);
        this.template = template;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final VideoFilter category = getItem(position);


        final ViewHolder viewHolder;

        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.video_genre_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        viewHolder.name.setText(category.name);
        viewHolder.name.setTypeface(Garbage.fontRegular);
        // Set before any request starts, so the callback can check whether the holder still shows
        // this genre.
        viewHolder.boundCategory = category;

        Log.e("CATEGORY", category.name + "; " + String.valueOf(category.videos.size()));

        // A new adapter is built on every bind and reads the category's own videos list. Videos
        // added to category.videos, here or in the callback, therefore appear in it. The "_v"
        // template selects the tall tile layout.
        final GenreVideoAdapter videoAdapter = new GenreVideoAdapter(getContext(), category.videos, category.id, category.name, "_v");
        final Api24htv api = Api24htv.getInstance(getContext());
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // The list stays hidden until one of the branches below shows it. On a failed or dropped
        // load it remains hidden.
        viewHolder.videosList.setVisibility(View.INVISIBLE);

        Log.e("TEMPLATE", String.valueOf(template));

        // After a favourites change, every genre reloads from the server. This lasts until a genre
        // whose lowercased name contains the checked word loads and resets the flag.
        if(category.videos.size() != 0 && !User.favsChanged){

            // The height is 175 dp in pixels, for example 350 px at density 2, and the list sits
            // below the header.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(175f * scale));
            params.addRule(RelativeLayout.BELOW, R.id.genreLabel);
            params.setMargins(0, (int)(0f * scale), 0, 0);

            viewHolder.videosList.setLayoutParams(params);

            LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            viewHolder.videosList.setLayoutManager(llm);

            viewHolder.videosList.setVisibility(View.VISIBLE);
            // an empty Video at the end acts as the "view all" item
            if(category.videos.size() > 0){
                // The trailing id-0 item is added at most once, because a list already ending in
                // id 0 is skipped, and lists under 10 get none. For example, 12 videos become 13
                // items.
                if((category.videos.get(category.videos.size() - 1).id != 0) && category.videos.size() >= 10)
                    category.videos.add(new Video());
            }
            viewHolder.videosList.setAdapter(videoAdapter);
            videoAdapter.notifyDataSetChanged();
            viewHolder.videosList.invalidate();
        }else{
            // Fetches up to 20 videos from offset 0; the result arrives later and fills the row's
            // holder only if the row still shows this genre.
            api.getVideosByGenre(category.id, "", 20, 0,
                    new APICallback() {
                        @Override
                        public void callback(Object result, Object o2) {
                            try {
                                // The result's string form must be a JSON array. Otherwise the
                                // JSONException is printed and the row stays hidden.
                                JSONArray videos = new JSONArray(result.toString());
                                // Clearing first makes a reload replace the list instead of
                                // appending to it, which also drops any earlier trailing id-0
                                // item.
                                if(category.videos.size() > 0)
                                    category.videos.clear();
                                for (int k = 0; k < videos.length(); k++) {
                                    category.videos.add(new Video(videos.getJSONObject(k)));
                                }
                                // Adds the trailing id-0 item when at least 10 videos arrive, so a
                                // full page of 20 becomes 21 items.
                                if(category.videos.size() >= 10)
                                    category.videos.add(new Video());
                                if(category.videos.size() == 0){
                                    // An empty genre is removed from this adapter, and by
                                    // ArrayAdapter default that also notifies the list.
                                    GenreAdapter.this.remove(category);
                                }
                                if(category.name.toLowerCase().contains("избранное")){
                                    User.favsChanged = false;
                                }

                                // The holder may now show another genre after recycling. The
                                // loaded videos stay in category.videos for the next bind, but
                                // these views are not touched.
                                if (viewHolder.boundCategory != category) {
                                    return;
                                }

                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(scale * 175f));
                                params.addRule(RelativeLayout.BELOW, R.id.genreLabel);
                                params.setMargins(0, 0, 0, 0);

                                viewHolder.videosList.setLayoutParams(params);

                                LinearLayoutManager llm = new LinearLayoutManager(GenreAdapter.this.getContext(), LinearLayoutManager.HORIZONTAL, false);
                                viewHolder.videosList.setLayoutManager(llm);

                                viewHolder.videosList.setAdapter(videoAdapter);

                                viewHolder.videosList.setVisibility(View.VISIBLE);
                                viewHolder.videosList.invalidate();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new APICallback() {
                        // The failure callback does nothing, so the row's list stays invisible.
                        @Override
                        public void callback(Object o, Object o1) {

                        }
                    }
            );
        }

        // The listener is set again on every bind, so a recycled header opens the genre it
        // currently shows. The cast requires the adapter's context to be an Activity.
        viewHolder.genreLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), GenreActivity.class);
                intent.putExtra("genre_id", category.id);
                intent.putExtra("genre_name", category.name);
                intent.putExtra("template", category.template);
                ((Activity)getContext()).startActivityForResult(intent, 0);
            }
        });


        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.label) TextView name;
        @BindView(R.id.genreLabel) LinearLayout genreLabel;
        @BindView(R.id.videosList) RecyclerView videosList;
        /**
         * Not bound by ButterKnife. It tracks which genre the row last displayed, for the callback
         * check.
         */
        VideoFilter boundCategory;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
