/*
 * Connects a DevicesListViewAdapter.ViewHolder to a device row. The constructor finds the name
 * text, device image and last-launch text by id and type, and throws if any is missing. unbind
 * clears all three fields and throws if it is called again.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class DevicesListViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DevicesListViewAdapter.ViewHolder target;

  public DevicesListViewAdapter$ViewHolder_ViewBinding(DevicesListViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.deviceName, "field 'name'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.deviceImage, "field 'image'", ImageView.class);
    target.last_launch = Utils.findRequiredViewAsType(source, R.id.lastLaunch, "field 'last_launch'", TextView.class);
  }

  @Override
  public void unbind() {
    DevicesListViewAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.image = null;
    target.last_launch = null;
  }
}
