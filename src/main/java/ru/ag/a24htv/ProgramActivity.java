/*
 * initLayout sets the content view and binds the fields; initSpecificElements then styles them,
 * parks the PIN panel off screen and reads the id. onResume decides what to load. If there is no
 * current profile it restores the user session first; on first show it loads everything; after a
 * return from the player it reloads only the schedule. loadData fetches the programme, shows it,
 * and then sends the schedule and favourites requests, whose callbacks both write into views. The
 * PIN panel moves by translationY between off screen and 0 and is never hidden through visibility.
 */
package ru.ag.a24htv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.EpidosedListViewAdapter;

/**
 * The programme card ("program_id"): details, image slider, favourite star and the programme's
 * schedule. An episode that has begun plays from the channel's archive; an 18+ programme asks the
 * parental PIN first. A favourite change returns 111 so the caller's list reloads.
 */
public class ProgramActivity extends Basic24htvActivity {

    @BindView(R.id.title) TextView mTitleTextView;
    @BindView(R.id.search) ImageView mSearchWidget;
    @BindView(R.id.addToFav) LinearLayout addToFav;
    @BindView(R.id.addToFavImg) ImageView addToFavImg;
    @BindView(R.id.addToFavText) TextView addToFavText;
    @BindView(R.id.slideshow) SliderLayout mSlideShow;
    @BindView(R.id.pageScroll) ScrollView pageScroll;
    @BindView(R.id.fragment_container) RelativeLayout fragment_container;
    @BindView(R.id.card_container) RelativeLayout card_container;
    @BindView(R.id.progtitle) TextView title;
    @BindView(R.id.kinopoiskLayout) LinearLayout kinopoiskLayout;
    @BindView(R.id.kinopoiskRating) TextView kinopoiskRating;
    @BindView(R.id.imdbLayout) LinearLayout imdbLayout;
    @BindView(R.id.imdbRating) TextView imdbRating;
    @BindView(R.id.ratingLayout) LinearLayout ratingLayout;
    @BindView(R.id.genres) TextView genres;
    @BindView(R.id.countryYear) TextView countryYear;
    @BindView(R.id.ageRatingTitle) TextView ageRating;
    @BindView(R.id.description) TextView description;
    @BindView(R.id.episodesList) LinearLayout episodesList;
    @BindView(R.id.parentPinLayout) LinearLayout parentPinLayout;
    @BindView(R.id.code) EditText code;

