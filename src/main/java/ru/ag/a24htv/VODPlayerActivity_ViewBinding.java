/*
 * Connects VODPlayerActivity's view fields and two click handlers to the views under a given root,
 * and undoes that in unbind. The constructor looks up each id under source, checks and casts it to
 * the field's type, and assigns it straight into the activity's fields, so those fields must be
 * accessible from this package. The play/pause and picture-in-picture views get debouncing
 * listeners that call playPause and switchToPiP on the activity. unbind may run only once after
 * construction; it nulls every bound field and removes both listeners.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.mediarouter.app.MediaRouteButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.StyledPlayerView;

public class VODPlayerActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private VODPlayerActivity target;

  /**
   * Views that carry listeners, kept so that unbind can remove those listeners.
   */
  private View plyaPauseView;
  private View toPiPView;

  /**
   * Uses the window's decor view as the root, so the activity's content must already be set. Any
   * missing required view makes construction fail.
   */
  public VODPlayerActivity_ViewBinding(VODPlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VODPlayerActivity_ViewBinding(final VODPlayerActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType fails with an error naming the field when the id is absent under
    // source or its view is not of the given class.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.customToolbar = Utils.findRequiredViewAsType(source, R.id.custom_toolbar, "field 'customToolbar'", RelativeLayout.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", ImageView.class);
    target.ageRating = Utils.findRequiredViewAsType(source, R.id.ageRating, "field 'ageRating'", TextView.class);
    target.fragment_container = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragment_container'", RelativeLayout.class);
    target.surfaceContainer = Utils.findRequiredViewAsType(source, R.id.surfaceContainer, "field 'surfaceContainer'", FrameLayout.class);
    target.osd = Utils.findRequiredViewAsType(source, R.id.osd, "field 'osd'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", RelativeLayout.class);
    target.descriptionLayout = Utils.findRequiredViewAsType(source, R.id.description_layout, "field 'descriptionLayout'", RelativeLayout.class);
    target.current_frame = Utils.findRequiredViewAsType(source, R.id.current_frame, "field 'current_frame'", ImageView.class);
    target.startTimeView = Utils.findRequiredViewAsType(source, R.id.startTime, "field 'startTimeView'", TextView.class);
    target.endTimeView = Utils.findRequiredViewAsType(source, R.id.endTime, "field 'endTimeView'", TextView.class);
    // thumb is assigned as a plain View, so no type cast is checked for it.
    target.thumb = Utils.findRequiredView(source, R.id.thumb, "field 'thumb'");
    // plya_pause is looked up once and serves both as the field and as the click source, which is
    // why the description names both the field and playPause.
    view = Utils.findRequiredView(source, R.id.plya_pause, "field 'plya_pause' and method 'playPause'");
    target.plya_pause = Utils.castView(view, R.id.plya_pause, "field 'plya_pause'", ImageView.class);
    plyaPauseView = view;
    // The anonymous listener captures target, so a burst of taps handled together triggers
    // playPause once through the debouncing base class.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playPause();
      }
    });
    target.videoPlayerView = Utils.findRequiredViewAsType(source, R.id.videoPlayer, "field 'videoPlayerView'", StyledPlayerView.class);
    target.current_program_image = Utils.findRequiredViewAsType(source, R.id.current_program_image, "field 'current_program_image'", ImageView.class);
    target.mediaRouteButton = Utils.findRequiredViewAsType(source, R.id.media_route_button, "field 'mediaRouteButton'", MediaRouteButton.class);
    target.progressBar2 = Utils.findRequiredViewAsType(source, R.id.progressBar2, "field 'progressBar2'", ProgressBar.class);
    target.catchLeft = Utils.findRequiredViewAsType(source, R.id.catchLeft, "field 'catchLeft'", RelativeLayout.class);
    target.catchLeftArrow = Utils.findRequiredViewAsType(source, R.id.catchLeftArrow, "field 'catchLeftArrow'", ImageView.class);
    target.catchLeftText = Utils.findRequiredViewAsType(source, R.id.catchLeftText, "field 'catchLeftText'", TextView.class);
    target.catchCenter = Utils.findRequiredViewAsType(source, R.id.catchCenter, "field 'catchCenter'", RelativeLayout.class);
    target.catchRight = Utils.findRequiredViewAsType(source, R.id.catchRight, "field 'catchRight'", RelativeLayout.class);
    target.catchRightArrow = Utils.findRequiredViewAsType(source, R.id.catchRightArrow, "field 'catchRightArrow'", ImageView.class);
    target.catchRightText = Utils.findRequiredViewAsType(source, R.id.catchRightText, "field 'catchRightText'", TextView.class);
    target.playerScale = Utils.findRequiredViewAsType(source, R.id.playerScale, "field 'playerScale'", ImageView.class);
    // toPiP has no field; the view is needed only for its click listener, so it is kept just in
    // toPiPView.
    view = Utils.findRequiredView(source, R.id.toPiP, "method 'switchToPiP'");
    toPiPView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchToPiP();
      }
    });
  }

  @Override
  public void unbind() {
    VODPlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.customToolbar = null;
    target.mTitleTextView = null;
    target.mSearchWidget = null;
    target.ageRating = null;
    target.fragment_container = null;
    target.surfaceContainer = null;
    target.osd = null;
    target.progressBar = null;
    target.descriptionLayout = null;
    target.current_frame = null;
    target.startTimeView = null;
    target.endTimeView = null;
    target.thumb = null;
    target.plya_pause = null;
    target.videoPlayerView = null;
    target.current_program_image = null;
    target.mediaRouteButton = null;
    target.progressBar2 = null;
    target.catchLeft = null;
    target.catchLeftArrow = null;
    target.catchLeftText = null;
    target.catchCenter = null;
    target.catchRight = null;
    target.catchRightArrow = null;
    target.catchRightText = null;
    target.playerScale = null;

    // The listeners capture target, so removing them stops these views from holding the activity
    // after unbind.
    plyaPauseView.setOnClickListener(null);
    plyaPauseView = null;
    toPiPView.setOnClickListener(null);
    toPiPView = null;
  }
}
