/*
 * Fills the five view fields of a ScheduleDayListViewAdapter.ViewHolder from one schedule row and
 * nulls them again on unbind. Every lookup is required, so a layout missing any of these ids fails
 * while binding rather than leaving a null field for getView to trip over.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class ScheduleDayListViewAdapter$ViewHolder_ViewBinding implements Unbinder
{
    private ScheduleDayListViewAdapter.ViewHolder target;

    public ScheduleDayListViewAdapter$ViewHolder_ViewBinding(ScheduleDayListViewAdapter.ViewHolder target, View source)
    {
        this.target = target;

        // The quoted text names the field in the error raised when the id is absent or its view is
        // of another type.
        target.episodeCotnainer = Utils.findRequiredViewAsType(source, R.id.episodeCotnainer, "field 'episodeCotnainer'", RelativeLayout.class);
        target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
        target.toProgram = Utils.findRequiredViewAsType(source, R.id.toProgram, "field 'toProgram'", ImageView.class);

    }

    @Override
    public void unbind()
    {
        ScheduleDayListViewAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields means a repeated unbind hits the check above and
        // throws.
        this.target = null;

        target.episodeCotnainer = null;
        target.time = null;
        target.title = null;
        target.subtitle = null;
        target.toProgram = null;
    }
}
