/*
 * Connects a ChannelsListAdapter.ViewHolder to its row view and releases it later. The constructor
 * finds three views by id in the source view and stores them in the holder's fields. Butter
 * Knife's lookup throws if an id is absent or if the view has another type.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class ChannelsListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChannelsListAdapter.ViewHolder target;

  public ChannelsListAdapter$ViewHolder_ViewBinding(ChannelsListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.label, "field 'name'", TextView.class);
    target.categoryLabel = Utils.findRequiredViewAsType(source, R.id.categoryLabel, "field 'categoryLabel'", LinearLayout.class);
    target.channelsList = Utils.findRequiredViewAsType(source, R.id.liveList, "field 'channelsList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ChannelsListAdapter.ViewHolder target = this.target;
    // A second unbind call fails here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.categoryLabel = null;
    target.channelsList = null;
  }
}
