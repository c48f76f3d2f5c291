/*
 * Connects SearchAdapter's row holder to the views of an inflated search result row: the two text
 * labels, the thumbnail, the text and outer layouts, and the RecyclerView used for live channels.
 * Every lookup is by id under the source view with a class check, so a missing or wrongly typed
 * view throws at bind time and names the field. unbind clears the holder's references and its own
 * target, and throws if called a second time.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.DataAdapters.SearchAdapter.ViewHolder;
import ru.ag.a24htv.R;

public class SearchAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ViewHolder target;

    @UiThread
    public SearchAdapter$ViewHolder_ViewBinding(ViewHolder target, View source) {
        this.target = target;

        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", TextView.class);
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        target.textBlock = Utils.findRequiredViewAsType(source, R.id.textBlock, "field 'textBlock'", LinearLayout.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
        target.liveList = Utils.findRequiredViewAsType(source, R.id.liveList, "field 'liveList'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
        target.type = null;
        target.image = null;
        target.textBlock = null;
        target.container = null;
        target.liveList = null;
    }
}
