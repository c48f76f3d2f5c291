/*
 * Renders one video's card from Api24htv data and reacts to its buttons. initSpecificElements only
 * reads the id. Each onResume calls loadData, recovering the user's profile first when none is
 * loaded. loadData fetches the video, fills the views in showVideo, then loads favourites to set
 * the star. play and addToFav act on the fetched video. showDialog keeps the buy dialog in
 * dialogPayMe, so onActivityResult can close it after a purchase.
 */
package ru.ag.a24htv;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.DataAdapters.PacketListAdapter;
import ru.ag.a24htv.DataAdapters.SeasonAdapter;

/**
 * The video card ("video_id"): details, favourite star, its seasons with their episodes, and a play
 * button that continues the episode the viewing history points at. Without access to the video's
 * source the buy dialog lists the packets that hold it.
 */
public class VODActivity extends Basic24htvActivity {

    @BindView(R.id.title) TextView mTitleTextView;
    @BindView(R.id.cover) ImageView cover;
    @BindView(R.id.progtitle) TextView title;
    @BindView(R.id.kinopoiskLayout) LinearLayout kinopoiskLayout;
    @BindView(R.id.kinopoiskRating) TextView kinopoiskRating;
    @BindView(R.id.imdbLayout) LinearLayout imdbLayout;
    @BindView(R.id.imdbRating) TextView imdbRating;
    @BindView(R.id.genres) TextView genres;
    @BindView(R.id.countryYear) TextView countryYear;
    @BindView(R.id.ageRatingTitle) TextView ageRating;
    @BindView(R.id.description) TextView description;
    @BindView(R.id.watch) ImageView play;
    @BindView(R.id.addToFav) LinearLayout addToFav;
    @BindView(R.id.addToFavImg) ImageView addToFavImg;
    @BindView(R.id.seasonsList) LinearLayout seasonsList;

