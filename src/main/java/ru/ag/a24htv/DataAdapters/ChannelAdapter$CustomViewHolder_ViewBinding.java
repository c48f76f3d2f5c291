/*
 * Wires the five view fields of a channel row holder to views found by id in the row layout, and
 * nulls them again on unbind. Each lookup uses findRequiredViewAsType, which throws if the id is
 * absent or the view has another type, naming the quoted field in the message. The binding keeps
 * its target only until the first unbind.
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

public class ChannelAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  private ChannelAdapter.CustomViewHolder target;

  public ChannelAdapter$CustomViewHolder_ViewBinding(ChannelAdapter.CustomViewHolder target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.image, "field 'cover'", SelectableRoundedImageView.class);
    target.lockIcon = Utils.findRequiredViewAsType(source, R.id.lockIcon, "field 'lockIcon'", ImageView.class);
    target.channelIcon = Utils.findRequiredViewAsType(source, R.id.channelIcon, "field 'channelIcon'", SelectableRoundedImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.name, "field 'title'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.channelContainer, "field 'container'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ChannelAdapter.CustomViewHolder target = this.target;
    // A second unbind finds the target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.lockIcon = null;
    target.channelIcon = null;
    target.title = null;
    target.container = null;
  }
}
