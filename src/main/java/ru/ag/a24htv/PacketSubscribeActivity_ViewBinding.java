/*
 * Connects PacketSubscribeActivity to its layout. The constructor looks up each view by id and
 * stores it in the matching activity field; Utils fails the lookup if a view is missing or has
 * another type. It also wires the subscribe and cancelDialog views to subscribe() and
 * hideParental() through debouncing click listeners. unbind reverses all of this, and only once.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PacketSubscribeActivity_ViewBinding implements Unbinder {
  private PacketSubscribeActivity target;

  private View view7f0a0358;

  private View view7f0a00b4;

  /**
   * Uses the window's decor view as the root, so ids are searched across the whole activity
   * layout.
   */
  public PacketSubscribeActivity_ViewBinding(PacketSubscribeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PacketSubscribeActivity_ViewBinding(final PacketSubscribeActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.customToolbar = Utils.findRequiredViewAsType(source, R.id.custom_toolbar, "field 'customToolbar'", RelativeLayout.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", ImageView.class);
    target.agreementText = Utils.findRequiredViewAsType(source, R.id.agreementText, "field 'agreementText'", TextView.class);
    target.parentPinLayout = Utils.findRequiredViewAsType(source, R.id.parentPinLayout, "field 'parentPinLayout'", LinearLayout.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progressBar3, "field 'progress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.subscribe, "method 'subscribe'");
    // The clicked views are kept so unbind can detach their listeners.
    view7f0a0358 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.subscribe();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelDialog, "method 'hideParental'");
    view7f0a00b4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideParental();
      }
    });
  }

  /**
   * A second call finds target null and throws IllegalStateException. Otherwise it nulls every
   * bound view field of the activity and removes both click listeners, so the views no longer call
   * back into it.
   */
  @Override
  public void unbind() {
    PacketSubscribeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.customToolbar = null;
    target.mTitleTextView = null;
    target.mSearchWidget = null;
    target.agreementText = null;
    target.parentPinLayout = null;
    target.code = null;
    target.progress = null;

    view7f0a0358.setOnClickListener(null);
    view7f0a0358 = null;
    view7f0a00b4.setOnClickListener(null);
    view7f0a00b4 = null;
  }
}
