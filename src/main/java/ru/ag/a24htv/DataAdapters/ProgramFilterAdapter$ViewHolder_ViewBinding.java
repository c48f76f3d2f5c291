/*
 * Looks up a filter row's container, name label, clickable label block and horizontal program
 * list, and stores them on ProgramFilterAdapter.ViewHolder; unbind nulls all four and refuses a
 * second call.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class ProgramFilterAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProgramFilterAdapter.ViewHolder target;

  public ProgramFilterAdapter$ViewHolder_ViewBinding(ProgramFilterAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // program_filter_item must supply each id with exactly these view types, or the lookup throws
    // while the row's holder is built.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.filterName, "field 'name'", TextView.class);
    target.filterLabel = Utils.findRequiredViewAsType(source, R.id.filterLabel, "field 'filterLabel'", LinearLayout.class);
    // programsList is the RecyclerView that ProgramFilterAdapter fills with a ProgramAdapter and
    // resizes below filterLabel.
    target.programsList = Utils.findRequiredViewAsType(source, R.id.programsList, "field 'programsList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ProgramFilterAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so later calls throw instead of nulling fields twice.
    this.target = null;

    target.container = null;
    target.name = null;
    target.filterLabel = null;
    target.programsList = null;
  }
}
