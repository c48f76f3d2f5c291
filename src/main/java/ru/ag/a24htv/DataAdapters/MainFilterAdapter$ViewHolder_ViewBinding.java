/*
 * Finds the four views of a MainFilterAdapter.ViewHolder by id inside a row view and stores them
 * in the holder's fields. unbind later sets those fields and the stored target back to null.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class MainFilterAdapter$ViewHolder_ViewBinding implements Unbinder {
    private MainFilterAdapter.ViewHolder target;

    public MainFilterAdapter$ViewHolder_ViewBinding(MainFilterAdapter.ViewHolder target,
            View source) {
        this.target = target;

        // findRequiredViewAsType fails at once if an id is missing from the row or holds a view of
        // another type, so a layout change surfaces here.
        target.name = Utils.findRequiredViewAsType(source, R.id.title, "field 'name'", TextView.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
        target.sliderPromo = Utils.findRequiredViewAsType(source, R.id.slideshowPromo, "field 'sliderPromo'", FrameLayout.class);
        target.loopingViewPager = Utils.findRequiredViewAsType(source, R.id.viewpagerTop, "field 'loopingViewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        MainFilterAdapter.ViewHolder target = this.target;
        // A second unbind throws, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
        target.container = null;
        target.sliderPromo = null;
        target.loopingViewPager = null;
    }
}
