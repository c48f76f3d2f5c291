/*
 * Builds one pager page per VideoFilter. A filter with a non-empty sub-filter list gets a
 * VideosFragment; a null or empty list gets a VODSFilmsListFragment. Either fragment is handed its
 * filter, and the page count follows the list's size.
 */
package ru.ag.a24htv.DataAdapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import ru.ag.a24htv.Data.VideoFilter;
import ru.ag.a24htv.MainFragments.VODSFilmsListFragment;
import ru.ag.a24htv.MainFragments.VideosFragment;

public class VODFiltersPagerAdapter extends FragmentPagerAdapter{
    ArrayList<VideoFilter> filters;
    public VODFiltersPagerAdapter(FragmentManager fm, ArrayList<VideoFilter> filters) {
        super(fm);
        this.filters = filters;

    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
        if(filters.get(position).filters!=null && filters.get(position).filters.size()>0) {
            fragment = new VideosFragment();

            ((VideosFragment)fragment).setFilter(filters.get(position));
        }else{
            fragment = new VODSFilmsListFragment();
            ((VODSFilmsListFragment)fragment).setFilter(filters.get(position));
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return filters.size();
    }
}
