/*
 * Fills a list of channel categories, with one row per category. Each row shows a title, a
 * clickable header and a horizontal RecyclerView of at most 20 channels. Every bind builds a fresh
 * ChannelAdapter for the row and then ties the row's RecyclerView to its category in states.
 * saveStates takes a snapshot of the layout state of each tracked RecyclerView. The next getView
 * for that category restores the snapshot once and then clears it, so a scroll position survives
 * only if saveStates runs before the row is bound again.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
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
import java.util.Collections;

import ru.ag.a24htv.ChannelCategoryActivity;
import ru.ag.a24htv.ChannelComparator;
import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.ChannelCategory;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.R;

    public class ChannelsListAdapter extends ArrayAdapter<ChannelCategory> {
        public ChannelsListAdapter(Context context, int resource, ArrayList<ChannelCategory> items) {
            super(context, resource, items);
        }

        /**
         * Holds at most one entry per category id. Its view field points at the RecyclerView that
         * shows that category, or is null once that view is reused for another category.
         */
        ArrayList<SavedState> states = new ArrayList<>();

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ChannelCategory category = getItem(position);
            ViewHolder viewHolder;
            // A reused row carries the ViewHolder set as its tag when it was first inflated, so
            // its views are looked up only once.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.channel_categories_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            viewHolder.name.setText(category.name);
            viewHolder.name.setTypeface(Garbage.fontRegular);

            ArrayList<Channel> list = new ArrayList<>();
            // Sorts category.channels itself, not a copy. Categories with id -2 or below keep
            // their given order.
            if(category.id > -2) {
                Collections.sort(category.channels, new ChannelComparator());
            }

            // Copies at most the first 20 channels, so a category of 35 channels shows 20 and a
            // category of 5 shows all 5.
            for(int i=0;i<Math.min(category.channels.size(),20);i++) {
                list.add(category.channels.get(i));
            }

            Log.e("CATEGORY",category.name);

            // Long rows get an extra empty channel appended at the end
            if(list.size()>0 && list.get(list.size()-1).id != 0 && list.size()>10) {
                // With 15 channels the row gets 16 items, and with 35 it gets 21. Rows of 10 or
                // fewer, or whose last channel already has id 0, get nothing added.
                list.add(new Channel());
            }



            ChannelAdapter channelAdapter = new ChannelAdapter(getContext(),list,category.id);

            float density = getContext().getResources().getDisplayMetrics().density;

            // Fixes the list height at 108 dp in pixels (216 px at density 2.0) and places the
            // list under the header.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(108f*density));
            params.addRule(RelativeLayout.BELOW, R.id.categoryLabel);
            params.setMargins(0,0,0,0);
            viewHolder.channelsList.setLayoutParams(params);
            // The manager is set before loadState runs, so any restored layout state lands on this
            // new manager rather than the one it replaces.
            viewHolder.channelsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

            viewHolder.channelsList.setAdapter(channelAdapter);

            // The listener captures this bind's category, so a reused header opens the category it
            // currently shows. The cast below requires the context to be an Activity.
            viewHolder.categoryLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(),ChannelCategoryActivity.class);
                    intent.putExtra("category_id",category.id);

                    Metrics.sendEvent(getContext(), "select_category", category.id);

                    ((Activity)getContext()).startActivityForResult(intent, 0);
                }
            });


            viewHolder.channelsList.invalidate();

            boolean flag = true;
            // Points this category's entry at this RecyclerView. Entries for other categories that
            // still hold this RecyclerView lose it, because the reused row no longer shows them,
            // and saveStates then skips those entries.
            for(int i=0;i<states.size();i++) {
                if(states.get(i).category_id == category.id) {
                    states.get(i).view = viewHolder.channelsList;
                    flag = false;
                } else if(states.get(i).view == viewHolder.channelsList) {
                    states.get(i).view = null;
                }

            }

            // Restoring before clearing applies a saved snapshot on exactly one bind. For a
            // category with no entry yet, both calls find nothing.
            loadState(category.id);
            clearState(category.id);

            if(flag) {
                states.add(new SavedState(category.id, viewHolder.channelsList));
            }

            return convertView;
        }

        /**
         * Drops the saved state of every entry with this id but keeps the entry and its view.
         */
        public void clearState(int cat_id) {
            for(int i=0;i<states.size();i++) {
                SavedState state = states.get(i);
                if(state.category_id == cat_id) {
                    state.state = null;
                }
            }
        }

        /**
         * Snapshots the layout state of every tracked row. Entries without a view are skipped.
         */
        public void saveStates() {
            for(int i=0;i<states.size();i++) {
                SavedState state = states.get(i);
                if(state.view != null)
                    state.state = state.view.getLayoutManager().onSaveInstanceState();
            }
        }

        /**
         * Applies the saved state to the layout manager of each entry with this id. It expects
         * that entry's view to be set, which getView ensures just before calling it.
         */
        public void loadState(int cat_id) {
            for(int i=0;i<states.size();i++) {
                SavedState state = states.get(i);
                if(state.category_id == cat_id) {
                    state.view.getLayoutManager().onRestoreInstanceState(state.state);
                }
            }
        }

        /**
         * A category id, the RecyclerView last bound to it (null once reused), and its saved layout state. The state
         * is null until saveStates runs and again after clearState.
         */
        class SavedState {
            Parcelable state;
            RecyclerView view;
            int category_id;
            SavedState(int category_id) {
                this.category_id = category_id;
            }
            SavedState(int category_id, RecyclerView view) {
                this.category_id = category_id;
                this.view = view;
            }

        }

        static class ViewHolder {
            @BindView(R.id.label) TextView name;
            @BindView(R.id.categoryLabel) LinearLayout categoryLabel;
            @BindView(R.id.liveList) RecyclerView channelsList;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
