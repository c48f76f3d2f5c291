/*
 * Fills a ViewPagerAdapter holder's page_container field from a source view, and clears it on
 * unbind. The held target reference marks whether the binding is live, so a second unbind throws
 * IllegalStateException.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class ViewPagerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ViewPagerAdapter.ViewHolder target;

  public ViewPagerAdapter$ViewHolder_ViewBinding(ViewPagerAdapter.ViewHolder target, View source) {
    this.target = target;

    target.page_container = Utils.findRequiredViewAsType(source, R.id.page_container, "field 'page_container'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ViewPagerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.page_container = null;
  }
}
