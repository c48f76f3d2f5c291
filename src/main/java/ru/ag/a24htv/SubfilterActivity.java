/*
 * Hosts a ShowsFragment for one programme filter and sets the toolbar title from the intent. The
 * fragment is either found or newly added, and it then gets a ProgramFilter built from a small
 * JSON object holding the intent's id and name. initLayout must run before initSpecificElements,
 * because the latter uses the title view bound there.
 */
package ru.ag.a24htv;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.ProgramFilter;
import ru.ag.a24htv.MainFragments.ShowsFragment;

/**
 * The programmes of one filter ("filter_id", titled "filter_name"): ShowsFragment's paged grid,
 * hosted under a toolbar.
 */
public class SubfilterActivity extends Basic24htvActivity {

    /**
     * Bound by ButterKnife in initLayout and cleared by SubfilterActivity_ViewBinding.unbind.
     */
    @BindView(R.id.title) TextView mTitleTextView;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_subfilter);
        ButterKnife.bind(this);
    }

    @Override
    public void initSpecificElements(Bundle savedInstanceState) {
        customToolbar.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitleTextView.setTypeface(Garbage.fontSemibold);
        mTitleTextView.setText(getIntent().getStringExtra("filter_name"));

        // A restored fragment lost its filter, so it is handed over again.
        ShowsFragment fragment = (ShowsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // After a recreation the fragment manager already holds the fragment, so a second one is
        // not stacked on top.
        if (fragment == null) {
            fragment = new ShowsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
        try {
            JSONObject filter = new JSONObject();
            // A missing "filter_id" becomes -1 and is passed on unchecked.
            filter.put("id", getIntent().getIntExtra("filter_id", -1));
            filter.put("name", getIntent().getStringExtra("filter_name"));
            fragment.setFilter(new ProgramFilter(filter));
        } catch (JSONException e) {
            // On a JSONException the fragment gets no filter, and only the stack trace is printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((Application24htv) getApplication()).setCurrentActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow just finishes this screen, returning to whatever opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
