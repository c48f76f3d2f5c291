/*
 * Connects a season row holder's title and episode list fields to views found by id, and clears
 * them in unbind. Binding fails if either view is missing or of the wrong type.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class SeasonAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SeasonAdapter.ViewHolder target;

  public SeasonAdapter$ViewHolder_ViewBinding(SeasonAdapter.ViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.season_title, "field 'name'", TextView.class);
    target.episodesList = Utils.findRequiredViewAsType(source, R.id.episodesList, "field 'episodesList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SeasonAdapter.ViewHolder target = this.target;
    // Calling unbind again throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.episodesList = null;
  }
}
