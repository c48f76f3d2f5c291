/*
 * Fills a VideoListViewAdapter row holder's image and container fields from a row view, and clears
 * them again on unbind. The constructor looks up both views at once. The held target reference
 * shows whether the binding is still live, and unbind clears it.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;

import ru.ag.a24htv.R;

public class VideoListViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VideoListViewAdapter.ViewHolder target;

  public VideoListViewAdapter$ViewHolder_ViewBinding(VideoListViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.videoContainer = Utils.findRequiredViewAsType(source, R.id.videoContainer, "field 'videoContainer'", LinearLayout.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", SelectableRoundedImageView.class);
  }

  @Override
  public void unbind() {
    VideoListViewAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and fails here, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoContainer = null;
    target.image = null;
  }
}
