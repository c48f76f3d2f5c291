/*
 * Binds the five views of one season-episode row to the fields of
 * SeasonEpisodesAdapter.CustomViewHolder and later clears them. The constructor finds each view by
 * its id in the inflated row and casts it to the field's type. A missing id fails there, and the
 * quoted field name goes into the error. unbind nulls the same five fields.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class SeasonEpisodesAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  private SeasonEpisodesAdapter.CustomViewHolder target;

  public SeasonEpisodesAdapter$CustomViewHolder_ViewBinding(SeasonEpisodesAdapter.CustomViewHolder target,
      View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.image, "field 'cover'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.name, "field 'title'", TextView.class);
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    target.viewed = Utils.findRequiredViewAsType(source, R.id.viewed, "field 'viewed'", ImageView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.channelContainer, "field 'container'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SeasonEpisodesAdapter.CustomViewHolder target = this.target;
    // Nulling target before clearing the fields makes a second unbind throw, so each binding can
    // be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.title = null;
    target.progress = null;
    target.viewed = null;
    target.container = null;
  }
}
