/*
 * Finds a LivesFragment's channel list and pull-to-refresh layout in the inflated view by id and
 * assigns them to its fields. Unbind sets those fields back to null.
 */
package ru.ag.a24htv.MainFragments;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class LivesFragment_ViewBinding implements Unbinder {
  private LivesFragment target;

  public LivesFragment_ViewBinding(LivesFragment target, View source) {
    this.target = target;

    target.liveChannelsList = Utils.findRequiredViewAsType(source, R.id.channelsList, "field 'liveChannelsList'", ListView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pullToRefresh, "field 'pullToRefresh'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    LivesFragment target = this.target;
    // The target is nulled by the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.liveChannelsList = null;
    target.pullToRefresh = null;
  }
}
