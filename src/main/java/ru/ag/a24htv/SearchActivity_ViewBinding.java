/*
 * Connects the annotated view fields of SearchActivity to views found by id, and clears them
 * again. The one-argument constructor searches the activity window's decor view. The two-argument
 * constructor fills the toolbar, custom toolbar, search field, result list, empty-result text and
 * pin layout, and each must exist with the expected class. unbind can run only once, because the
 * activity reference is dropped before the fields are nulled.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SearchActivity_ViewBinding implements Unbinder {
    private SearchActivity target;

    public SearchActivity_ViewBinding(SearchActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SearchActivity_ViewBinding(SearchActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.customToolbar = Utils.findRequiredViewAsType(source, R.id.custom_toolbar, "field 'customToolbar'", RelativeLayout.class);
        // The search field is bound as the appcompat SearchView, the class the activity field
        // declares. A view of another class at this id makes the lookup throw.
        target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", SearchView.class);
        target.searchResult = Utils.findRequiredViewAsType(source, R.id.searchResult, "field 'searchResult'", RecyclerView.class);
        target.emptySearch = Utils.findRequiredViewAsType(source, R.id.empty_search, "field 'emptySearch'", TextView.class);
        target.parentPinLayout = Utils.findRequiredViewAsType(source, R.id.parentPinLayout, "field 'parentPinLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SearchActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // After this, a second unbind throws at the null check above instead of nulling the fields
        // again.
        this.target = null;

        target.toolbar = null;
        target.customToolbar = null;
        target.mSearchWidget = null;
        target.searchResult = null;
        target.emptySearch = null;
        target.parentPinLayout = null;
    }
}
