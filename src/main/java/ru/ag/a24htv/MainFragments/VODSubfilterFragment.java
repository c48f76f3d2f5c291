/*
 * Presents the sub-filters of one VideoFilter as tabs above a ViewPager whose pages come from
 * VODFiltersPagerAdapter, and keeps tab and page selection in step in both directions. The filter
 * comes from setFilter or, when none was set, from Garbage.videoFilters at an index derived from
 * MainActivity.current_position. onCreateView and onActivityResult with result code 111 run the
 * same rebuild: they recreate the tabs, preselect the one whose id equals default_filter_id,
 * attach listeners and install a new pager adapter. onResume also triggers that rebuild when it
 * has to choose the filter itself, and it sends a metrics event every time.
 */
package ru.ag.a24htv.MainFragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.VideoFilter;
import ru.ag.a24htv.DataAdapters.VODFiltersPagerAdapter;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.OnFragmentInteractionListener;
import ru.ag.a24htv.R;

public class VODSubfilterFragment extends Fragment {
    ArrayList<VideoFilter> genres;
    VODFiltersPagerAdapter adapter;
    private VideoFilter filter;
    @BindView(R.id.vod_subfilter_pager)
    ViewPager mMyVodPager;
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    /**
     * Id of the sub-filter whose tab is preselected; -1 until setDefaultSubfilter is called. It
     * only takes effect if it is set before the tabs are built.
     */
    private int default_filter_id = -1;
    /**
     * Index of the tab the user last chose; setFilter returns the pager to it after notifying the
     * adapter.
     */
    private int current_tab = 0;

    /**
     * Before the view exists, this only stores the filter. Afterwards it refreshes the current
     * pager adapter and returns to the remembered tab, without rebuilding the tabs.
     */
    public void setFilter(VideoFilter filter) {
        this.filter = filter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            mMyVodPager.setCurrentItem(current_tab);
        }
    }

    public void setDefaultSubfilter(int id) {
        default_filter_id = id;
    }

    public VODSubfilterFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_vodsubfilter, container, false);


        ButterKnife.bind(this, rootView);

        // Falls back to a global filter only when both global lists are non-empty. For example,
        // with current_position 6 and three entries in Garbage.filters, the index is 6 - 2 - 3 =
        // 1.
        if (filter == null)
            if (Garbage.videoFilters.size() > 0 && Garbage.filters.size() > 0) {
                setFilter(Garbage.videoFilters.get(((MainActivity) getActivity()).current_position - 2 - Garbage.filters.size()));
            }

        if (filter != null) {

            // Clears the old tabs so that a rebuild never duplicates them.
            mTabLayout.removeAllTabs();
            for (int i = 0; i < filter.filters.size(); i++) {

                mTabLayout.addTab(mTabLayout.newTab().setText(filter.filters.get(i).name));
                // Selection happens while tabs are being added, before the listener is attached,
                // so this does not move the pager. The pager is moved to the selected tab once its
                // adapter is set.
                if (filter.filters.get(i).id == default_filter_id) {
                    mTabLayout.getTabAt(i).select();
                }
            }

            // Maps the tab back to its index by comparing names without regard to case, so when
            // names repeat the first matching sub-filter wins.
            mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    for (int i = 0; i < filter.filters.size(); i++) {
                        if (String.valueOf(tab.getText()).toLowerCase().equals(filter.filters.get(i).name.toLowerCase())) {
                            mMyVodPager.setCurrentItem(i);
                            current_tab = i;
                            break;
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // The child fragment manager ties the page fragments to this fragment rather than to
            // the activity.
            adapter = new VODFiltersPagerAdapter(getChildFragmentManager(), filter.filters);

            mMyVodPager.setAdapter(adapter);
            // TabLayout selects the first added tab on its own, so when no id matches
            // default_filter_id the pager opens at page 0.
            mMyVodPager.setCurrentItem(mTabLayout.getSelectedTabPosition());
            mMyVodPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Selects the tab only when it differs from the page. A swipe therefore
                    // updates the tab, and the tab listener then records current_tab for that same
                    // page.
                    if (mTabLayout.getSelectedTabPosition() != position)
                        mTabLayout.getTabAt(position).select();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, not only the first.
        Metrics.sendEvent(getContext(), "browser_filter_video", "init", 0);

        if (filter == null)
            if (Garbage.videoFilters.size() > 0 && Garbage.filters.size() > 0) {
                setFilter(Garbage.videoFilters.get(((MainActivity) getActivity()).current_position - 2 - Garbage.filters.size()));
                // Calls onActivityResult with result code 111 to reuse its rebuild of tabs and
                // pager for the filter just chosen.
                onActivityResult(0, 111, null);
            }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private OnFragmentInteractionListener mListener;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 111 is the only one handled, and a null filter skips the rebuild.
        if (resultCode == 111) {
            if (filter != null) {

                // The same rebuild as in onCreateView, run against the current filter and
                // default_filter_id.
                mTabLayout.removeAllTabs();
                for (int i = 0; i < filter.filters.size(); i++) {

                    mTabLayout.addTab(mTabLayout.newTab().setText(filter.filters.get(i).name));
                    if (filter.filters.get(i).id == default_filter_id) {
                        mTabLayout.getTabAt(i).select();
                    }
                }

                mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        for (int i = 0; i < filter.filters.size(); i++) {
                            if (String.valueOf(tab.getText()).toLowerCase().equals(filter.filters.get(i).name.toLowerCase())) {
                                mMyVodPager.setCurrentItem(i);
                                current_tab = i;
                                break;
                            }
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });

                adapter = new VODFiltersPagerAdapter(getChildFragmentManager(), filter.filters);

                mMyVodPager.setAdapter(adapter);
                mMyVodPager.setCurrentItem(mTabLayout.getSelectedTabPosition());
                mMyVodPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (mTabLayout.getSelectedTabPosition() != position)
                            mTabLayout.getTabAt(position).select();
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        }
    }
}
