/*
 * Binds the ShowsFragment grid and pull-to-refresh layout from the inflated view by id, and clears
 * them again on unbind. The constructor fails if either view is absent or of another type. unbind
 * forgets the fragment, so a second call throws IllegalStateException.
 */
package ru.ag.a24htv.MainFragments;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.ExpandableHeightGridView;
import ru.ag.a24htv.R;

public class ShowsFragment_ViewBinding implements Unbinder {
  private ShowsFragment target;

  public ShowsFragment_ViewBinding(ShowsFragment target, View source) {
    this.target = target;

    target.showsList = Utils.findRequiredViewAsType(source, R.id.showsList, "field 'showsList'", ExpandableHeightGridView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pullToRefresh, "field 'pullToRefresh'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ShowsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.showsList = null;
    target.pullToRefresh = null;
  }
}
