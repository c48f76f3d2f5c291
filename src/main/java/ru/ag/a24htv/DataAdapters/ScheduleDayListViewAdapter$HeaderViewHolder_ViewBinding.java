/*
 * Connects a ScheduleDayListViewAdapter.HeaderViewHolder to its layout by looking up the date
 * TextView in the source view, and clears that reference again on unbind.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class ScheduleDayListViewAdapter$HeaderViewHolder_ViewBinding implements Unbinder
{
    /**
     * Set to null by unbind, which also makes it the guard against a second unbind.
     */
    private ScheduleDayListViewAdapter.HeaderViewHolder target;

    public ScheduleDayListViewAdapter$HeaderViewHolder_ViewBinding(ScheduleDayListViewAdapter.HeaderViewHolder target, View source) {
        this.target = target;

        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    }

    @Override
    public void unbind() {
        ScheduleDayListViewAdapter.HeaderViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.date = null;
    }
}
