/*
 * Looks up the five views of a channel grid cell by id, assigns them to the holder's fields, and
 * nulls them on unbind. Each lookup uses findRequiredViewAsType, which throws if the view is
 * absent or has the wrong type, naming the quoted field. The target is held only until the first
 * unbind, and a second call throws IllegalStateException.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;

import ru.ag.a24htv.R;

public class ChannelListViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChannelListViewAdapter.ViewHolder target;

  public ChannelListViewAdapter$ViewHolder_ViewBinding(ChannelListViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.channelContainer = Utils.findRequiredViewAsType(source, R.id.channelContainer, "field 'channelContainer'", LinearLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", SelectableRoundedImageView.class);
    target.channelIcon = Utils.findRequiredViewAsType(source, R.id.channelIcon, "field 'channelIcon'", SelectableRoundedImageView.class);
    target.lockIcon = Utils.findRequiredViewAsType(source, R.id.lockIcon, "field 'lockIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ChannelListViewAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are nulled, so a repeated unbind fails at the check
    // above.
    this.target = null;

    target.channelContainer = null;
    target.name = null;
    target.image = null;
    target.channelIcon = null;
    target.lockIcon = null;
  }
}
