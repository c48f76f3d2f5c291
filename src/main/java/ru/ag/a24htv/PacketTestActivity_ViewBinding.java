/*
 * Connects a PacketTestActivity's view fields to the views in its layout through Butter Knife, and
 * sends clicks on the subscribe button to subscribeClick. The one-argument constructor searches
 * the window's decor view. The two-argument constructor looks up every view as required, so a
 * missing id or a wrong view type fails while binding instead of leaving a null field. unbind
 * undoes all of this and may be called only once, because the cleared target is how it detects a
 * second call.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PacketTestActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; set to null by unbind, and that null marks the bindings
   * as already released.
   */
  private PacketTestActivity target;

  /**
   * Keeps the subscribe button so unbind can still detach its click listener after
   * target.subscribe has been nulled.
   */
  private View view2131361955;

  public PacketTestActivity_ViewBinding(PacketTestActivity target) {
    // Uses the window's decor view as the search root, so every view in the content layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public PacketTestActivity_ViewBinding(final PacketTestActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.customToolbar = Utils.findRequiredViewAsType(source, R.id.custom_toolbar, "field 'customToolbar'", RelativeLayout.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", ImageView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    // The subscribe view is looked up once and used for both the field and the click handler, so
    // the lookup and the cast are separate steps.
    view = Utils.findRequiredView(source, R.id.subscribe, "field 'subscribe' and method 'subscribeClick'");
    target.subscribe = Utils.castView(view, R.id.subscribe, "field 'subscribe'", Button.class);
    view2131361955 = view;
    // Butter Knife's debouncing listener ignores rapid repeat clicks, so subscribeClick is not
    // fired twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.subscribeClick();
      }
    });
    target.channelsList = Utils.findRequiredViewAsType(source, R.id.channelsList, "field 'channelsList'", ExpandableHeightGridView.class);
    target.amediatekaItem = Utils.findRequiredViewAsType(source, R.id.amediatekaItem, "field 'amediatekaItem'", ImageView.class);
    target.ctpremItem = Utils.findRequiredViewAsType(source, R.id.ctpremItem, "field 'ctpremItem'", ImageView.class);
    target.megogoItem = Utils.findRequiredViewAsType(source, R.id.megogoItem, "field 'megogoItem'", ImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    PacketTestActivity target = this.target;
    // A second unbind throws here instead of failing later on the nulled listener view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.customToolbar = null;
    target.mTitleTextView = null;
    target.mSearchWidget = null;
    target.price = null;
    target.description = null;
    target.subscribe = null;
    target.channelsList = null;
    target.amediatekaItem = null;
    target.ctpremItem = null;
    target.megogoItem = null;
    target.scrollView = null;

    // The listener is removed through the saved reference, because the target's subscribe field
    // has already been cleared above.
    view2131361955.setOnClickListener(null);
    view2131361955 = null;
  }
}
