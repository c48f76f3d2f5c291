/*
 * Binds the views of the program screen into a ProgramActivity and wires two click handlers, on
 * top of the views bound by Basic24htvActivity_ViewBinding. The constructor looks up each view by
 * id under the source view, casts it to the field's type and stores it in the activity. It keeps
 * the two clicked views so unbind can detach their listeners. unbind reverses this: it clears the
 * activity's fields, removes both listeners and then lets the parent binding clean up, and it may
 * run only once per binding.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.slider.library.SliderLayout;

public class ProgramActivity_ViewBinding extends Basic24htvActivity_ViewBinding {
  /**
   * Activity that receives the views; unbind sets it to null, which marks this binding as spent.
   */
  private ProgramActivity target;

  /**
   * Kept only so unbind can remove the click listener set on it.
   */
  private View addToFavClickTarget;

  private View cancelDialogView;

  @UiThread
  public ProgramActivity_ViewBinding(ProgramActivity target) {
    // Uses the window's decor view as the search root, so every id is looked up across the whole
    // activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProgramActivity_ViewBinding(final ProgramActivity target, View source) {
    // The parent binding runs first, so base-class views are bound before this activity's own.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws an IllegalStateException naming the quoted field if the id is
    // absent, and a cast error if the view has another type.
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", ImageView.class);
    View view;
    // One lookup serves both the addToFav field and its click handler; the view is cast for the
    // field, but the uncast reference is kept for the listener.
    view = Utils.findRequiredView(source, R.id.addToFav, "field 'addToFav' and method 'addToFav'");
    target.addToFav = Utils.castView(view, R.id.addToFav, "field 'addToFav'", LinearLayout.class);
    addToFavClickTarget = view;
    // The debouncing listener drops extra clicks that arrive before the next frame, so a double
    // tap calls addToFav once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addToFav();
      }
    });
    target.addToFavImg = Utils.findRequiredViewAsType(source, R.id.addToFavImg, "field 'addToFavImg'", ImageView.class);
    target.addToFavText = Utils.findRequiredViewAsType(source, R.id.addToFavText, "field 'addToFavText'", TextView.class);
    target.mSlideShow = Utils.findRequiredViewAsType(source, R.id.slideshow, "field 'mSlideShow'", SliderLayout.class);
    target.pageScroll = Utils.findRequiredViewAsType(source, R.id.pageScroll, "field 'pageScroll'", ScrollView.class);
    target.fragment_container = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragment_container'", RelativeLayout.class);
    target.card_container = Utils.findRequiredViewAsType(source, R.id.card_container, "field 'card_container'", RelativeLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.progtitle, "field 'title'", TextView.class);
    target.kinopoiskLayout = Utils.findRequiredViewAsType(source, R.id.kinopoiskLayout, "field 'kinopoiskLayout'", LinearLayout.class);
    target.kinopoiskRating = Utils.findRequiredViewAsType(source, R.id.kinopoiskRating, "field 'kinopoiskRating'", TextView.class);
    target.imdbLayout = Utils.findRequiredViewAsType(source, R.id.imdbLayout, "field 'imdbLayout'", LinearLayout.class);
    target.imdbRating = Utils.findRequiredViewAsType(source, R.id.imdbRating, "field 'imdbRating'", TextView.class);
    target.ratingLayout = Utils.findRequiredViewAsType(source, R.id.ratingLayout, "field 'ratingLayout'", LinearLayout.class);
    target.genres = Utils.findRequiredViewAsType(source, R.id.genres, "field 'genres'", TextView.class);
    target.countryYear = Utils.findRequiredViewAsType(source, R.id.countryYear, "field 'countryYear'", TextView.class);
    // The id and field names differ here: the lookup goes by ageRatingTitle, while the field is
    // ageRating.
    target.ageRating = Utils.findRequiredViewAsType(source, R.id.ageRatingTitle, "field 'ageRating'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.episodesList = Utils.findRequiredViewAsType(source, R.id.episodesList, "field 'episodesList'", LinearLayout.class);
    target.parentPinLayout = Utils.findRequiredViewAsType(source, R.id.parentPinLayout, "field 'parentPinLayout'", LinearLayout.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
    // cancelDialog has no field and is bound only for its hideParental click handler.
    view = Utils.findRequiredView(source, R.id.cancelDialog, "method 'hideParental'");
    cancelDialogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideParental();
      }
    });
  }

  @Override
  public void unbind() {
    ProgramActivity target = this.target;
    // A second unbind fails here instead of clearing the activity's fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTextView = null;
    target.mSearchWidget = null;
    target.addToFav = null;
    target.addToFavImg = null;
    target.addToFavText = null;
    target.mSlideShow = null;
    target.pageScroll = null;
    target.fragment_container = null;
    target.card_container = null;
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
    target.episodesList = null;
    target.parentPinLayout = null;
    target.code = null;

    // Removing the listeners drops the anonymous classes' reference to the activity, so these
    // views no longer keep it reachable.
    addToFavClickTarget.setOnClickListener(null);
    addToFavClickTarget = null;
    cancelDialogView.setOnClickListener(null);
    cancelDialogView = null;

    // The parent's cleanup runs last, after this class's fields and listeners are cleared.
    super.unbind();
  }
}
