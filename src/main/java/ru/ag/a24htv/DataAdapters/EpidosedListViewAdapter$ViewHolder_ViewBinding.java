/*
 * Binds the seven view fields of an episode-list row holder from a row view, and later clears
 * them. The constructor looks each field up by its layout id and requires it to be present. unbind
 * nulls the fields so the holder no longer holds the views, and it may run only once per binding.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class EpidosedListViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private EpidosedListViewAdapter.ViewHolder target;

  /**
   * Every lookup except progressBar also checks the widget class, so a layout that lacks an id or
   * holds the wrong widget fails as soon as the row is created.
   */
  public EpidosedListViewAdapter$ViewHolder_ViewBinding(EpidosedListViewAdapter.ViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.ishd = Utils.findRequiredViewAsType(source, R.id.ishd, "field 'ishd'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.channelIcon = Utils.findRequiredViewAsType(source, R.id.channelIcon, "field 'channelIcon'", ImageView.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
  }

  @Override
  public void unbind() {
    EpidosedListViewAdapter.ViewHolder target = this.target;
    // A second call finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.date = null;
    target.ishd = null;
    target.image = null;
    target.channelIcon = null;
    target.progressContainer = null;
    target.progressBar = null;
  }
}
