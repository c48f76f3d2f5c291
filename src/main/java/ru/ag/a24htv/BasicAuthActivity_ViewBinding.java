/*
 * Binds devicesList and devicesPopup from the activity's view tree, by default the window's decor
 * view, and fails if either is missing or has the wrong type. unbind sets both fields to null and
 * throws if called twice.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BasicAuthActivity_ViewBinding implements Unbinder {
  private BasicAuthActivity target;

  public BasicAuthActivity_ViewBinding(BasicAuthActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BasicAuthActivity_ViewBinding(BasicAuthActivity target, View source) {
    this.target = target;

    target.devicesList = Utils.findRequiredViewAsType(source, R.id.devicesList, "field 'devicesList'", ListView.class);
    target.devicesPopup = Utils.findRequiredViewAsType(source, R.id.devicesPopup, "field 'devicesPopup'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BasicAuthActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.devicesList = null;
    target.devicesPopup = null;
  }
}
