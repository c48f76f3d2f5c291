/*
 * Shows the entries of one program filter as a list whose adapter is built over this fragment's
 * own genres list. A filter may arrive before or after the view exists: setFilter always copies
 * the sub-filters into genres but touches the adapter only once it exists, and onCreateView
 * applies a filter set earlier. A resume with no filter picks one from Garbage.filters by the
 * activity's position. For one app name and filter id, the adapter gets a reference to this
 * fragment and the list is not forced visible. Otherwise setNotEmpty is called.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.ProgramFilter;
import ru.ag.a24htv.DataAdapters.ProgramFilterAdapter;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.OnFragmentInteractionListener;
import ru.ag.a24htv.R;

public class MovieFragment extends Fragment {
    /**
     * Backing list of the adapter. It is always refilled in place with clear and addAll, so the
     * adapter keeps seeing the same instance.
     */
    ArrayList<ProgramFilter> genres = new ArrayList<>();

    @BindView(R.id.filtersList)
    ListView filtersList;
    @BindView(R.id.pullToRefresh)
    RelativeLayout pullToRefresh;

    ProgramFilter filter;
    ProgramFilterAdapter adapter;

    @BindView(R.id.emptyText)
    TextView emptyText;

    private OnFragmentInteractionListener mListener;

    /**
     * Before onCreateView the adapter is null, so only the filter and genres are stored. The bound
     * views that setNotEmpty touches do not exist yet, and onCreateView applies the filter
     * instead.
     */
    public void setFilter(ProgramFilter filter) {
        this.filter = filter;
        genres.clear();
        genres.addAll(filter.filters);
        if (adapter != null) {
            Log.e("FRAGMENT", "setFilter "+String.valueOf(filter.id));
            if(Application24htv.app_name.equals("neterra")&&filter.id == 9335)
                adapter.setMovieFragment(this);
            else
                setNotEmpty();
            adapter.notifyDataSetChanged();
        }
        Log.e("FRAGMENT", "SETFILTER");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movie, container, false);
        ButterKnife.bind(this, view);
        // The adapter is created before any filter is applied, so the notifyDataSetChanged below
        // has a target.
        adapter = new ProgramFilterAdapter(getActivity(), R.layout.program_filter_item, genres);
        Log.e("onCreateView", String.valueOf(((MainActivity) getActivity()).current_position));
        filtersList.setDividerHeight(5);
        filtersList.setAdapter(adapter);
        if (filter != null) {
            genres.clear();
            genres.addAll(filter.filters);

            Log.e("FRAGMENT", "onCreateView "+String.valueOf(filter.id));
            if(Application24htv.app_name.equals("neterra")&&filter.id == 9335)
                adapter.setMovieFragment(this);
            else
                setNotEmpty();
            adapter.notifyDataSetChanged();
        }
        filtersList.invalidate();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Metrics.sendEvent(getContext(), "browser_filter_program", "init",0);
        // Example: a current_position of 3 selects Garbage.filters.get(1).
        if (filter == null && Garbage.filters.size() > 0)
            setFilter(Garbage.filters.get(((MainActivity) getActivity()).current_position-2));
    }

    /**
     * Re-copies the current filter's sub-filters into genres and refreshes the adapter. It does
     * nothing when no filter is set.
     */
    public void invalidateList() {
        Log.e("load", "invalidate");
        if (filter != null) {
            genres.clear();
            genres.addAll(filter.filters);

            Log.e("FRAGMENT", "invalidateList " + String.valueOf(filter.id));
            if (Application24htv.app_name.equals("neterra") && filter.id == 9335) {
                // addAll copies references, so clearing programs here also empties them in the
                // filter's own sub-filter objects.
                for (int i = 0; i < genres.size(); i++)
                    genres.get(i).programs.clear();
                adapter.setMovieFragment(this);
            } else
                setNotEmpty();
            adapter.notifyDataSetChanged();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 111 rebuilds the list from the current filter.
        if (resultCode == 111) {
            invalidateList();
        }
    }

    public void setNotEmpty() {
        emptyText.setVisibility(View.GONE);
        filtersList.setVisibility(View.VISIBLE);
    }
    /**
     * INVISIBLE rather than GONE keeps the list's layout space while the empty text shows.
     */
    public void setEmpty()
    {
        emptyText.setVisibility(View.VISIBLE);
        filtersList.setVisibility(View.INVISIBLE);
    }
}
