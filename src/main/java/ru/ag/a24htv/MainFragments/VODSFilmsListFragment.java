/*
 * Shows videos for one VideoFilter genre in a grid of three columns in portrait and five in
 * landscape, loading them from Api24htv in pages of 20. onCreateView only inflates the layout and
 * creates the list. Each onResume empties the list, requests the first page, builds a fresh
 * adapter and installs the click and scroll listeners. Scrolling to the end appends the next page
 * at offset videos.size(), always with an empty query, and tapping a video opens VODActivity with
 * its id. The filter must be set before the fragment resumes.
 */
package ru.ag.a24htv.MainFragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.Data.VideoFilter;
import ru.ag.a24htv.DataAdapters.VideoListViewAdapter;
import ru.ag.a24htv.ExpandableHeightGridView;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.OnFragmentInteractionListener;
import ru.ag.a24htv.R;
import ru.ag.a24htv.VODActivity;

public class VODSFilmsListFragment extends Fragment {

    ArrayList<Video> videos;

    @BindView(R.id.videosList)
    ExpandableHeightGridView videosList;
    @BindView(R.id.pullToRefresh)
    RelativeLayout pullToRefresh;
    private VideoFilter filter;
    private VideoListViewAdapter adapter;

    public VODSFilmsListFragment() {
        // Required empty public constructor
    }

    /**
     * Notifies the existing adapter but fetches nothing; the new filter.id is used by the next
     * onResume or page load.
     */
    public void setFilter(VideoFilter filter) {
        this.filter = filter;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_vodsfilms_list, container, false);
        ButterKnife.bind(this, rootView);

        videos = new ArrayList<>();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts over from the first page, so videos loaded before leaving the screen
        // are discarded.
        videos.clear();
        Api24htv api24htv = Api24htv.getInstance(getContext());
        if (isVisible())
            ((MainActivity) getActivity()).progress.setVisibility(View.VISIBLE);
        // Asks for the first 20 videos of the genre with an empty query at offset 0. The callback
        // notifies the adapter field, which is assigned further down in this method.
        api24htv.getVideosByGenre(filter.id, "", 20, 0, new APICallback() {
            @Override
            public void callback(Object response, Object error) {
                if (isVisible())
                    ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                try {

                    // Ignores a response that arrives after the fragment has been detached.
                    if (getActivity() == null)
                        return;
                    JSONArray array = new JSONArray(response.toString());
                    for (int i = 0; i < array.length(); i++) {
                        videos.add(new Video(array.getJSONObject(i)));
                    }
                    adapter.notifyDataSetChanged();
                    videosList.invalidate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object error) {
                if (isVisible())
                    ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
            }
        });

        // Every resume creates a new adapter over the same list, replacing the one from the
        // previous resume.
        adapter = new VideoListViewAdapter(getContext(), R.layout.genre_video_item, videos, true);


        // The column count follows the orientation current at each resume.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            videosList.setNumColumns(3);
        } else {
            videosList.setNumColumns(5);
        }

        videosList.setAdapter(adapter);
        videosList.setExpanded(false);

        videosList.setOnItemClickListener(new VideoClickListener());
        // A new listener is installed on each resume, which resets preLast to 0 so that paging
        // restarts from the end of the first page.
        videosList.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int preLast;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                // With 20 loaded videos, 15 first visible and 5 visible, this is 20 and equals the
                // total, so the page at offset 20 is requested once.
                int lastInScreen = firstVisible + visibleCount;

                // Load the next page once the end of the list is reached
                if ((lastInScreen == totalCount) && (preLast != lastInScreen)) {
                    preLast = lastInScreen;

                    uploadMore();
                }

            }
        });

    }

    public void uploadMore() {
        Api24htv api24htv = Api24htv.getInstance(getContext());

        // Always passes an empty query, so pages here are never narrowed by search text.
        api24htv.getVideosByGenre(filter.id, "", 20, videos.size(), new APICallback() {
            @Override
            public void callback(Object response, Object error) {
                try {

                    if (getActivity() == null)
                        return;
                    JSONArray array = new JSONArray(response.toString());
                    for (int i = 0; i < array.length(); i++) {
                        videos.add(new Video(array.getJSONObject(i)));
                    }
                    adapter.notifyDataSetChanged();
                    videosList.invalidate();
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


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checks with instanceof and throws a RuntimeException for a host that does not implement
        // OnFragmentInteractionListener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private OnFragmentInteractionListener mListener;

    private class VideoClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            // The position indexes the same list that the adapter shows.
            Video video = videos.get(i);
            Intent intent = new Intent(getContext(), VODActivity.class);
            intent.putExtra("video_id", video.id);
            startActivityForResult(intent, 0);
        }
    }


}
