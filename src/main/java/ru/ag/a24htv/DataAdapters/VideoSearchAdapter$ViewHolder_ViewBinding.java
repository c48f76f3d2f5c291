/*
 * Fills the name and image fields of a VideoSearchAdapter.ViewHolder from a search row and nulls
 * them on unbind. Both lookups are required, so a row layout lacking either id fails while
 * binding.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class VideoSearchAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Null after unbind, so a second unbind call throws instead of clearing again.
     */
    private VideoSearchAdapter.ViewHolder target;

    public VideoSearchAdapter$ViewHolder_ViewBinding(VideoSearchAdapter.ViewHolder target, View source) {
        this.target = target;

        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    }

    @Override
    public void unbind() {
        VideoSearchAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
        target.image = null;
    }
}
