/*
 * Binds SubfilterActivity's title view on top of the base activity's bindings. The constructor
 * fails at once if R.id.title is missing from the window's decor view. unbind clears the field
 * before the base class clears its own.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

public class SubfilterActivity_ViewBinding extends Basic24htvActivity_ViewBinding {
  private SubfilterActivity target;

  public SubfilterActivity_ViewBinding(SubfilterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SubfilterActivity_ViewBinding(SubfilterActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    SubfilterActivity target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTextView = null;

    super.unbind();
  }
}
