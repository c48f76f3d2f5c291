/*
 * Looks up the container, cover and title views in a program card and stores them on
 * ProgramAdapter.CustomViewHolder; unbind nulls the three fields and refuses a second call.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;

import ru.ag.a24htv.R;

public class ProgramAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  private ProgramAdapter.CustomViewHolder target;

  public ProgramAdapter$CustomViewHolder_ViewBinding(ProgramAdapter.CustomViewHolder target,
      View source) {
    this.target = target;

    // Both layouts that ProgramAdapter inflates must provide container as a LinearLayout, plus
    // image and name, or this lookup throws when the holder is created.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.image, "field 'cover'", SelectableRoundedImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.name, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    ProgramAdapter.CustomViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.cover = null;
    target.title = null;
  }
}