    /**
     * Set to -1 when the intent has no "video_id"; loadData then closes the screen.
     */
    private int id;
    /**
     * Stays null until the first fetch parses, and play, addToFav and showDialog read it without a
     * check, so they assume the card has loaded.
     */
    Video video;
    /**
     * Holds the most recent buy dialog; each showDialog call replaces it, and both its close
     * button and onActivityResult cancel it.
     */
    private Dialog dialogPayMe;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_vod);
        ButterKnife.bind(this);
    }

    @Override
    public void initSpecificElements(Bundle savedInstanceState) {
        customToolbar.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitleTextView.setTypeface(Garbage.fontSemibold);
        title.setTypeface(Garbage.fontSemibold);
        genres.setTypeface(Garbage.fontRegular);
        countryYear.setTypeface(Garbage.fontRegular);
        ageRating.setTypeface(Garbage.fontRegular);
        description.setTypeface(Garbage.fontRegular);

        // The extra is read only once, but id is used again on every resume.
        id = getIntent().getIntExtra("video_id", -1);
    }

    /**
     * The video is read again on every return, so the episodes show the latest viewing history.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((Application24htv) getApplication()).setCurrentActivity(this);

        // With no profile loaded, user data is recovered first, and loadData runs from the
        // callback whether or not recovery reported an error.
        if (User.current_profile == null) {
            User.recoverProtocol(this, new APICallback() {
                @Override
                public void callback(Object response, Object error) {
                    loadData();
                }
            });
        } else loadData();
    }

    private void loadData() {
        // This check sits here rather than in initSpecificElements, so an invalid id closes the
        // screen on the first resume.
        if (id == -1) {
            finish();
            return;
        }
        Api24htv.getInstance(this).getVideo(id, new APICallback() {
            @Override
            public void callback(Object response, Object error) {
                try {
                    // If the reply does not parse as a JSON object, the method returns: the views
                    // keep their previous content and favourites are not loaded.
                    video = new Video(new JSONObject(response.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                showVideo();
                // Favourites load only after the views are filled. The star is set and made
                // visible only once they arrive, and isInFav gives an empty string for a video
                // that is not a favourite.
                User.loadFavotires(VODActivity.this, new APICallback() {
                    @Override
                    public void callback(Object response, Object error) {
                        addToFavImg.setImageDrawable(getResources().getDrawable(User.isInFav(video).equals("") ? R.drawable.star_2_not_fav : R.drawable.star_2));
                        addToFav.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object error) {
            }
        });
    }

    private void showVideo() {
        mTitleTextView.setText(video.title);
        title.setText(video.title);
        Glide.with(this).load(video.getCover()).into(cover);
        kinopoiskRating.setText(video.rating_kinopoisk);
        // An empty rating hides its whole layout instead of showing a blank value.
        kinopoiskLayout.setVisibility(video.rating_kinopoisk.equals("") ? View.GONE : View.VISIBLE);
        imdbRating.setText(video.rating_imdb);
        imdbLayout.setVisibility(video.rating_imdb.equals("") ? View.GONE : View.VISIBLE);

        String text = "";
        // Genre names are joined with ", ": Drama and Comedy give "Drama, Comedy", and no genres
        // give an empty line.
        for (int i = 0; i < video.genres.size(); i++)
            text = text + (i > 0 ? ", " : "") + video.genres.get(i).name;
        genres.setText(text);

        text = "";
        for (int i = 0; i < video.countries.size(); i++)
            text = text + (i > 0 ? ", " : "") + video.countries.get(i).name;
        // The year gets a comma only when countries precede it: ["France"] with "2010" gives
        // "France, 2010", while no countries give just "2010".
        if (!video.year.equals(""))
            text = text + (text.equals("") ? "" : ", ") + video.year;
        countryYear.setText(text);

        // An age of 16 is shown as "16+".
        ageRating.setText(String.valueOf(video.age) + "+");
        description.setText(video.description);

        // The play button is shown only when the video has at least one season.
        play.setVisibility(video.seasons.size() > 0 ? View.VISIBLE : View.GONE);
        SeasonAdapter adapter = new SeasonAdapter(this, R.layout.season_item, video.seasons, video);
        // The rows are rebuilt from scratch on each load, so returning to the screen does not
        // duplicate the seasons.
        seasonsList.removeAllViews();
        // The adapter only creates the row views; a LinearLayout does not recycle them, so every
        // season gets its own view.
        for (int i = 0; i < adapter.getCount(); i++)
            seasonsList.addView(adapter.getView(i, null, seasonsList));
    }

    /**
     * Plays the episode the history stops in (else the first one), offering to continue or start
     * over when a position is saved, as an episode tap does.
     */
    @OnClick(R.id.watch)
    public void play() {
        // Without access to the source, the dialog lists the packets Garbage holds for it, passing
        // an empty name and the video id for the analytics event.
        if (!User.hasAmediateka(video.source_id)) {
            showDialog(Garbage.hasAmediateka(video.source_id), "", video.id);
            return;
        }
        final Video.Episode episode = video.searchEpisode();
        // A positive history_pos means a saved position. Choice 0 resumes there and choice 1
        // starts at 0, so the order of R.array.watch_options must match these indexes.
        if (episode.history_pos > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(getResources().getStringArray(R.array.watch_options), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0)
                        Garbage.lauchVOD(VODActivity.this, video.id, episode.id, episode.history_pos, episode.title, String.valueOf(video.age));
                    if (which == 1)
                        Garbage.lauchVOD(VODActivity.this, video.id, episode.id, 0, episode.title, String.valueOf(video.age));
                }
            });
            builder.create().show();
        } else {
            Garbage.lauchVOD(this, video.id, episode.id, 0, episode.title, String.valueOf(video.age));
        }
    }

    @OnClick(R.id.addToFav)
    public void addToFav() {
        // Returns "" when the video is not a favourite; otherwise it returns the value that
        // removeFromFavorites takes.
        String fav = User.isInFav(video);
        if (fav.equals("")) {
            try {
                // The star switches right after this call; a JSONException leaves it unchanged.
                User.addVideoToFavorites(video.id, this);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            addToFavImg.setImageDrawable(getResources().getDrawable(R.drawable.star_2));
        } else {
            User.removeFromFavorites(fav, this);
            addToFavImg.setImageDrawable(getResources().getDrawable(R.drawable.star_2_not_fav));
        }
    }

    /**
     * The buy dialog: up to three of the packets that hold the video, each opening its packet
     * screen.
     */
    @Override
    public void showDialog(ArrayList<Packet> packets, String name, int item_id) {
        // Logs a "quick_packets" analytics event with content type "video" and the item id.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "video");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(item_id));
        Application24htv.sendGAEvent(FirebaseAnalytics.getInstance(this), bundle, "quick_packets");

        dialogPayMe = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialogPayMe.setContentView(R.layout.dialog_to_profile);
        dialogPayMe.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView dialogName = dialogPayMe.findViewById(R.id.dialog_channel_name);
        dialogName.setTypeface(Garbage.fontRegular);
        // The name argument is not used. The heading is the quoted video title followed by
        // in_following_packets, formatted with an empty string.
        dialogName.setText("\"" + video.title + "\" " + getString(R.string.in_following_packets, ""));
        // Tapping this view closes the dialog without a purchase.
        dialogPayMe.findViewById(R.id.dialog_to_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPayMe.cancel();
            }
        });

        LinearLayout buttons = dialogPayMe.findViewById(R.id.dialog_button_layout);
        buttons.removeAllViews();
        PacketListAdapter adapter = new PacketListAdapter(this, R.layout.packet_list_item, packets);
        // At most three packets are shown: with five packets, only the first three rows are added.
        for (int i = 0; i < Math.min(adapter.getCount(), 3); i++)
            buttons.addView(adapter.getView(i, null, buttons));

        dialogPayMe.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 15 and 16: a packet was bought from the dialog; the video reloads on resume
        if ((resultCode == 15 || resultCode == 16) && dialogPayMe != null) dialogPayMe.cancel();
        // Result 1 is passed up to whatever opened this screen, and this screen closes as well.
        if (resultCode == 1) {
            setResult(resultCode);
            finish();
        }
    }
}
