/*
 * Serves a fixed list of prebuilt rounded image views to a ViewPager, one page per list entry,
 * without inflating anything. instantiateItem attaches the existing view at that index to the
 * container and returns that same view as the page key. destroyItem detaches it again, and
 * isViewFromObject matches by identity because key and view are one object.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

public class PromoPagerAdapter extends PagerAdapter {
    private final ArrayList<com.joooonho.SelectableRoundedImageView> pages;
    private final Context context;
    public int globalFilterPosition = -1;


    public PromoPagerAdapter(ArrayList<com.joooonho.SelectableRoundedImageView> pages, Context context) {
        this.pages = pages;
        this.context = context;
    }

    public void setGlobalFilterPosition(int globalFilterPosition) {
        this.globalFilterPosition = globalFilterPosition;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so a page must be removed by destroyItem before the
        // same index is instantiated again; the ViewPager's pairing of the two calls keeps that
        // true.
        View v = pages.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

}
