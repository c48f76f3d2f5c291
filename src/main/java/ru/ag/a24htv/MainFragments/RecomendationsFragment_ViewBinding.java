/*
 * Binds the fragment's listView field to the view with id scrollView in the fragment's root and
 * nulls it on unbind. A missing id, a view there that is not a ListView, or a second unbind each
 * throws.
 */
package ru.ag.a24htv.MainFragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class RecomendationsFragment_ViewBinding implements Unbinder {
  private RecomendationsFragment target;

  public RecomendationsFragment_ViewBinding(RecomendationsFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    RecomendationsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
