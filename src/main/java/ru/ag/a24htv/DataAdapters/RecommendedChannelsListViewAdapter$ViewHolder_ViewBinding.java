/*
 * Connects the four view fields of RecommendedChannelsListViewAdapter's row holder to the views of
 * an inflated row, and clears them again. Each lookup searches under the source view by id and
 * checks the class. A missing id or a view of another type throws an exception that quotes the
 * field name, so a layout change fails when the row is bound rather than at a later cast.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.DataAdapters.RecommendedChannelsListViewAdapter.ViewHolder;
import ru.ag.a24htv.R;

public class RecommendedChannelsListViewAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ViewHolder target;

    @UiThread
    public RecommendedChannelsListViewAdapter$ViewHolder_ViewBinding(ViewHolder target, View source) {
        this.target = target;

        target.cover = Utils.findRequiredViewAsType(source, R.id.image, "field 'cover'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.name, "field 'title'", TextView.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.channelContainer, "field 'container'", LinearLayout.class);
        target.cont = Utils.findRequiredViewAsType(source, R.id.cont, "field 'cont'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ViewHolder target = this.target;
        // A second unbind finds target already null and throws, so each binding can be unbound
        // exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cover = null;
        target.title = null;
        target.container = null;
        target.cont = null;
    }
}
