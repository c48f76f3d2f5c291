/*
 * Connects the spinner packet holder's five fields (name, description, price, period and
 * packetContainer) to the views with matching ids in the row, and nulls them on unbind. Every
 * lookup is required, so a row layout missing any of these ids, or using another view type, fails
 * in the constructor. unbind throws if it was already called.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class PacketSpinnerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PacketSpinnerAdapter.ViewHolder target;

  public PacketSpinnerAdapter$ViewHolder_ViewBinding(PacketSpinnerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.period = Utils.findRequiredViewAsType(source, R.id.period, "field 'period'", TextView.class);
    // packetContainer is the view whose background the adapter switches for subscribed packets.
    target.packetContainer = Utils.findRequiredViewAsType(source, R.id.packetContainer, "field 'packetContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PacketSpinnerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.description = null;
    target.price = null;
    target.period = null;
    target.packetContainer = null;
  }
}
