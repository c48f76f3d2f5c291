/*
 * Adapts the menu item list to a sticky-header list. getView fills the shared row layout with each
 * item's title, getHeaderId sorts positions into three sections by counting against
 * Garbage.filters, and getHeaderView titles each section. The grouping depends only on position,
 * so the fixed entries, programme filters and video filters must stay in that order. The size of
 * Garbage.filters must also equal the number of programme entries in items.
 */
package ru.ag.a24htv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The drawer's entries under sticky headers: the two fixed entries, then the programme filters,
 * then the video filters (the order MainActivity.filters is built in).
 */
public class DrawerAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final MainActivity activity;
    private final int resource;
    private final ArrayList<MainActivity.ItemOfMenu> items;

    public DrawerAdapter(MainActivity activity, int resource, ArrayList<MainActivity.ItemOfMenu> items) {
        this.activity = activity;
        this.resource = resource;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item's own id, not its position, is what list click callbacks receive.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and then recycled, so the typeface and title are set on every
        // call: a recycled view may still show another position.
        if (convertView == null) convertView = LayoutInflater.from(activity).inflate(resource, parent, false);
        TextView title = convertView.findViewById(R.id.title);
        title.setTypeface(Garbage.fontRegular);
        title.setText(items.get(position).title);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = LayoutInflater.from(activity).inflate(R.layout.drawer_list_header, parent, false);
        TextView title = convertView.findViewById(R.id.title);
        title.setTypeface(Garbage.fontSemibold);
        long header = getHeaderId(position);
        // Section 0 sits above the two fixed entries and takes the app name as its header.
        title.setText(header == 1 ? R.string.menu_programs : header == 2 ? R.string.menu_videos : R.string.app_name);
        return convertView;
    }

    /**
     * 0 for the fixed entries, 1 for the programme filters, 2 for the video filters.
     */
    @Override
    public long getHeaderId(int position) {
        if (position < 2) return 0;
        // With 3 programme filters, positions 2 to 4 give 1 and positions from 5 on give 2.
        return position < Garbage.filters.size() + 2 ? 1 : 2;
    }
}
