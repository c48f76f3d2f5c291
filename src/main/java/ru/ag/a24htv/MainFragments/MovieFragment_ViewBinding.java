/*
 * Finds a MovieFragment's filter list, pull-to-refresh layout and empty-state text by resource id
 * and assigns them to its fields. The lookup throws if a view is missing or has another type.
 * Unbind clears all three fields and works once: it nulls the target, so a second call throws
 * IllegalStateException.
 */
package ru.ag.a24htv.MainFragments;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class MovieFragment_ViewBinding implements Unbinder {
  private MovieFragment target;

  public MovieFragment_ViewBinding(MovieFragment target, View source) {
    this.target = target;

    target.filtersList = Utils.findRequiredViewAsType(source, R.id.filtersList, "field 'filtersList'", ListView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pullToRefresh, "field 'pullToRefresh'", RelativeLayout.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'emptyText'", TextView.class);
  }

  @Override
  public void unbind() {
    MovieFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filtersList = null;
    target.pullToRefresh = null;
    target.emptyText = null;
  }
}
