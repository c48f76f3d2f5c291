/*
 * Home screen listing global filters fetched from the API, each row drawn by MainFilterAdapter.
 * onResume calls loadData, which reuses the cached filters when they exist and an adapter is set,
 * and otherwise requests them. An adapter is attached at once only if User.channelsLoades is true.
 * Otherwise a one-shot callback registered with User attaches it when channels finish loading.
 * Result codes 111, 15 and 16 force a refetch with the list hidden until the response, and
 * checkFlagsAndRefresh redraws rows when either Garbage reload flag is set.
 */
package ru.ag.a24htv.MainFragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.ChannelsLoadedCallback;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.GlobalFilter;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.MainFilterAdapter;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.OnFragmentInteractionListener;
import ru.ag.a24htv.R;

public class RecomendationsFragment extends Fragment {
    /**
     * Passed to every MainFilterAdapter created here and refilled in place, so each adapter reads
     * the same instance. It is created in onCreateView and again in loadData if still null.
     */
    private ArrayList<GlobalFilter> globalFilters;

    @BindView(R.id.scrollView)
    ListView listView;


    private OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recomendations_fragment, container, false);
        ButterKnife.bind(this, view);
        int width;
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        width = size.x;

        globalFilters = new ArrayList<>();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        Metrics.sendEvent(getActivity(), "home", "init",0);
        // Every resume goes through loadData. Its cache check decides whether a request is made.
        loadData(false);
    }

    private void loadData(boolean isrefresh) {
        final float scale = getActivity().getResources().getDisplayMetrics().density;
        final Api24htv api24htv = Api24htv.getInstance(getActivity());
        if (globalFilters == null)
            globalFilters = new ArrayList<>();
        // Cached filters are reused unless a refresh was asked for; the request runs only when the
        // list is empty, has no adapter yet, or on refresh.
        if (globalFilters.size() != 0 && !isrefresh && listView.getAdapter() != null) {
            if (isVisible())
                ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
        } else {
            // On a refresh, the current rows are emptied and the attached adapter is told, so old
            // entries disappear while the new request runs.
            if (isrefresh) {
                globalFilters.clear();
                ((MainFilterAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
            // The progress view is shown only if it is currently gone.
            if (((MainActivity) getActivity()).progress.getVisibility() == View.GONE)
                ((MainActivity) getActivity()).progress.setVisibility(View.VISIBLE);
            api24htv.getMainFilters(new APICallback() {
                @Override
                public void callback(Object response, Object err) {
                    // A detached fragment ignores the response, leaving the list and adapter
                    // untouched.
                    if (getActivity() == null)
                        return;
                    try {
                        // Cleared again so the response replaces earlier entries instead of being
                        // appended to them.
                        globalFilters.clear();
                        JSONArray array = new JSONArray(response.toString());
                        for (int i = 0; i < array.length(); i++)
                            globalFilters.add(new GlobalFilter(array.getJSONObject(i)));
                        // If the fragment is not visible while channels are still loading, no
                        // adapter is attached. The next resume then sees a non-empty list with a
                        // null adapter, and loadData fetches again.
                        if (User.channelsLoades) {
                            MainFilterAdapter mainAdapter = new MainFilterAdapter(getContext(), R.layout.global_filter_item, globalFilters);
                            listView.setAdapter(mainAdapter);
                            mainAdapter.notifyDataSetChanged();
                        } else {
                            if (isVisible()) {
                                User.setCallback(new ChannelsLoadedCallback() {
                                    @Override
                                    public void callback() {
                                        MainFilterAdapter mainAdapter = new MainFilterAdapter(getContext(), R.layout.global_filter_item, globalFilters);
                                        listView.setAdapter(mainAdapter);
                                        mainAdapter.notifyDataSetChanged();
                                        // The callback removes itself after attaching the adapter,
                                        // so it runs only once.
                                        User.removeCallback();
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Hidden whether parsing succeeded or not, but only while the fragment is
                    // visible.
                    if (isVisible())
                        ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                }
            }, new APICallback() {
                @Override
                public void callback(Object response, Object err) {
                    if (isVisible())
                        ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                }
            });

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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike loadData, this path attaches the adapter without waiting for channels and hides
        // the list during the request.
        if (resultCode == 111 || resultCode == 15 || resultCode == 16) {
            final Api24htv api24htv = Api24htv.getInstance(getActivity());
            globalFilters.clear();
            if (((MainActivity) getActivity()).progress.getVisibility() == View.GONE)
                ((MainActivity) getActivity()).progress.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            api24htv.getMainFilters(new APICallback() {
                @Override
                public void callback(Object response, Object err) {
                    if (getActivity() == null)
                        return;
                    try {
                        globalFilters.clear();
                        JSONArray array = new JSONArray(response.toString());
                        for (int i = 0; i < array.length(); i++)
                            globalFilters.add(new GlobalFilter(array.getJSONObject(i)));
                        MainFilterAdapter mainAdapter = new MainFilterAdapter(getContext(), R.layout.global_filter_item, globalFilters);
                        listView.setAdapter(mainAdapter);
                        mainAdapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        // The list is made visible again on parse errors and failed requests too,
                        // so it is not left hidden.
                        listView.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                    ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                }
            }, new APICallback() {
                @Override
                public void callback(Object response, Object err) {
                    listView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Only redraws existing rows through the attached adapter. The reload flags are read here but
     * not reset.
     */
    public void checkFlagsAndRefresh() {
        if (Garbage.reload_channel_rec || Garbage.reload_video_rec) {
            MainFilterAdapter adapter = (MainFilterAdapter) listView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }
}
