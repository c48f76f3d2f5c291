/*
 * Looks up the videos grid and pull-to-refresh layout by id in the inflated view and assigns them
 * to the fragment's fields. Construction fails if either view is missing or of another type.
 * unbind nulls both fields and forgets the fragment, so a second unbind throws
 * IllegalStateException.
 */
package ru.ag.a24htv.MainFragments;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.ExpandableHeightGridView;
import ru.ag.a24htv.R;

public class VODSFilmsListFragment_ViewBinding implements Unbinder {
  private VODSFilmsListFragment target;

  public VODSFilmsListFragment_ViewBinding(VODSFilmsListFragment target, View source) {
    this.target = target;

    target.videosList = Utils.findRequiredViewAsType(source, R.id.videosList, "field 'videosList'", ExpandableHeightGridView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pullToRefresh, "field 'pullToRefresh'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    VODSFilmsListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videosList = null;
    target.pullToRefresh = null;
  }
}
