/*
 * Looks up the container layout, name text and rounded image in a program list row and stores them
 * on ProgramListViewAdapter.ViewHolder; unbind nulls all three.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;

import ru.ag.a24htv.R;

public class ProgramListViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProgramListViewAdapter.ViewHolder target;

  public ProgramListViewAdapter$ViewHolder_ViewBinding(ProgramListViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent or has another type, so program_list_item must
    // provide all three with these classes.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", SelectableRoundedImageView.class);
  }

  @Override
  public void unbind() {
    ProgramListViewAdapter.ViewHolder target = this.target;
    // Because the target is nulled before the fields, a second unbind always throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.name = null;
    target.image = null;
  }
}
