/*
 * A sticky-header list view that always excludes itself and its children from autofill, whatever
 * value callers pass.
 */
package ru.ag.a24htv;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CustomStickyHeaderListView extends StickyListHeadersListView {

    public CustomStickyHeaderListView(Context context) {
        super(context);
    }

    public CustomStickyHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomStickyHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImportantForAutofill(int value) {
        // Below Android O the call is dropped, because this autofill API exists only from that
        // version; the passed value is always ignored.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            super.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    }
}
