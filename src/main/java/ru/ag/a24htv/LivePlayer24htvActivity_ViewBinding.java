/*
 * The one-argument constructor searches the activity window's decor view, so the content view must
 * be set first; the two-argument form takes any root that holds these ids. Each field lookup
 * throws an exception naming the field when its id is missing or holds a view of the wrong class,
 * so the layout must contain every one of them. unbind clears the same set of fields, removes the
 * PiP click listener and can run only once.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.UiThread;
import androidx.mediarouter.app.MediaRouteButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.StyledPlayerView;

/**
 * Binds the ExoPlayer screen's player, schedule list and OSD views into LivePlayer24htvActivity,
 * and its picture-in-picture button to switchToPiP(); subclasses bind their own views on top.
 */
public class LivePlayer24htvActivity_ViewBinding implements Unbinder {
  /**
   * Kept so that unbind can reach the target's fields; unbind sets it to null, which marks the
   * binding as used up.
   */
  private LivePlayer24htvActivity target;

  /**
   * Kept only so that unbind can remove the listener set on the PiP button.
   */
  private View toPiPView;

  @UiThread
  public LivePlayer24htvActivity_ViewBinding(LivePlayer24htvActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Touches views, so it must be called on the main thread.
   */
  @UiThread
  public LivePlayer24htvActivity_ViewBinding(final LivePlayer24htvActivity target, View source) {
    this.target = target;

    // Holds the PiP button, which gets a click listener but no field in the target.
    View view;
    target.epgLayout = Utils.findRequiredViewAsType(source, R.id.epgLayout, "field 'epgLayout'", ListView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mediaRouteButton = Utils.findRequiredViewAsType(source, R.id.media_route_button, "field 'mediaRouteButton'", MediaRouteButton.class);
    target.mediaRouteButtonFullscreen = Utils.findRequiredViewAsType(source, R.id.media_route_button_fullscreen, "field 'mediaRouteButtonFullscreen'", MediaRouteButton.class);
    target.soundSettings = Utils.findRequiredViewAsType(source, R.id.soundSettings, "field 'soundSettings'", LinearLayout.class);
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", ImageView.class);
    target.current_frame = Utils.findRequiredViewAsType(source, R.id.current_frame, "field 'current_frame'", ImageView.class);
    target.playpause = Utils.findRequiredViewAsType(source, R.id.playpause, "field 'playpause'", ImageView.class);
    target.endTimeView = Utils.findRequiredViewAsType(source, R.id.endTime, "field 'endTimeView'", TextView.class);
    target.startTimeView = Utils.findRequiredViewAsType(source, R.id.startTime, "field 'startTimeView'", TextView.class);
    target.current_time = Utils.findRequiredViewAsType(source, R.id.current_time, "field 'current_time'", TextView.class);
    target.episodes_array = Utils.findRequiredViewAsType(source, R.id.episodes_array, "field 'episodes_array'", LinearLayout.class);
    // Typed as the app's own MyHorizontalScrollView, so a plain HorizontalScrollView under this id
    // would fail the type check.
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", MyHorizontalScrollView.class);
    target.current_program_image = Utils.findRequiredViewAsType(source, R.id.current_program_image, "field 'current_program_image'", ImageView.class);
    target.catchCenter = Utils.findRequiredViewAsType(source, R.id.catchCenter, "field 'catchCenter'", RelativeLayout.class);
    target.catchRight = Utils.findRequiredViewAsType(source, R.id.catchRight, "field 'catchRight'", RelativeLayout.class);
    target.catchLeft = Utils.findRequiredViewAsType(source, R.id.catchLeft, "field 'catchLeft'", RelativeLayout.class);
    target.catchLeftText = Utils.findRequiredViewAsType(source, R.id.catchLeftText, "field 'catchLeftText'", TextView.class);
    target.catchRightText = Utils.findRequiredViewAsType(source, R.id.catchRightText, "field 'catchRightText'", TextView.class);
    target.catchLeftArrow = Utils.findRequiredViewAsType(source, R.id.catchLeftArrow, "field 'catchLeftArrow'", ImageView.class);
    target.catchRightArrow = Utils.findRequiredViewAsType(source, R.id.catchRightArrow, "field 'catchRightArrow'", ImageView.class);
    target.livePlayerView = Utils.findRequiredViewAsType(source, R.id.livePlayer, "field 'livePlayerView'", StyledPlayerView.class);
    target.surfaceContainer = Utils.findRequiredViewAsType(source, R.id.surfaceContainer, "field 'surfaceContainer'", FrameLayout.class);
    target.playerScale = Utils.findRequiredViewAsType(source, R.id.playerScale, "field 'playerScale'", ImageView.class);
    target.favFullscreen = Utils.findRequiredViewAsType(source, R.id.fav_fullscreen, "field 'favFullscreen'", ImageView.class);
    target.fullscreenClose = Utils.findRequiredViewAsType(source, R.id.fullscreen_close, "field 'fullscreenClose'", ImageView.class);
    target.titleFullscreen = Utils.findRequiredViewAsType(source, R.id.titleFullscreen, "field 'titleFullscreen'", TextView.class);
    target.fullscreenToolbar = Utils.findRequiredViewAsType(source, R.id.fullscreen_toolbar, "field 'fullscreenToolbar'", RelativeLayout.class);
    target.customToolbar = Utils.findRequiredViewAsType(source, R.id.custom_toolbar, "field 'customToolbar'", RelativeLayout.class);
    // This is android.widget.Toolbar, not the AppCompat Toolbar bound on the other screens, so the
    // toolbar view in this layout must be of the platform class.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The progressBar field is bound to the id progressBar2.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar2, "field 'progressBar'", ProgressBar.class);
    // The description string names the handler, so a missing toPiP id reports which binding
    // failed.
    view = Utils.findRequiredView(source, R.id.toPiP, "method 'switchToPiP'");
    toPiPView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has moved past the
    // current one, so a double tap calls switchToPiP only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchToPiP();
      }
    });
  }

  @Override
  public void unbind() {
    LivePlayer24htvActivity target = this.target;
    // Stops a second unbind; the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.epgLayout = null;
    target.mTitleTextView = null;
    target.mediaRouteButton = null;
    target.mediaRouteButtonFullscreen = null;
    target.soundSettings = null;
    target.mSearchWidget = null;
    target.current_frame = null;
    target.playpause = null;
    target.endTimeView = null;
    target.startTimeView = null;
    target.current_time = null;
    target.episodes_array = null;
    target.progressContainer = null;
    target.current_program_image = null;
    target.catchCenter = null;
    target.catchRight = null;
    target.catchLeft = null;
    target.catchLeftText = null;
    target.catchRightText = null;
    target.catchLeftArrow = null;
    target.catchRightArrow = null;
    target.livePlayerView = null;
    target.surfaceContainer = null;
    target.playerScale = null;
    target.favFullscreen = null;
    target.fullscreenClose = null;
    target.titleFullscreen = null;
    target.fullscreenToolbar = null;
    target.customToolbar = null;
    target.toolbar = null;
    target.progressBar = null;

    // Removing the listener drops its hold on the activity, which the anonymous class captured as
    // target.
    toPiPView.setOnClickListener(null);
    toPiPView = null;
  }
}
