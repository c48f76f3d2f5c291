/*
 * Binds the episode container and the buffered view of ScheduleEpisodeArrayAdapter's holder from
 * an inflated row, and clears them on unbind. The container lookup also checks its class, while
 * buff is found by id only and kept as a plain View. A missing id throws with the field name, and
 * a second unbind throws because the target is already cleared.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.DataAdapters.ScheduleEpisodeArrayAdapter.ViewHolder;
import ru.ag.a24htv.R;

public class ScheduleEpisodeArrayAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ViewHolder target;

    @UiThread
    public ScheduleEpisodeArrayAdapter$ViewHolder_ViewBinding(ViewHolder target, View source) {
        this.target = target;

        target.container = Utils.findRequiredViewAsType(source, R.id.episodeContainer, "field 'container'", RelativeLayout.class);
        target.buff = Utils.findRequiredView(source, R.id.buffered, "field 'buff'");
    }

    @Override
    @CallSuper
    public void unbind() {
        ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.buff = null;
    }
}
