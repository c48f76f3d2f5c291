/*
 * Shows one ListView row per ProgramFilter: a name label above a horizontal RecyclerView whose
 * ProgramAdapter shows the filter's programs. A row whose list is empty, or any row while
 * User.favsChanged is set, requests the filter's programs from Api24htv. When the reply arrives,
 * filter.programs is refilled in place. Filters that come back empty are removed from this
 * adapter, and an optional MovieFragment is told whether content remains. Lists longer than ten
 * get a trailing blank Program, which ProgramAdapter draws as a view-all tile.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.ProgramFilter;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.MainFragments.MovieFragment;
import ru.ag.a24htv.R;
import ru.ag.a24htv.RecyclerItemClickListener;
import ru.ag.a24htv.SubfilterActivity;

public class ProgramFilterAdapter extends ArrayAdapter<ProgramFilter> {

    RecyclerItemClickListener listener = null;
    /**
     * Optional; while null, the empty and not-empty notifications are skipped.
     */
    MovieFragment movieFragment = null;


    public ProgramFilterAdapter(Context context, int resource, ArrayList<ProgramFilter> items) {
        super(context, resource, items);
    }

    public void setMovieFragment(MovieFragment fr) {
        movieFragment = fr;
    }

    static class ViewHolder {
        @BindView(R.id.container)
        RelativeLayout container;
        @BindView(R.id.filterName)
        TextView name;

        @BindView(R.id.filterLabel)
        LinearLayout filterLabel;

        @BindView(R.id.programsList)
        RecyclerView programsList;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final ProgramFilter filter = getItem(position);

        ViewHolder holder;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.program_filter_item, parent, false);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        }

        // Populate the data into the template view using the data object
        holder.name.setText(filter.name);


        final ProgramAdapter programAdapter;


        // A new ProgramAdapter is made on every getView, but it wraps filter.programs itself, so
        // the fetch below fills the very list it shows.
        programAdapter = new ProgramAdapter(getContext(), filter.programs, filter.id, filter.name);


        holder.programsList.setAdapter(programAdapter);


        final Api24htv server = Api24htv.getInstance(getContext());

        Log.e("FRAGMENT", "getView " + String.valueOf(filter.programs.size()));

        // While favsChanged is set, every row that is drawn refetches, not only empty ones, until
        // the row matched by the name check below clears the flag.
        if (filter.programs.size() == 0 || User.favsChanged) {

            // The second callback passed here is empty, so whatever it is called for leaves the
            // row unchanged.
            server.getProgramsByFilter(filter.id, "", 20, 0, new APICallback() {
                @Override
                public void callback(Object result, Object error) {
                    JSONArray programs;
                    try {
                        // The reply is read as a JSON array of program objects; a JSONException
                        // stops processing at that point and is only printed.
                        programs = new JSONArray(result.toString());

                        // Clearing first makes a refetch replace the list instead of adding to it.
                        if (filter.programs.size() > 0) {
                            filter.programs.clear();
                        }

                        for (int i = 0; i < programs.length(); i++) {
                            filter.programs.add(new Program(programs.getJSONObject(i)));
                        }

                        // More than ten results get one blank Program at the end: 20 fetched gives
                        // 21 items, while exactly 10 gives no tile.
                        if (filter.programs.size() > 10 ) {
                            filter.programs.add(new Program());
                        }


                        // remove also refreshes the ListView; a non-empty filter tells the
                        // fragment there is content.
                        if (filter.programs.size() == 0) {
                            remove(filter);
                        }else{
                            if(movieFragment!=null){
                                movieFragment.setNotEmpty();
                            }
                        }

                        // Checked after the removal, so the fragment hears empty only once the
                        // last filter is gone.
                        if(getCount()==0){
                            if(movieFragment!=null){
                                movieFragment.setEmpty();
                            }
                        }

                        // Only a filter whose lower-cased name contains this word clears the
                        // global flag.
                        if (filter.name.toLowerCase().contains("избранное")) {
                            User.favsChanged = false;
                        }

                        float density = getContext().getResources().getDisplayMetrics().density;

                        RelativeLayout.LayoutParams  lp ;

                        // Rows are 195dp tall on tablets and 130dp otherwise; at density 3 that is
                        // 585 or 390 px. The BELOW rule keeps the list under the label.
                        if (getContext().getResources().getBoolean(R.bool.isTablet)) {
                            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (195f * density));
                        } else {
                            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (130f * density));
                        }
                        lp.addRule(RelativeLayout.BELOW, R.id.filterLabel);
                        lp.setMargins(0, 0, 0, 0);
                        holder.programsList.setLayoutParams(lp);


                        // A RecyclerView lays out nothing without a layout manager, so one is set
                        // in both branches.
                        LinearLayoutManager HorizontalLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                        holder.programsList.setLayoutManager(HorizontalLayout);


                        // The adapter shares filter.programs, so this makes it show the refilled
                        // list.
                        programAdapter.notifyDataSetChanged();
                        holder.programsList.invalidate();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object result, Object error) {

                }
            });
        } else {

            float density = getContext().getResources().getDisplayMetrics().density;

            RelativeLayout.LayoutParams  lp;

            if (getContext().getResources().getBoolean(R.bool.isTablet)) {
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (195f * density));
            } else {
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (130f * density));
            }
            lp.addRule(RelativeLayout.BELOW, R.id.filterLabel);
            lp.setMargins(0, 0, 0, 0);
            holder.programsList.setLayoutParams(lp);

            LinearLayoutManager HorizontalLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

            holder.programsList.setLayoutManager(HorizontalLayout);

            // Same more-than-ten rule as after a fetch, but skipped when the last item already has
            // id 0, so repeated getView calls do not stack tiles.
            if(filter.programs.size()>0 && filter.programs.size()>10 && filter.programs.get(filter.programs.size()-1).id!=0) {
                filter.programs.add(new Program());
            }

            programAdapter.notifyDataSetChanged();
            holder.programsList.invalidate();

        }


        // The label opens SubfilterActivity with the filter's id and name; getContext() must be an
        // Activity for the cast.
        holder.filterLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SubfilterActivity.class);
                intent.putExtra("filter_id", filter.id);
                intent.putExtra("filter_name", filter.name);
                ((Activity) getContext()).startActivityForResult(intent, 0);
            }
        });


        holder.name.setTypeface(Garbage.fontRegular);


        // Return the completed view to render on screen
        return convertView;
    }

}
