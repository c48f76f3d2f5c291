/*
 * Connects a CollectionAdapter.CustomViewHolder to its item view. The constructor finds the
 * container and cover views by id and type. unbind clears both fields and throws if it is called a
 * second time.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class CollectionAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  private CollectionAdapter.CustomViewHolder target;

  public CollectionAdapter$CustomViewHolder_ViewBinding(CollectionAdapter.CustomViewHolder target,
      View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
  }

  @Override
  public void unbind() {
    CollectionAdapter.CustomViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.cover = null;
  }
}
