/*
 * Binds the language row holder's single title field to the TextView with that id, and nulls it on
 * unbind. A second unbind call throws IllegalStateException.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class LanguagesAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  private LanguagesAdapter.CustomViewHolder target;

  public LanguagesAdapter$CustomViewHolder_ViewBinding(LanguagesAdapter.CustomViewHolder target,
      View source) {
    this.target = target;

    // Fails at once if the row has no view with this id or the view is not a TextView.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    LanguagesAdapter.CustomViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
