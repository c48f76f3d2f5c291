/*
 * Shows a three-column grid of programs for one ProgramFilter, fetched from Api24htv twenty at a
 * time and appended to the programs list that the adapter displays. setFilter must be called
 * before onResume, search or paging runs, since every request reads filter.id. The first page
 * loads on resume only while the list is empty. Scrolling to the end loads the next page at offset
 * programs.size() with the current query, and search replaces the list with matches for new text.
 * Tapping a program opens ProgramActivity, and a returned result code of 111 reloads the
 * unfiltered first page.
 */
package ru.ag.a24htv.MainFragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.ProgramFilter;
import ru.ag.a24htv.DataAdapters.ProgramListViewAdapter;
import ru.ag.a24htv.ExpandableHeightGridView;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.OnFragmentInteractionListener;
import ru.ag.a24htv.ProgramActivity;
import ru.ag.a24htv.R;
import ru.ag.a24htv.WithSearch;

public class ShowsFragment extends Fragment implements WithSearch {
    /**
     * The list shared with the adapter: every load appends to it in response order and then
     * notifies the adapter, and click positions index into it directly.
     */
    ArrayList<Program> programs;

    @BindView(R.id.showsList)
    ExpandableHeightGridView showsList;
    @BindView(R.id.pullToRefresh)
    RelativeLayout pullToRefresh;
    ProgramListViewAdapter adapter;
    /**
     * Supplies the id sent with each request; it is assigned only through setFilter.
     */
    ProgramFilter filter;
    /**
     * Query of the current list; paging passes it so later pages match the first one.
     */
    String query = "";

    public ShowsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_shows, container, false);
        ButterKnife.bind(this, rootView);

        // A fresh list and an empty query each time the view is built, so onResume sees an empty
        // list and fetches the first page again.
        programs = new ArrayList<>();
        query = "";

        // The adapter holds this same list instance, so later adds and clears appear after
        // notifyDataSetChanged without handing it a new list.
        adapter = new ProgramListViewAdapter(getActivity(), R.layout.program_list_item, programs);
        showsList.setAdapter(adapter);
        showsList.setNumColumns(3);
        showsList.setExpanded(false);


        showsList.setOnItemClickListener(new ShowsFragment.ProgramClickListener());
        showsList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Total count at which the last page load fired. It starts at 0, so an empty grid (0
            // visible of 0) never triggers a load.
            private int preLast;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                // Index just past the last visible cell. With 20 items, first visible 14 and 6
                // visible, this is 20 and equals the total, so one load fires. Further scroll
                // events at 20 are ignored until the next page raises the total to 40.
                int lastInScreen = firstVisible + visibleCount;

                // Load the next page once the end of the list is reached
                if ((lastInScreen == totalCount) && (preLast != lastInScreen)) {
                    preLast = lastInScreen;

                    uploadMore();
                }

            }
        });


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing is shown yet, so returning to this screen keeps the loaded and
        // scrolled list instead of fetching it again.
        if (programs.size() <= 0) {


            Api24htv api24htv = Api24htv.getInstance(getActivity());
            // The progress view is on MainActivity; SubfilterActivity, the other host, has none.
            if (isVisible() && getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).progress.setVisibility(View.VISIBLE);
            // Requests the first 20 programs with an empty query at offset 0.
            api24htv.getProgramsByFilter(filter.id, "", 20, 0, new APICallback() {
                @Override
                public void callback(Object response, Object error) {
                    if (isVisible() && getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                    try {
                        // Drops the response if the fragment has been detached meanwhile, because
                        // the adapter and grid belong to a view that is no longer shown.
                        if (getActivity() == null)
                            return;
                        // The response is parsed from its string form as a JSON array, with one
                        // Program per element. A JSONException is only printed, and any programs
                        // added before it stay in the list.
                        JSONArray array = new JSONArray(response.toString());
                        for (int i = 0; i < array.length(); i++) {
                            programs.add(new Program(array.getJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                        showsList.invalidate();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new APICallback() {
                // Only hides the progress view; this callback makes no change to the list.
                @Override
                public void callback(Object response, Object error) {
                    if (isVisible() && getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Fetches the next 20 programs, using the list size as the offset and the stored query, so
     * after a search the following pages continue the same matches.
     */
    public void uploadMore() {
        Api24htv api24htv = Api24htv.getInstance(getActivity());

        api24htv.getProgramsByFilter(filter.id, query, 20, programs.size(), new APICallback() {
            @Override
            public void callback(Object response, Object error) {
                try {
                    if (getActivity() == null)
                        return;
                    JSONArray array = new JSONArray(response.toString());
                    for (int i = 0; i < array.length(); i++) {
                        programs.add(new Program(array.getJSONObject(i)));
                    }
                    adapter.notifyDataSetChanged();
                    showsList.invalidate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object error) {

            }
        });
    }

    /**
     * Does not reload the list by itself; the new id is used by the next request.
     */
    public void setFilter(ProgramFilter filter) {
        this.filter = filter;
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

    /**
     * Clears the list straight away and loads the first 20 matches for text. Later paging calls
     * pass the same query.
     */
    @Override
    public void search(String text) {
        programs.clear();
        query = text;
        Api24htv api24htv = Api24htv.getInstance(getActivity());
        api24htv.getProgramsByFilter(filter.id, text, 20, 0, new APICallback() {
            @Override
            public void callback(Object response, Object error) {
                try {
                    if (getActivity() == null)
                        return;
                    JSONArray array = new JSONArray(response.toString());
                    for (int i = 0; i < array.length(); i++) {
                        programs.add(new Program(array.getJSONObject(i)));
                    }
                    adapter.notifyDataSetChanged();
                    showsList.invalidate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object error) {

            }
        });
    }

    private class ProgramClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            // The click position indexes straight into programs, which matches the grid order
            // because the adapter shares this list.
            Program program = programs.get(i);
            Intent intent = new Intent(getActivity(), ProgramActivity.class);
            intent.putExtra("program_id", program.id);
            // Uses request code 0; the outcome arrives in onActivityResult, where only result code
            // 111 leads to a reload.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the list and query unchanged.
        if (resultCode == 111) {

            // Resets the query so that later paging follows the unfiltered list instead of an
            // earlier search.
            query = "";
            Api24htv api24htv = Api24htv.getInstance(getActivity());
            api24htv.getProgramsByFilter(filter.id, "", 20, 0, new APICallback() {
                @Override
                public void callback(Object response, Object error) {
                    try {
                        if (getActivity() == null)
                            return;
                        // The list is cleared only once the response arrives, so the old items
                        // stay on screen during the request; search, by contrast, clears at once.
                        programs.clear();
                        JSONArray array = new JSONArray(response.toString());
                        for (int i = 0; i < array.length(); i++) {
                            programs.add(new Program(array.getJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                        showsList.invalidate();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object response, Object error) {

                }
            });

        }
    }
}
