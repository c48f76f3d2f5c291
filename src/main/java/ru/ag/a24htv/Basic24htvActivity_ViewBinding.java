/*
 * Looks up toolbar and customToolbar in the activity's view tree and clears them on unbind. The
 * one-argument constructor searches the window's decor view. findRequiredViewAsType throws if
 * either view is missing or has the wrong type.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Basic24htvActivity_ViewBinding implements Unbinder {
  private Basic24htvActivity target;

  public Basic24htvActivity_ViewBinding(Basic24htvActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public Basic24htvActivity_ViewBinding(Basic24htvActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.customToolbar = Utils.findRequiredViewAsType(source, R.id.custom_toolbar, "field 'customToolbar'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    Basic24htvActivity target = this.target;
    // target is set to null on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.customToolbar = null;
  }
}
