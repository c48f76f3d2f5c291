/*
 * Binds PacketActivity's toolbar, package details, channel grid, item images, parental PIN views,
 * scroll view and progress bar by id. It also connects two click targets: subscribe runs subscribe
 * and cancelDialog runs hideParental. Every lookup is required, so the layout must contain each id
 * before binding. unbind clears every field and both listeners, and throws if it is called twice.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PacketActivity_ViewBinding implements Unbinder {
  private PacketActivity target;

  /**
   * view7f090093 holds the subscribe view and view7f090063 the cancelDialog view, so that unbind
   * can detach their listeners.
   */
  private View view7f090093;

  private View view7f090063;

  public PacketActivity_ViewBinding(PacketActivity target) {
    // Uses the window's decor view as the root of the search.
    this(target, target.getWindow().getDecorView());
  }

  public PacketActivity_ViewBinding(final PacketActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when its id is missing or the view found there is not of the requested
    // class.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.customToolbar = Utils.findRequiredViewAsType(source, R.id.custom_toolbar, "field 'customToolbar'", RelativeLayout.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", ImageView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    // subscribe is both a field and a click target. The view is found once, cast to Button for the
    // field, and the same view gets the listener.
    view = Utils.findRequiredView(source, R.id.subscribe, "field 'subscribe' and method 'subscribe'");
    target.subscribe = Utils.castView(view, R.id.subscribe, "field 'subscribe'", Button.class);
    view7f090093 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.subscribe();
      }
    });
    target.channelsList = Utils.findRequiredViewAsType(source, R.id.channelsList, "field 'channelsList'", ExpandableHeightGridView.class);
    target.amediatekaItem = Utils.findRequiredViewAsType(source, R.id.amediatekaItem, "field 'amediatekaItem'", ImageView.class);
    target.ctpremItem = Utils.findRequiredViewAsType(source, R.id.ctpremItem, "field 'ctpremItem'", ImageView.class);
    target.megogoItem = Utils.findRequiredViewAsType(source, R.id.megogoItem, "field 'megogoItem'", ImageView.class);
    target.parentPinLayout = Utils.findRequiredViewAsType(source, R.id.parentPinLayout, "field 'parentPinLayout'", LinearLayout.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progressBar3, "field 'progress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.cancelDialog, "method 'hideParental'");
    view7f090063 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideParental();
      }
    });
  }

  @Override
  public void unbind() {
    PacketActivity target = this.target;
    // Clearing target first makes a repeated unbind throw here.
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
    target.parentPinLayout = null;
    target.code = null;
    target.scrollView = null;
    target.progress = null;

    // Removes both listeners, so neither keeps a reference to the activity.
    view7f090093.setOnClickListener(null);
    view7f090093 = null;
    view7f090063.setOnClickListener(null);
    view7f090063 = null;
  }
}
