/*
 * Connects the view fields of a search result row holder to the views inside a row, and clears
 * those fields again. The constructor looks up each view by id with Utils.findRequiredViewAsType,
 * which fails if a view is missing or of the wrong type, and stores it in the holder. unbind nulls
 * the same nine fields, and the stored target reference records whether that has already happened.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class SearchAdapterRV$CustomViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the holder until unbind is called; null means the bindings are already cleared.
   */
  private SearchAdapterRV.CustomViewHolder target;

  public SearchAdapterRV$CustomViewHolder_ViewBinding(SearchAdapterRV.CustomViewHolder target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.textBlock = Utils.findRequiredViewAsType(source, R.id.textBlock, "field 'textBlock'", LinearLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.liveListBlock = Utils.findRequiredViewAsType(source, R.id.liveListBlock, "field 'liveListBlock'", LinearLayout.class);
    target.channelsHeader = Utils.findRequiredViewAsType(source, R.id.channelsHeader, "field 'channelsHeader'", TextView.class);
    target.archaiveCinemaHeader = Utils.findRequiredViewAsType(source, R.id.archaiveCinemaHeader, "field 'archaiveCinemaHeader'", TextView.class);
    target.liveList = Utils.findRequiredViewAsType(source, R.id.liveList, "field 'liveList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SearchAdapterRV.CustomViewHolder target = this.target;
    // A second unbind call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.type = null;
    target.image = null;
    target.textBlock = null;
    target.container = null;
    target.liveListBlock = null;
    target.channelsHeader = null;
    target.archaiveCinemaHeader = null;
    target.liveList = null;
  }
}
