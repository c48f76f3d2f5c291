/*
 * Connects a DayOfScheduleAdapter.CustomViewHolder to its item view. The constructor finds the day
 * container and its text view by id and type. unbind clears both fields and fails with
 * IllegalStateException if the bindings were already cleared.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class DayOfScheduleAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  private DayOfScheduleAdapter.CustomViewHolder target;

  public DayOfScheduleAdapter$CustomViewHolder_ViewBinding(
      DayOfScheduleAdapter.CustomViewHolder target, View source) {
    this.target = target;

    target.day_container = Utils.findRequiredViewAsType(source, R.id.day_container, "field 'day_container'", LinearLayout.class);
    target.day_text = Utils.findRequiredViewAsType(source, R.id.day_text, "field 'day_text'", TextView.class);
  }

  @Override
  public void unbind() {
    DayOfScheduleAdapter.CustomViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.day_container = null;
    target.day_text = null;
  }
}
