/*
 * Wires VODActivity's fields to the views of its layout and routes two clicks to its methods. The
 * constructor looks up every view in the given root, failing at once if a required id is absent.
 * It attaches click listeners to the watch and favourite views. unbind clears the fields, detaches
 * the listeners, then lets the base binding release its own views.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VODActivity_ViewBinding extends Basic24htvActivity_ViewBinding {
  private VODActivity target;

  /**
   * Kept so unbind can still remove the listener after the activity's own field has been cleared.
   */
  private View viewWatch;

  /**
   * Kept for the same reason for the favourite view.
   */
  private View viewAddToFav;

  public VODActivity_ViewBinding(VODActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VODActivity_ViewBinding(final VODActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.progtitle, "field 'title'", TextView.class);
    target.kinopoiskLayout = Utils.findRequiredViewAsType(source, R.id.kinopoiskLayout, "field 'kinopoiskLayout'", LinearLayout.class);
    target.kinopoiskRating = Utils.findRequiredViewAsType(source, R.id.kinopoiskRating, "field 'kinopoiskRating'", TextView.class);
    target.imdbLayout = Utils.findRequiredViewAsType(source, R.id.imdbLayout, "field 'imdbLayout'", LinearLayout.class);
    target.imdbRating = Utils.findRequiredViewAsType(source, R.id.imdbRating, "field 'imdbRating'", TextView.class);
    target.genres = Utils.findRequiredViewAsType(source, R.id.genres, "field 'genres'", TextView.class);
    target.countryYear = Utils.findRequiredViewAsType(source, R.id.countryYear, "field 'countryYear'", TextView.class);
    target.ageRating = Utils.findRequiredViewAsType(source, R.id.ageRatingTitle, "field 'ageRating'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    // One lookup serves both the play field and the click handler; castView checks that the view
    // is an ImageView.
    view = Utils.findRequiredView(source, R.id.watch, "field 'play' and method 'play'");
    target.play = Utils.castView(view, R.id.watch, "field 'play'", ImageView.class);
    viewWatch = view;
    // DebouncingOnClickListener filters rapid repeated taps, so a double tap does not start play
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.play();
      }
    });
    view = Utils.findRequiredView(source, R.id.addToFav, "field 'addToFav' and method 'addToFav'");
    target.addToFav = Utils.castView(view, R.id.addToFav, "field 'addToFav'", LinearLayout.class);
    viewAddToFav = view;
    // The same debouncing guards the favourite toggle, so a quick double tap does not add and then
    // remove the favourite.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addToFav();
      }
    });
    // These views have no handlers and are bound after the clickable ones; the order does not
    // matter, since each lookup is independent.
    target.addToFavImg = Utils.findRequiredViewAsType(source, R.id.addToFavImg, "field 'addToFavImg'", ImageView.class);
    target.seasonsList = Utils.findRequiredViewAsType(source, R.id.seasonsList, "field 'seasonsList'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    VODActivity target = this.target;
    // A second unbind throws instead of clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTextView = null;
    target.cover = null;
    target.title = null;
    target.kinopoiskLayout = null;
    target.kinopoiskRating = null;
    target.imdbLayout = null;
    target.imdbRating = null;
    target.genres = null;
    target.countryYear = null;
    target.ageRating = null;
    target.description = null;
    target.play = null;
    target.addToFav = null;
    target.addToFavImg = null;
    target.seasonsList = null;

    // Detaching the listeners stops the views from keeping the activity reachable through the
    // anonymous classes that hold target.
    viewWatch.setOnClickListener(null);
    viewWatch = null;
    viewAddToFav.setOnClickListener(null);
    viewAddToFav = null;

    super.unbind();
  }
}
