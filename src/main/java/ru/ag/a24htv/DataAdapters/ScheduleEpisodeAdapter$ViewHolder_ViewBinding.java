/*
 * Attaches the five view fields of ScheduleEpisodeAdapter's row holder to the views of an inflated
 * schedule row, and detaches them. Each lookup searches under the source view by id and checks the
 * class. It throws with the quoted field name if the id is missing or the view has another type,
 * so a layout change shows at bind time. unbind sets the same fields to null and clears its
 * target, so a second call throws.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.DataAdapters.ScheduleEpisodeAdapter.ViewHolder;
import ru.ag.a24htv.R;

public class ScheduleEpisodeAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ViewHolder target;

    @UiThread
    public ScheduleEpisodeAdapter$ViewHolder_ViewBinding(ViewHolder target, View source) {
        this.target = target;

        target.episodeCotnainer = Utils.findRequiredViewAsType(source, R.id.episodeCotnainer, "field 'episodeCotnainer'", RelativeLayout.class);
        target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
        target.toProgram = Utils.findRequiredViewAsType(source, R.id.toProgram, "field 'toProgram'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.episodeCotnainer = null;
        target.time = null;
        target.title = null;
        target.subtitle = null;
        target.toProgram = null;
    }
}
