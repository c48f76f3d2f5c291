/*
 * Connects the annotated view fields of RecommendedProgramsActivity to views found by id, and
 * clears them again. The one-argument constructor searches the activity window's decor view. The
 * two-argument constructor looks up the toolbar, custom toolbar, title, search icon and program
 * grid, and each must exist with the expected class. unbind can run only once, because it drops
 * the activity reference first and a second call then throws.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RecommendedProgramsActivity_ViewBinding implements Unbinder {
    private RecommendedProgramsActivity target;

    public RecommendedProgramsActivity_ViewBinding(RecommendedProgramsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public RecommendedProgramsActivity_ViewBinding(RecommendedProgramsActivity target, View source) {
        this.target = target;

        // Butterknife's findRequiredViewAsType throws when the id is missing from source or the
        // view has another class, and its message names the field.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.customToolbar = Utils.findRequiredViewAsType(source, R.id.custom_toolbar, "field 'customToolbar'", RelativeLayout.class);
        target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
        target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", ImageView.class);
        target.programsList = Utils.findRequiredViewAsType(source, R.id.programsList, "field 'programsList'", ExpandableHeightGridView.class);
    }

    @Override
    public void unbind() {
        RecommendedProgramsActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is cleared before the fields are nulled, so a repeated unbind stops at the
        // check above.
        this.target = null;

        target.toolbar = null;
        target.customToolbar = null;
        target.mTitleTextView = null;
        target.mSearchWidget = null;
        target.programsList = null;
    }
}
