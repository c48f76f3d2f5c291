/*
 * Binds the channel screen's layout to fields on ChannelActivity after the player superclass has
 * bound its own views. Every view here is required: each id is looked up under the root view and
 * cast to the field's type. A missing or wrongly typed view stops construction with an exception.
 * There are no click handlers, so unbind only nulls the fields and then hands off to the
 * superclass. The binding can be cleared once, and the target reference records whether it still
 * holds views.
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
 * Extends the player activity's binding, so one instance covers both the inherited player views
 * and the channel views below.
 */
public class ChannelActivity_ViewBinding extends LivePlayer24htvActivity_ViewBinding {
  /**
   * Non-null from construction until unbind; unbind uses it to reject a second call.
   */
  private ChannelActivity target;

  public ChannelActivity_ViewBinding(ChannelActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source may be any view that contains all these ids; the one-argument constructor passes the
   * window's decor view.
   */
  public ChannelActivity_ViewBinding(ChannelActivity target, View source) {
    // super runs first, so a missing player view fails there before any channel lookup is tried.
    super(target, source);

    this.target = target;

    target.epgContainer = Utils.findRequiredViewAsType(source, R.id.epgContainer, "field 'epgContainer'", LinearLayout.class);
    target.scheduleDays = Utils.findRequiredViewAsType(source, R.id.scheduleDays, "field 'scheduleDays'", RecyclerView.class);
    target.fragment_container = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragment_container'", RelativeLayout.class);
    target.osd = Utils.findRequiredViewAsType(source, R.id.osd, "field 'osd'", RelativeLayout.class);
    target.description_layout = Utils.findRequiredViewAsType(source, R.id.description_layout, "field 'description_layout'", RelativeLayout.class);
    target.switchFullscreen = Utils.findRequiredViewAsType(source, R.id.switchFullscreen, "field 'switchFullscreen'", ImageView.class);
    // Bound with findRequiredView and no type, so old_thumb stays a plain View and any view class
    // matches the id.
    target.old_thumb = Utils.findRequiredView(source, R.id.old_thumb, "field 'old_thumb'");
    target.current_program_container = Utils.findRequiredViewAsType(source, R.id.current_program_container, "field 'current_program_container'", ScrollView.class);
    // The field name differs from the id: title is found under R.id.progtitle.
    target.title = Utils.findRequiredViewAsType(source, R.id.progtitle, "field 'title'", TextView.class);
    target.kinopoiskLayout = Utils.findRequiredViewAsType(source, R.id.kinopoiskLayout, "field 'kinopoiskLayout'", LinearLayout.class);
    target.kinopoiskRating = Utils.findRequiredViewAsType(source, R.id.kinopoiskRating, "field 'kinopoiskRating'", TextView.class);
    target.imdbLayout = Utils.findRequiredViewAsType(source, R.id.imdbLayout, "field 'imdbLayout'", LinearLayout.class);
    target.imdbRating = Utils.findRequiredViewAsType(source, R.id.imdbRating, "field 'imdbRating'", TextView.class);
    target.ratingLayout = Utils.findRequiredViewAsType(source, R.id.ratingLayout, "field 'ratingLayout'", LinearLayout.class);
    target.genres = Utils.findRequiredViewAsType(source, R.id.genres, "field 'genres'", TextView.class);
    target.countryYear = Utils.findRequiredViewAsType(source, R.id.countryYear, "field 'countryYear'", TextView.class);
    // Likewise, ageRating is found under the ageRatingTitle id, not an id named after the field.
    target.ageRating = Utils.findRequiredViewAsType(source, R.id.ageRatingTitle, "field 'ageRating'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
  }

  @Override
  public void unbind() {
    ChannelActivity target = this.target;
    // The first unbind sets this.target to null, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to the views so the activity no longer keeps them alive.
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

    // The superclass clears the player views after this class's fields, the reverse of the order
    // used in the constructor.
    super.unbind();
  }
}
