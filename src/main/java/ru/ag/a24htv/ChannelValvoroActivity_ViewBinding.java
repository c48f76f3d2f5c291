/*
 * Assigns the channel screen's program-guide, player-overlay and program-detail views from a
 * source view hierarchy to the activity's fields, after the parent binding has made its own. On
 * unbind it nulls them and then lets the parent clear its own fields.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

/**
 * Binds the channel screen's views into ChannelValvoroActivity on top of the bindings the parent
 * class already makes.
 */
public class ChannelValvoroActivity_ViewBinding extends LivePlayer24htvValvoroActivity_ViewBinding {
  private ChannelValvoroActivity target;

  public ChannelValvoroActivity_ViewBinding(ChannelValvoroActivity target) {
    // Uses the window's decor view as the source, so every id below is searched across the whole
    // activity layout, and findRequiredView* fails on any id that is not found.
    this(target, target.getWindow().getDecorView());
  }

  public ChannelValvoroActivity_ViewBinding(ChannelValvoroActivity target, View source) {
    // The parent constructor runs first, so the inherited player fields are bound before this
    // class's fields.
    super(target, source);

    // Kept so unbind can reach the activity and can detect a second unbind call.
    this.target = target;

    target.epgContainer = Utils.findRequiredViewAsType(source, R.id.epgContainer, "field 'epgContainer'", LinearLayout.class);
    target.scheduleDays = Utils.findRequiredViewAsType(source, R.id.scheduleDays, "field 'scheduleDays'", RecyclerView.class);
    target.fragment_container = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragment_container'", RelativeLayout.class);
    target.osd = Utils.findRequiredViewAsType(source, R.id.osd, "field 'osd'", RelativeLayout.class);
    target.description_layout = Utils.findRequiredViewAsType(source, R.id.description_layout, "field 'description_layout'", RelativeLayout.class);
    target.switchFullscreen = Utils.findRequiredViewAsType(source, R.id.switchFullscreen, "field 'switchFullscreen'", ImageView.class);
    // Bound as a plain View with no cast, so the layout may use any view type for this id.
    target.old_thumb = Utils.findRequiredView(source, R.id.old_thumb, "field 'old_thumb'");
    target.current_program_container = Utils.findRequiredViewAsType(source, R.id.current_program_container, "field 'current_program_container'", ScrollView.class);
    // The field name differs from its layout id: title is looked up under progtitle, so renaming
    // either one means changing this line.
    target.title = Utils.findRequiredViewAsType(source, R.id.progtitle, "field 'title'", TextView.class);
    target.kinopoiskLayout = Utils.findRequiredViewAsType(source, R.id.kinopoiskLayout, "field 'kinopoiskLayout'", LinearLayout.class);
    target.kinopoiskRating = Utils.findRequiredViewAsType(source, R.id.kinopoiskRating, "field 'kinopoiskRating'", TextView.class);
    target.imdbLayout = Utils.findRequiredViewAsType(source, R.id.imdbLayout, "field 'imdbLayout'", LinearLayout.class);
    target.imdbRating = Utils.findRequiredViewAsType(source, R.id.imdbRating, "field 'imdbRating'", TextView.class);
    target.ratingLayout = Utils.findRequiredViewAsType(source, R.id.ratingLayout, "field 'ratingLayout'", LinearLayout.class);
    target.genres = Utils.findRequiredViewAsType(source, R.id.genres, "field 'genres'", TextView.class);
    target.countryYear = Utils.findRequiredViewAsType(source, R.id.countryYear, "field 'countryYear'", TextView.class);
    // Same mismatch as title: the ageRating field is read from the ageRatingTitle id.
    target.ageRating = Utils.findRequiredViewAsType(source, R.id.ageRatingTitle, "field 'ageRating'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
  }

  @Override
  public void unbind() {
    ChannelValvoroActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding stops referencing the activity even if a later step
    // fails.
    this.target = null;

    target.epgContainer = null;
    target.scheduleDays = null;
    target.fragment_container = null;
    target.osd = null;
    target.description_layout = null;
    target.switchFullscreen = null;
    target.old_thumb = null;
    target.current_program_container = null;
    target.title = null;
    target.kinopoiskLayout = null;
    target.kinopoiskRating = null;
    target.imdbLayout = null;
    target.imdbRating = null;
    target.ratingLayout = null;
    target.genres = null;
    target.countryYear = null;
    target.ageRating = null;
    target.description = null;

    // Runs last, after this class's fields are released, and hands the inherited fields to the
    // parent binding.
    super.unbind();
  }
}
