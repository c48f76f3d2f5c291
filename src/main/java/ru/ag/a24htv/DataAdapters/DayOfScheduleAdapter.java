/*
 * Shows schedule days as tappable items and tracks which one is active. Each item covers the 24
 * hours starting at its timestamp in epoch seconds. The item containing the current time gets a
 * larger layout weight, and the item flagged is_active gets the white style. A tap reports the day
 * to the hosting context, which must implement UsesScheduleDays, and then setCurrent moves
 * is_active to that day and rebinds the items.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Calendar;

import ru.ag.a24htv.Data.DayOfSchedule;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.R;
import ru.ag.a24htv.UsesScheduleDays;

public class DayOfScheduleAdapter extends RecyclerView.Adapter<DayOfScheduleAdapter.CustomViewHolder> {


    private final ArrayList<DayOfSchedule> feedItemList;
    private final Context mContext;

    class CustomViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.day_container) LinearLayout day_container;
        @BindView(R.id.day_text) TextView day_text;

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public DayOfScheduleAdapter(Context context, ArrayList<DayOfSchedule> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dayofschedule_item, null, false);

        return new DayOfScheduleAdapter.CustomViewHolder(view);
    }

    @Override
    public void onViewRecycled(CustomViewHolder holder) {
        super.onViewRecycled(holder);

    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        final DayOfSchedule dayOfSchedule = feedItemList.get(i);

        Calendar calendar = Calendar.getInstance();
        int unix_timestamp = (int)(calendar.getTimeInMillis() / 1000);

        // The window is half-open. An item at 1000 covers 1000 through 87399, so an item starting
        // at 87400 owns that second.
        if(unix_timestamp >= dayOfSchedule.timestamp && unix_timestamp < (dayOfSchedule.timestamp + 24*3600)) {
            customViewHolder.day_text.setText(dayOfSchedule.daystr);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) customViewHolder.day_text.getLayoutParams();
            // Today's text gets weight 1.0 and the else branch sets 0.5. Both branches set a
            // weight so that a reused holder never keeps the other value.
            params.weight = 1.0f;
            customViewHolder.day_text.setLayoutParams(params);

            Log.e("SCHEDULE", "current: " + calendar.toString());
        }
        else {
            customViewHolder.day_text.setText(dayOfSchedule.daystr);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) customViewHolder.day_text.getLayoutParams();
            params.weight = 0.5f;
            customViewHolder.day_text.setLayoutParams(params);

            // Shift back by 4 hours
            calendar.setTimeInMillis(( ((long)dayOfSchedule.timestamp) * 1000l) - 14400000l);

            Log.e("SCHEDULE",calendar.toString());

            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the minus one when
            // indexing days_of_week. The day computed here goes only to the log.
            int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);

            Log.e("SCHEDULE",dayOfSchedule.daystr);
            Log.e("SCHEDULE","DAY OF WEEK = " + String.valueOf(day_of_week));
            Log.e("SCHEDULE","DAY OF WEEK = " + Garbage.days_of_week[day_of_week-1]);
        }

        // Both branches first clear the background. They then apply either a plain white colour
        // with grey text or the dayofschedulebg drawable with white text.
        if(dayOfSchedule.is_active) {
            customViewHolder.day_container.setBackground(null);
            customViewHolder.day_container.setBackgroundColor(mContext.getResources().getColor(R.color.White));
            customViewHolder.day_text.setTextColor(mContext.getResources().getColor(R.color.schedule_day_text_grey));
        }
        else {
            customViewHolder.day_container.setBackground(null);
            customViewHolder.day_container.setBackground(mContext.getResources().getDrawable(R.drawable.dayofschedulebg));
            customViewHolder.day_text.setTextColor(mContext.getResources().getColor(R.color.White));
        }


        customViewHolder.day_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((UsesScheduleDays)mContext).clickOnCurrent(dayOfSchedule);
                // Runs after the host has been told. It passes the tapped day's own start time,
                // which lies inside that day's window, so that day becomes active.
                setCurrent(dayOfSchedule.timestamp);
            }
        });
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    /**
     * Returns the index of the first item whose 24-hour window contains timestamp, where 0 means
     * now. For example, items at 1000 and 87400 with a timestamp of 90000 give 1. If no item
     * matches it also returns 0, which looks the same as a match on the first item.
     */
    public int findCurrentPosition(int timestamp) {
        if(timestamp == 0) timestamp = (int)(Calendar.getInstance().getTimeInMillis() / 1000);

        int current_position = 0;
        for(int i=0;i<feedItemList.size();i++) {
            if(feedItemList.get(i).timestamp <= timestamp && (feedItemList.get(i).timestamp + 24*3600) > timestamp) {
                current_position = i;
                break;
            }
        }

        return current_position;
    }

    /**
     * Sets is_active on every item whose window contains timestamp (0 means now) and clears it on
     * all others. notifyDataSetChanged then rebinds the items so the new styles show.
     */
    public void setCurrent(int timestamp) {
        if(timestamp == 0) timestamp = (int)(Calendar.getInstance().getTimeInMillis() / 1000);

        for(int i=0;i<feedItemList.size();i++) {
            if(feedItemList.get(i).timestamp <= timestamp && (feedItemList.get(i).timestamp + 24*3600) > timestamp) {
                feedItemList.get(i).is_active = true;
            }
            else {
                feedItemList.get(i).is_active = false;
            }
        }

        notifyDataSetChanged();
    }

}
