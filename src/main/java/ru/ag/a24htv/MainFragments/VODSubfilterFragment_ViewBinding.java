/*
 * Fills VODSubfilterFragment's pager and tab layout fields from a root view the caller passes in,
 * and clears them in unbind. There is no one-argument form, so the inflated root must be supplied.
 * A missing id or a view of the wrong class throws, and unbind may run only once.
 */
package ru.ag.a24htv.MainFragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import ru.ag.a24htv.R;

public class VODSubfilterFragment_ViewBinding implements Unbinder {
  private VODSubfilterFragment target;

  public VODSubfilterFragment_ViewBinding(VODSubfilterFragment target, View source) {
    this.target = target;

    target.mMyVodPager = Utils.findRequiredViewAsType(source, R.id.vod_subfilter_pager, "field 'mMyVodPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    VODSubfilterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMyVodPager = null;
    target.mTabLayout = null;
  }
}
