/*
 * Binds a video tile holder's rounded cover image (id image) and its container (id
 * videoContainer), and nulls both on unbind. A missing view or a wrong widget class fails when the
 * holder is created. A second unbind throws because the target is already cleared.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;

import ru.ag.a24htv.R;

public class GenreVideoAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  private GenreVideoAdapter.CustomViewHolder target;

  public GenreVideoAdapter$CustomViewHolder_ViewBinding(GenreVideoAdapter.CustomViewHolder target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.image, "field 'cover'", SelectableRoundedImageView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.videoContainer, "field 'container'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    GenreVideoAdapter.CustomViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.container = null;
  }
}
