/*
 * Wires a history row holder's three view fields to views found in an inflated row, and clears
 * them again. The constructor does every lookup at once. After unbind has run, the binding no
 * longer refers to the holder, and a second call throws.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class HistoryAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  private HistoryAdapter.CustomViewHolder target;

  public HistoryAdapter$CustomViewHolder_ViewBinding(HistoryAdapter.CustomViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so a row layout
    // lacking container, cover or name fails here rather than on first use.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    HistoryAdapter.CustomViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.cover = null;
    target.name = null;
  }
}
