/*
 * Copies the fragment's list view and pull-to-refresh layout from the inflated view into its
 * fields, failing if either id is missing or has another type; unbind nulls both fields.
 */
package ru.ag.a24htv.MainFragments;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class VideosFragment_ViewBinding implements Unbinder {
  private VideosFragment target;

  public VideosFragment_ViewBinding(VideosFragment target, View source) {
    this.target = target;

    target.showsList = Utils.findRequiredViewAsType(source, R.id.videosList, "field 'showsList'", ListView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pullToRefresh, "field 'pullToRefresh'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    VideosFragment target = this.target;
    // Unbinding twice throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.showsList = null;
    target.pullToRefresh = null;
  }
}
