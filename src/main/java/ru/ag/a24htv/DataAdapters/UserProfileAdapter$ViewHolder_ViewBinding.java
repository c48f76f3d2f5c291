/*
 * Binds a profile row's name text and rounded image to UserProfileAdapter.ViewHolder's two fields
 * and clears them again. The constructor looks each view up by id and casts it; unbind nulls both
 * fields.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;

import ru.ag.a24htv.R;

public class UserProfileAdapter$ViewHolder_ViewBinding implements Unbinder {
  private UserProfileAdapter.ViewHolder target;

  public UserProfileAdapter$ViewHolder_ViewBinding(UserProfileAdapter.ViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", SelectableRoundedImageView.class);
  }

  @Override
  public void unbind() {
    UserProfileAdapter.ViewHolder target = this.target;
    // Once target is nulled, any further unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.image = null;
  }
}
