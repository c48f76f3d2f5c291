/*
 * Every lookup runs against source, which is the window's decor view unless the caller passes
 * another root. Each lookup throws if its id is missing or holds a view of another class. There
 * are no click bindings here, so unbind only nulls the 18 fields, after clearing target so that a
 * repeat call throws. Unlike LivePlayer24htvActivity_ViewBinding, it binds no player view, media
 * route buttons or PiP button, and its toolbar is the AppCompat one.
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

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the player library screen's schedule list, OSD and toolbar views into
 * LivePlayer24htvValvoroActivity; ChannelValvoroActivity_ViewBinding binds its own views on top.
 */
public class LivePlayer24htvValvoroActivity_ViewBinding implements Unbinder {
  /**
   * Cleared at the start of unbind; a null here means the bindings were already released.
   */
  private LivePlayer24htvValvoroActivity target;

  @UiThread
  public LivePlayer24htvValvoroActivity_ViewBinding(LivePlayer24htvValvoroActivity target) {
    // The content view must already be set, or the lookups below find nothing in the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LivePlayer24htvValvoroActivity_ViewBinding(LivePlayer24htvValvoroActivity target, View source) {
    this.target = target;

    target.favFullscreen = Utils.findRequiredViewAsType(source, R.id.fav_fullscreen, "field 'favFullscreen'", ImageView.class);
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", ImageView.class);
    target.fullscreenClose = Utils.findRequiredViewAsType(source, R.id.fullscreen_close, "field 'fullscreenClose'", ImageView.class);
    target.current_frame = Utils.findRequiredViewAsType(source, R.id.current_frame, "field 'current_frame'", ImageView.class);
    target.episodes_array = Utils.findRequiredViewAsType(source, R.id.episodes_array, "field 'episodes_array'", LinearLayout.class);
    target.epgLayout = Utils.findRequiredViewAsType(source, R.id.epgLayout, "field 'epgLayout'", ListView.class);
    target.playpause = Utils.findRequiredViewAsType(source, R.id.playpause, "field 'playpause'", ImageView.class);
    target.startTimeView = Utils.findRequiredViewAsType(source, R.id.startTime, "field 'startTimeView'", TextView.class);
    target.endTimeView = Utils.findRequiredViewAsType(source, R.id.endTime, "field 'endTimeView'", TextView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.titleFullscreen = Utils.findRequiredViewAsType(source, R.id.titleFullscreen, "field 'titleFullscreen'", TextView.class);
    target.current_time = Utils.findRequiredViewAsType(source, R.id.current_time, "field 'current_time'", TextView.class);
    // Typed as MyHorizontalScrollView, so the layout must declare that class for this id.
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", MyHorizontalScrollView.class);
    target.customToolbar = Utils.findRequiredViewAsType(source, R.id.custom_toolbar, "field 'customToolbar'", RelativeLayout.class);
    target.fullscreenToolbar = Utils.findRequiredViewAsType(source, R.id.fullscreen_toolbar, "field 'fullscreenToolbar'", RelativeLayout.class);
    // The progressBar field maps to the id progressBar2.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar2, "field 'progressBar'", ProgressBar.class);
    target.surfaceContainer = Utils.findRequiredViewAsType(source, R.id.surfaceContainer, "field 'surfaceContainer'", FrameLayout.class);
    // The AppCompat Toolbar, so this screen's layout must use androidx.appcompat.widget.Toolbar
    // under the toolbar id.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    LivePlayer24htvValvoroActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the check above catches any repeat call.
    this.target = null;

    target.favFullscreen = null;
    target.mSearchWidget = null;
    target.fullscreenClose = null;
    target.current_frame = null;
    target.episodes_array = null;
    target.epgLayout = null;
    target.playpause = null;
    target.startTimeView = null;
    target.endTimeView = null;
    target.mTitleTextView = null;
    target.titleFullscreen = null;
    target.current_time = null;
    target.progressContainer = null;
    target.customToolbar = null;
    target.fullscreenToolbar = null;
    target.progressBar = null;
    target.surfaceContainer = null;
    target.toolbar = null;
  }
}
