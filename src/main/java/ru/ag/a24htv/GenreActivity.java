/*
 * Shows a paged grid of videos for one genre id passed by intent. The first 20 are loaded when the
 * screen resumes with an empty list, and more pages are appended as the grid is scrolled to its
 * end. loadData and uploadMore both add to the shared videos list behind the adapter. The
 * is_loading flag stays true until the first page arrives, so scroll paging cannot start before
 * it. Pull-to-refresh empties the list and reloads the first page, and a result code of 1 from a
 * child screen is passed up and closes this one.
 */
package ru.ag.a24htv;

import static android.content.res.Configuration.ORIENTATION_PORTRAIT;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.DataAdapters.VideoListViewAdapter;

public class GenreActivity extends AppCompatActivity {

    private VideoListViewAdapter adapter;
    /**
     * Genre id from the intent; -1 means none was given and makes loadData close the screen.
     */
    private int filter_id;
    /**
     * True while the first-page request is outstanding; uploadMore does nothing until it turns
     * false, and appended pages never set it.
     */
    private boolean is_loading = true;
    /**
     * Backing list shared by the adapter and both loaders; it is changed in place so the adapter
     * keeps seeing the same instance.
     */
    ArrayList<Video> videos;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.custom_toolbar) RelativeLayout customToolbar;
    @BindView(R.id.title)TextView mTitleTextView;
    @BindView(R.id.search) ImageView mSearchWidget;
    @BindView(R.id.videosList) ExpandableHeightGridView videosList;
    @BindView(R.id.pullToRefresh) SwipeRefreshLayout pullToRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genre);
        ButterKnife.bind(this);

        // Pixel density used to turn the grid's 7dp side padding into pixels, e.g. 14px at density
        // 2.
        float scale = getResources().getDisplayMetrics().density;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.MainBack));
        }

        // From Android P the window draws under the status and navigation bars, so the toolbar
        // grows by the status-bar height and is padded down, and a gradient is sized to cover the
        // navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            int h = toolbar.getLayoutParams().height;
            ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
            layoutParams.height = h + Application24htv.getStatusbarHeight(this);
            toolbar.setLayoutParams(layoutParams);
            toolbar.setPadding(0, Application24htv.getStatusbarHeight(this),0,0);

            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) findViewById(R.id.navbar_gradient).getLayoutParams();
            layoutParams2.height = Application24htv.getNavbarHeight(this);
            findViewById(R.id.navbar_gradient).setLayoutParams(layoutParams2);
            findViewById(R.id.navbar_gradient).setVisibility(View.VISIBLE);

            // The top padding keeps the first grid row below the taller toolbar.
            videosList.setPadding((int)(7*scale),Application24htv.getStatusbarHeight(this) + Garbage.status_padding,(int)(7*scale),0);
        }

        // The toolbar becomes the action bar with an up arrow; the custom toolbar hidden here is
        // shown again further down.
        if (toolbar!=null) {
            setSupportActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.bringToFront();
        }

        // Phones are locked to portrait; tablets leave the orientation to the system.
        if (getResources().getBoolean(R.bool.isTablet)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The title comes from the custom toolbar's text view, not the action bar.
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        customToolbar.setVisibility(View.VISIBLE);
        mSearchWidget.setVisibility(View.VISIBLE);

        int id = getIntent().getIntExtra("genre_id", -1);
        String title = getIntent().getStringExtra("genre_name");
        String template = getIntent().getStringExtra("template");
        mTitleTextView.setText(title);
        mTitleTextView.setTypeface(Garbage.fontSemibold);
        filter_id = id;
        // A fresh empty list makes onResume start the first load.
        videos = new ArrayList<>();

        Log.e("FILTER_ID",String.valueOf(id));
        Log.e("TEMPLATE",String.valueOf(template));

        adapter = new VideoListViewAdapter(GenreActivity.this, R.layout.genre_video_item, videos, true);
        // The column count follows the orientation at creation: 3 in portrait, 5 in landscape.
        if (getResources().getConfiguration().orientation == ORIENTATION_PORTRAIT) videosList.setNumColumns(3);
        else videosList.setNumColumns(5);
        videosList.setAdapter(adapter);
        videosList.setExpanded(false);
        videosList.setOnItemClickListener(new VideoClickListener());
        videosList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Item count at which a page was last requested, so the same end position asks only
            // once.
            private int preLast;
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }
            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // The end is on screen when the first visible item plus the visible count equals
                // the total, e.g. 12 + 8 = 20 asks once, and asks again only after the count
                // grows. With an empty grid, 0 + 0 = 0 matches preLast's starting 0, so nothing is
                // requested.
                int lastItem = firstVisibleItem + visibleItemCount;
                if(lastItem == totalItemCount) {
                    if(preLast!=lastItem){
                        preLast = lastItem;
                        uploadMore();
                    }
                }
            }
        });

        mSearchWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GenreActivity.this, SearchActivity.class);
                // Started for a result so that code 1 from search also closes this screen (see
                // onActivityResult).
                startActivityForResult(i, 0);
            }
        });

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is hidden at once rather than when the data arrives.
                pullToRefresh.setRefreshing(false);

                // Clearing and notifying first empties the grid right away, before the network
                // reply.
                videos.clear();
                adapter.notifyDataSetChanged();

                loadData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        ((Application24htv)(getApplication())).setCurrentActivity(this);

        Metrics.sendEvent(this, "filter_view ",0);

        // Without a current profile the session is restored first, and loading waits for its
        // callback. Otherwise only an empty list is reloaded, so returning from a child screen
        // keeps the loaded pages.
        if (User.current_profile==null) User.recoverProtocol(GenreActivity.this,  new APICallback() {
            @Override
            public void callback(Object response, Object request) { loadData(); }
        });
        else {
            if (videos == null || videos.size() == 0) {
                loadData();
            }
        }
    }

    private void loadData() {
        if (filter_id==-1) {
            finish();
            return;
        }
        if (videos==null) videos = new ArrayList<>();
        // Emptied again so a reload does not add the first page after old items.
        if (videos.size()!=0) videos.clear();
        Api24htv api = Api24htv.getInstance(this);

        is_loading = true;
        // Requests 20 videos from offset 0 for the genre.
        api.getVideosByGenre(filter_id, "", 20, 0, new APICallback() {
            @Override
            public void callback(Object response, Object request) {

                try {
                    // Each JSON object in the array becomes one Video added to the shared list; a
                    // parse error stops the loop but keeps the items already added.
                    JSONArray videos_data = new JSONArray(response.toString());
                    for (int j = 0; j < videos_data.length(); j++) {
                        JSONObject item = videos_data.getJSONObject(j);
                        videos.add(new Video(item));
                    }
                    adapter.notifyDataSetChanged();
                    videosList.invalidate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cleared even when parsing fails, which unblocks uploadMore.
                is_loading = false;
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object request) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    /**
     * Requests the next 20 videos, using the current list size as the offset, e.g. with 40 items
     * it asks from offset 40. Nothing is sent while the first page is still loading.
     */
    public void uploadMore() {
        Api24htv api = Api24htv.getInstance(this);
        if (!is_loading) {
            api.getVideosByGenre(filter_id, "", 20, videos.size(), new APICallback() {
                @Override
                public void callback(Object response, Object request) {
                    try {
                        JSONArray videos_data = new JSONArray(response.toString());
                        for (int j = 0; j < videos_data.length(); j++) {
                            JSONObject item = videos_data.getJSONObject(j);
                            videos.add(new Video(item));
                        }
                        adapter.notifyDataSetChanged();
                        videosList.invalidate();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object response, Object request) {

                }
            });
        }
    }

    private class VideoClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View itemView, final int position, final long id) {
            Metrics.sendEvent(GenreActivity.this, "show_video", 0);
            // position indexes the shared list directly, so it relies on the adapter showing items
            // in list order.
            Video video_item = videos.get(position);
            Intent i = new Intent(GenreActivity.this, VODActivity.class);
            i.putExtra("video_id", video_item.id);
            startActivityForResult(i, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 from a child screen is passed on to this screen's caller and this screen
        // closes; other codes are ignored.
        if (resultCode == 1) {
            setResult(resultCode);
            finish();
        }
    }
}
