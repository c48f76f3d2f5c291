/*
 * Connects the ChannelCategoryActivity fields to their views: the constructor finds each required
 * view by id, casts it, and stores it in the matching field. It also hooks the cancelDialog view
 * to hideParental through a debounced click listener. unbind undoes all of this, first the fields
 * and listener here and then the parent class's bindings, and throws if it is called a second
 * time.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChannelCategoryActivity_ViewBinding extends Basic24htvActivity_ViewBinding {
  private ChannelCategoryActivity target;

  private View view7f0a00b4;

  public ChannelCategoryActivity_ViewBinding(ChannelCategoryActivity target) {
    // Uses the window's decor view as the root for all the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  public ChannelCategoryActivity_ViewBinding(final ChannelCategoryActivity target, View source) {
    super(target, source);

    this.target = target;

    target.channelsList = Utils.findRequiredViewAsType(source, R.id.channelsList, "field 'channelsList'", ExpandableHeightGridView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pullToRefresh, "field 'pullToRefresh'", SwipeRefreshLayout.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", ImageView.class);
    target.parentPinLayout = Utils.findRequiredViewAsType(source, R.id.parentPinLayout, "field 'parentPinLayout'", LinearLayout.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
    // The view reference is kept so that unbind can detach its click listener later.
    view7f0a00b4 = Utils.findRequiredView(source, R.id.cancelDialog, "method 'hideParental'");
    view7f0a00b4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideParental();
      }
    });
  }

  @Override
  public void unbind() {
    ChannelCategoryActivity target = this.target;
    // The target is cleared on the first unbind, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.channelsList = null;
    target.pullToRefresh = null;
    target.mTitleTextView = null;
    target.mSearchWidget = null;
    target.parentPinLayout = null;
    target.code = null;

    view7f0a00b4.setOnClickListener(null);
    view7f0a00b4 = null;

    super.unbind();
  }
}
