/*
 * Binds PromocodeActivity's annotated fields to views of its layout. It routes clicks on the
 * action button to sendPromocode and clicks on the success and skip buttons to
 * launchProfileActivity. The three clicked views are kept so unbind can remove their listeners
 * after clearing the activity's fields, and unbind may run only once per binding. It has no parent
 * binding and implements Unbinder directly.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PromocodeActivity_ViewBinding implements Unbinder {
  private PromocodeActivity target;

  /**
   * Held only so unbind can detach its listener.
   */
  private View actionButtonClickView;

  private View successButtonClickView;

  private View skipButtonClickView;

  @UiThread
  public PromocodeActivity_ViewBinding(PromocodeActivity target) {
    // Uses the decor view as the root, so ids are found anywhere in the window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PromocodeActivity_ViewBinding(final PromocodeActivity target, View source) {
    this.target = target;

    View view;
    // A missing id throws an IllegalStateException whose message names both the field and the
    // method that need it.
    view = Utils.findRequiredView(source, R.id.action_button, "field 'action_button' and method 'sendPromocode'");
    target.action_button = Utils.castView(view, R.id.action_button, "field 'action_button'", Button.class);
    actionButtonClickView = view;
    // Debounced, so taps within the same frame trigger a single sendPromocode.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendPromocode();
      }
    });
    target.promocode = Utils.findRequiredViewAsType(source, R.id.promocode, "field 'promocode'", EditText.class);
    target.authHelpText = Utils.findRequiredViewAsType(source, R.id.auth_help_text, "field 'authHelpText'", TextView.class);
    target.auth_header = Utils.findRequiredViewAsType(source, R.id.auth_header, "field 'auth_header'", TextView.class);
    target.congrats_text = Utils.findRequiredViewAsType(source, R.id.congrats_text, "field 'congrats_text'", TextView.class);
    view = Utils.findRequiredView(source, R.id.success_button, "field 'success_button' and method 'launchProfileActivity'");
    target.success_button = Utils.castView(view, R.id.success_button, "field 'success_button'", Button.class);
    successButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchProfileActivity();
      }
    });
    // skip_button shares launchProfileActivity with success_button, but each has its own listener.
    view = Utils.findRequiredView(source, R.id.skip_button, "field 'skip_button' and method 'launchProfileActivity'");
    target.skip_button = Utils.castView(view, R.id.skip_button, "field 'skip_button'", Button.class);
    skipButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchProfileActivity();
      }
    });
    target.indicator_container = Utils.findRequiredViewAsType(source, R.id.indicator_container, "field 'indicator_container'", LinearLayout.class);
    target.congrats_layout = Utils.findRequiredViewAsType(source, R.id.congrats_layout, "field 'congrats_layout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PromocodeActivity target = this.target;
    // A second call throws here rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.action_button = null;
    target.promocode = null;
    target.authHelpText = null;
    target.auth_header = null;
    target.congrats_text = null;
    target.success_button = null;
    target.skip_button = null;
    target.indicator_container = null;
    target.congrats_layout = null;

    // Removing the listeners stops these views from referencing the activity through the anonymous
    // classes.
    actionButtonClickView.setOnClickListener(null);
    actionButtonClickView = null;
    successButtonClickView.setOnClickListener(null);
    successButtonClickView = null;
    skipButtonClickView.setOnClickListener(null);
    skipButtonClickView = null;
  }
}
