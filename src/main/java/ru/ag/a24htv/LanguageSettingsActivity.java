/*
 * Settings screen for ordering audio languages by dragging. It lists Garbage.audioLanguages in a
 * RecyclerView sized to fit every row and lets the adapter reorder it through an ItemTouchHelper.
 * The resulting priority is saved when the screen pauses. A row being dragged is highlighted and
 * reset when released.
 */
package ru.ag.a24htv;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.DataAdapters.LanguagesAdapter;

public class LanguageSettingsActivity extends AppCompatActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.custom_toolbar) RelativeLayout customToolbar;
    @BindView(R.id.title)TextView mTitleTextView;
    @BindView(R.id.search) ImageView mSearchWidget;
    @BindView(R.id.languagesList) RecyclerView languagesList;
    @BindView(R.id.language_block) LinearLayout languageBlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_settings);
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.MainBack));
        }

        // From Android P the layout extends under the system bars, so the toolbar grows by the
        // status-bar height and the content block is padded at top and bottom to stay clear of
        // both bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            int h = toolbar.getLayoutParams().height;
            ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
            layoutParams.height = h + Application24htv.getStatusbarHeight(this);
            toolbar.setLayoutParams(layoutParams);
            toolbar.setPadding(0, Application24htv.getStatusbarHeight(this),0,0);

            languageBlock.setPadding(0, Application24htv.getStatusbarHeight(this) + Garbage.status_padding,0, Application24htv.getNavbarHeight(this));
        }

        if (toolbar!=null) {
            setSupportActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.bringToFront();
        }

        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (getResources().getBoolean(R.bool.isTablet)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        customToolbar.setVisibility(View.VISIBLE);
        // Search is hidden on this screen.
        mSearchWidget.setVisibility(View.GONE);

        mTitleTextView.setTypeface(Garbage.fontSemibold);
        mTitleTextView.setText(getResources().getString(R.string.language_settings));

        float scale = getResources().getDisplayMetrics().density;

        // The list gets a fixed height of 55dp per language instead of wrapping its content, e.g.
        // 4 languages at density 2 give 55*2*4 = 440px. The count is read once, so the height does
        // not follow later changes to the list's size.
        int languages_count = Garbage.audioLanguages.size();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)languagesList.getLayoutParams();
        params.height = (int)(55*scale*languages_count);
        languagesList.setLayoutParams(params);

        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        languagesList.setLayoutManager(llm);

        // The adapter is given Garbage.audioLanguages directly rather than a separate list.
        LanguagesAdapter mAdapter = new LanguagesAdapter(this, Garbage.audioLanguages);
        languagesList.setAdapter(mAdapter);

        // Subclassed only to change how a row looks during a drag; gesture handling stays with the
        // parent callback.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter) {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);

                // Only the drag state highlights the row, with a white title and a fully opaque
                // indicator. Other states, including idle where the holder can be null, are left
                // alone.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    TextView name = viewHolder.itemView.findViewById(R.id.title);
                    name.setTextColor(getResources().getColor(R.color.White));

                    View drag_indicator = viewHolder.itemView.findViewById(R.id.drag_indicator);
                    drag_indicator.setAlpha(1);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Called when a row's interaction ends; it resets the title to semi-transparent
                // white and the indicator alpha to 0.8.
                super.clearView(recyclerView, viewHolder);

                TextView name = viewHolder.itemView.findViewById(R.id.title);
                name.setTextColor(getResources().getColor(R.color.SemiTransparentWhite));

                View drag_indicator = viewHolder.itemView.findViewById(R.id.drag_indicator);
                drag_indicator.setAlpha(0.8f);
            }
        };

        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(languagesList);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Saving in onPause stores the order whenever the screen leaves the foreground, including
        // after the up arrow finishes it.
        Garbage.saveAudioPriority(this);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes the screen, and onPause then saves the order.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
