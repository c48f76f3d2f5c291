/*
 * Binds the channel tile holder's container, image and channelIcon fields to the views with those
 * ids, and clears all three on unbind. Each lookup checks that the id is present and that the view
 * has the declared type, throwing otherwise. unbind can run only once.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;

import ru.ag.a24htv.R;

public class PacketChannelAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PacketChannelAdapter.ViewHolder target;

  public PacketChannelAdapter$ViewHolder_ViewBinding(PacketChannelAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    // Both images are cast to SelectableRoundedImageView, so the layout must use that class for
    // image and channelIcon.
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", SelectableRoundedImageView.class);
    target.channelIcon = Utils.findRequiredViewAsType(source, R.id.channelIcon, "field 'channelIcon'", SelectableRoundedImageView.class);
  }

  @Override
  public void unbind() {
    PacketChannelAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.image = null;
    target.channelIcon = null;
  }
}
