/*
 * Binds the packet row holder's container, name and price fields to the row's views by id, and
 * sets them back to null on unbind. Missing or wrongly typed views throw at bind time, and calling
 * unbind twice throws IllegalStateException.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class PacketListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PacketListAdapter.ViewHolder target;

  public PacketListAdapter$ViewHolder_ViewBinding(PacketListAdapter.ViewHolder target, View source) {
    this.target = target;

    // container is the view that receives the row's click listener in the adapter.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
  }

  @Override
  public void unbind() {
    PacketListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.name = null;
    target.price = null;
  }
}
