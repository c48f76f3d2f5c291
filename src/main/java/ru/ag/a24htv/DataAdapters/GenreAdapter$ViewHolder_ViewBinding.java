/*
 * Binds a genre row holder's title text, clickable header and horizontal video list from the row
 * view, and nulls those three fields on unbind. The name field comes from the view with id label.
 * A missing view or a wrong widget class fails at bind time, and unbind may run only once.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class GenreAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GenreAdapter.ViewHolder target;

  public GenreAdapter$ViewHolder_ViewBinding(GenreAdapter.ViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.label, "field 'name'", TextView.class);
    target.genreLabel = Utils.findRequiredViewAsType(source, R.id.genreLabel, "field 'genreLabel'", LinearLayout.class);
    target.videosList = Utils.findRequiredViewAsType(source, R.id.videosList, "field 'videosList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    GenreAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.genreLabel = null;
    target.videosList = null;
  }
}