    /**
     * Stays -1 when the intent has no program_id, and loadData then closes the screen.
     */
    private int id;
    /**
     * Stays null until the first getProgram response parses; onResume uses this to tell a first
     * load from a return.
     */
    Program program;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_program);
        ButterKnife.bind(this);
    }

    @Override
    public void initSpecificElements(Bundle savedInstanceState) {
        customToolbar.setVisibility(View.VISIBLE);
        // The title is shown in mTitleTextView instead of the action bar's own title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitleTextView.setTypeface(Garbage.fontSemibold);
        title.setTypeface(Garbage.fontSemibold);
        genres.setTypeface(Garbage.fontRegular);
        countryYear.setTypeface(Garbage.fontRegular);
        ageRating.setTypeface(Garbage.fontRegular);
        description.setTypeface(Garbage.fontRegular);
        addToFavText.setTypeface(Garbage.fontRegular);
        code.setTypeface(Garbage.fontSemibold);
        code.setHint(R.string.input_parent_control_pin);
        addToFavText.setText(R.string.favorites);

        mSearchWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ProgramActivity.this, SearchActivity.class), 0);
            }
        });

        // The PIN panel waits below the screen until showParentalDialog slides it up.
        Point p = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(p);
        // From Android P on, the offset adds the navigation and status bar heights to the real
        // screen height: 2340 + 130 + 80 puts the panel 2550 px down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            parentPinLayout.setTranslationY(p.y + Application24htv.getNavbarHeight(this) + Application24htv.getStatusbarHeight(this));
        else
            parentPinLayout.setTranslationY(p.y);

        id = getIntent().getIntExtra("program_id", -1);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((Application24htv) getApplication()).setCurrentActivity(this);

        // Without a current profile the session is restored first; loadData then runs whatever the
        // restore callback reports, because it ignores response and error.
        if (User.current_profile == null) {
            User.recoverProtocol(this, new APICallback() {
                @Override
                public void callback(Object response, Object error) {
                    loadData();
                }
            });
        } else if (program == null) {
            // program stays null after a failed parse, so each resume tries the load again.
            loadData();
        } else if (Garbage.returnedFromPlayer) {
            // back from an episode: the schedule is read again for its viewing history
            Garbage.returnedFromPlayer = false;
            loadSchedule();
        }
    }

    private void loadData() {
        // Without an id there is nothing to show, so the screen closes at once.
        if (id == -1) {
            finish();
            return;
        }
        Api24htv.getInstance(this).getProgram(id, new APICallback() {
            @Override
            public void callback(Object response, Object error) {
                // response is parsed as a JSON object; on a parse error the page stays empty and
                // no further request is sent.
                try {
                    program = new Program(new JSONObject(response.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                showProgram();
                loadSchedule();
                // Favourites are loaded after showProgram, and the star button stays hidden until
                // this callback sets the right image.
                User.loadFavotires(ProgramActivity.this, new APICallback() {
                    @Override
                    public void callback(Object response, Object error) {
                        // An empty result from isInFav shows the empty star; any other result
                        // shows the filled one.
                        addToFavImg.setImageDrawable(getResources().getDrawable(User.isInFav(program).equals("") ? R.drawable.star_2_not_fav : R.drawable.star_2));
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

    private void showProgram() {
        mTitleTextView.setText(program.title);
        title.setText(program.title);
        kinopoiskRating.setText(program.rating_kinopoisk);
        // Each rating row hides when its text is empty, and the whole rating block hides when both
        // are empty.
        kinopoiskLayout.setVisibility(program.rating_kinopoisk.equals("") ? View.GONE : View.VISIBLE);
        imdbRating.setText(program.rating_imdb);
        imdbLayout.setVisibility(program.rating_imdb.equals("") ? View.GONE : View.VISIBLE);
        ratingLayout.setVisibility(program.rating_kinopoisk.equals("") && program.rating_imdb.equals("") ? View.GONE : View.VISIBLE);

        String text = "";
        // Names are joined with commas: Drama and Comedy give "Drama, Comedy".
        for (int i = 0; i < program.genres.size(); i++)
            text = text + (i > 0 ? ", " : "") + program.genres.get(i).name;
        genres.setText(text);

        text = "";
        for (int i = 0; i < program.countries.size(); i++)
            text = text + (i > 0 ? ", " : "") + program.countries.get(i).name;
        // The year comes after the countries, with a comma only if a country came first: no
        // countries and 2010 give "2010".
        if (!program.year.equals(""))
            text = text + (text.equals("") ? "" : ", ") + program.year;
        countryYear.setText(text);

        // An age of 16 shows as "16+".
        ageRating.setText(String.valueOf(program.age) + "+");
        description.setText(program.description);

        // Earlier slides are cleared so that a reload does not stack them.
        mSlideShow.removeAllSliders();
        for (int i = 0; i < program.img.size(); i++)
            mSlideShow.addSlider(new DefaultSliderView(this).image(program.img.get(i).src));
        // The cover is a fallback slide, used only when there are no images and the cover is not
        // empty.
        if (program.img.size() == 0 && !program.cover.equals(""))
            mSlideShow.addSlider(new DefaultSliderView(this).image(program.cover));
    }

    /**
     * Lists the programme's airings; a tap on one that has begun plays it.
     */
    private void loadSchedule() {
        Api24htv.getInstance(this).getProgramSchedule(id, new APICallback() {
            @Override
            public void callback(Object response, Object error) {
                try {
                    // createSchedule fills program.schedule, which both the adapter and the click
                    // listeners below read.
                    program.createSchedule(new JSONArray(response.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // The adapter only builds row views; they are added to a LinearLayout, so every
                // row is built at once and none is recycled.
                EpidosedListViewAdapter adapter = new EpidosedListViewAdapter(ProgramActivity.this, R.layout.episode_list_item, program.schedule);
                // Old rows are removed so that a schedule reload after the player replaces them.
                episodesList.removeAllViews();
                for (int i = 0; i < adapter.getCount(); i++) {
                    final Program.Episode episode = program.schedule.get(i);
                    View item = adapter.getView(i, null, episodesList);
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // real_timestamp overrides the planned timestamp when it is non-zero;
                            // both are compared in seconds.
                            int start = episode.real_timestamp != 0 ? episode.real_timestamp : episode.timestamp;
                            // An airing that starts after now does nothing: with now at 1000 s, a
                            // start of 1200 is ignored and a start of 900 goes on.
                            if (start > Calendar.getInstance().getTimeInMillis() / 1000) return;
                            // Programmes rated 18 and up go through the PIN panel first.
                            if (program.age < 18) play(episode);
                            else showParentalDialog(episode);
                        }
                    });
                    episodesList.addView(item);
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object error) {
            }
        });
    }

    private void play(Program.Episode episode) {
        // Start and length follow the same rule, the real value when non-zero and the planned one
        // otherwise, with "program" passed as the last argument.
        Garbage.startChannel(this, episode.channel,
                episode.real_timestamp != 0 ? episode.real_timestamp : episode.timestamp,
                episode.real_duration != 0 ? episode.real_duration : episode.duration, "program");
    }

    @OnClick(R.id.addToFav)
    public void addToFav() {
        // The result of isInFav decides the direction: empty means add, and anything else is
        // passed to removeFromFavorites.
        String fav = User.isInFav(program);
        if (fav.equals("")) {
            try {
                User.addProgramToFavorites(program.id, this);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // The star is set right after the call returns, not from a server callback.
            addToFavImg.setImageDrawable(getResources().getDrawable(R.drawable.star_2));
        } else {
            User.removeFromFavorites(fav, this);
            addToFavImg.setImageDrawable(getResources().getDrawable(R.drawable.star_2_not_fav));
        }
        // Set on both add and remove so that the caller reloads whichever way the favourite
        // changed.
        setResult(111);
    }

    /**
     * Slides the PIN panel up; once 4 digits are typed, the right PIN plays the episode and a wrong
     * one closes the panel.
     */
    @Override
    public void showParentalDialog(final Program.Episode episode) {
        // Slides from the parked offset to 0, where the panel rests over the page.
        parentPinLayout.animate().translationY(0);
        // An empty click listener makes the panel take taps so that they do not reach the views
        // below it.
        parentPinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // This listener replaces the one from any earlier call, so only the latest episode can
        // play.
        code.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Fires on the first key event after the field reaches 4 characters; hideParental
                // empties the field, so the key-up that follows does not check again.
                if (code.length() == 4) {
                    boolean right = User.parent_control_pin.equals(code.getText().toString());
                    if (!right)
                        Toast.makeText(ProgramActivity.this, getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
                    // The panel closes and the field clears either way, so after a wrong PIN the
                    // user has to tap the airing again.
                    hideParental();
                    if (right) play(episode);
                    return true;
                }
                return false;
            }
        });
        // Focus and the keyboard come up so that digits can be typed at once.
        code.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(code, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Called from the cancel button and after every four-digit entry.
     */
    @OnClick(R.id.cancelDialog)
    public void hideParental() {
        Point p = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(p);
        // Moves the panel down by the plain screen height, without the bar heights added at start.
        parentPinLayout.animate().translationY(p.y);
        // Clearing the field resets the PIN check for the next time the panel opens.
        code.setText("");
        code.clearFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(code.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes the screen; any result set earlier is kept.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
