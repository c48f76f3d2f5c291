/*
 * Shows the genre rows of one VideoFilter in a list, using a GenreAdapter over the genres list.
 * setFilter, onCreateView and invalidateList each refill that list from filter.filters and then
 * notify the adapter. The filter either arrives through setFilter or, if none is set by view
 * creation, is picked from Garbage.videoFilters using MainActivity's current_position. setFilter
 * may be called before the view exists; it then only stores the filter, and onCreateView fills the
 * list. A result code of 111 from a launched activity reloads the rows.
 */
package ru.ag.a24htv.MainFragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.VideoFilter;
import ru.ag.a24htv.DataAdapters.GenreAdapter;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.OnFragmentInteractionListener;
import ru.ag.a24htv.R;

public class VideosFragment extends Fragment {
    @BindView(R.id.videosList)
    ListView showsList;

    GenreAdapter adapter;
    ArrayList<VideoFilter> genres;

    private OnFragmentInteractionListener mListener;

    @BindView(R.id.pullToRefresh)
    RelativeLayout pullToRefresh;

    private VideoFilter filter;

    /**
     * genres is null until onCreateView runs, so an early call only stores the filter. Once the
     * view is bound but no adapter exists yet, it builds one over genres.
     */
    public void setFilter(VideoFilter filter) {
        this.filter = filter;

        if  (genres!=null) {
            genres.clear();
            genres.addAll(this.filter.filters);
        }

        if (adapter!=null) {
            adapter.notifyDataSetChanged();
        } else if (showsList != null && genres != null) {
            adapter = new GenreAdapter(getActivity(), R.layout.video_genre_item, this.genres, this.filter.template);
            showsList.setAdapter(adapter);
        }

        Log.e("FRAGMENT", "SETFILTER");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        ButterKnife.bind(this, view);

        Metrics.sendEvent(getContext(), "video_main","init", 0);

        // A new list is made on each view creation, so the adapter built below is backed by this
        // list and not by one from an earlier view.
        this.genres = new ArrayList<>();

        // The positions before the video filters are two fixed ones plus one per entry of
        // Garbage.filters; for example, current_position 5 with two filters gives index 1.
        if (this.filter == null && Garbage.videoFilters.size()>0 && Garbage.filters.size()>0)
            this.setFilter(Garbage.videoFilters.get(((MainActivity)getActivity()).current_position-2-Garbage.filters.size()));

        // With no filters the offset is only two, so current_position 3 gives index 1.
        if (this.filter == null && Garbage.videoFilters.size()>0 && Garbage.filters.size()==0)
            this.setFilter(Garbage.videoFilters.get(((MainActivity)getActivity()).current_position-2));



        // Without a filter the view is returned with no adapter attached; setFilter attaches one
        // once a filter is set later.
        if (this.filter == null)
            return view;

        Log.e("FILTER", this.filter.name);

        // Replaces any adapter that setFilter attached above, again backed by genres.
        adapter = new GenreAdapter(getActivity(), R.layout.video_genre_item, this.genres, this.filter.template);
        showsList.setAdapter(adapter);

        Api24htv.getInstance(getActivity());

        if (this.filter != null) {
            // выставляем значения
            this.genres.clear();
            this.genres.addAll(this.filter.filters);
            adapter.notifyDataSetChanged();
        }

        return view;
    }


    /**
     * Reloads the rows from the current filter; assumes onCreateView or setFilter already built the
     * adapter whenever filter is non-null.
     */
    public void invalidateList() {
        Log.e("load", "invalidate");
        if (this.filter != null) {
            this.genres.clear();
            this.genres.addAll(this.filter.filters);
            Log.e("load", "added");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // message naming the activity.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 111)
            invalidateList();
    }
}
