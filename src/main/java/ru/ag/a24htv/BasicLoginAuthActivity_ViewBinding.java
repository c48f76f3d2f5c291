/*
 * Connects BasicLoginAuthActivity to its layout. The constructor looks up each required view,
 * casts it into the target's fields and attaches debounced click listeners that call clickButton
 * and go_back; unbind clears them.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BasicLoginAuthActivity_ViewBinding extends BasicAuthActivity_ViewBinding {
  private BasicLoginAuthActivity target;

  private View actionButtonView;

  private View goBackView;

  public BasicLoginAuthActivity_ViewBinding(BasicLoginAuthActivity target) {
    // The window's decor view is the lookup root, so any view in the activity's content can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public BasicLoginAuthActivity_ViewBinding(final BasicLoginAuthActivity target, View source) {
    // The base class binds its own fields first.
    super(target, source);

    this.target = target;

    View view;
    // A missing view throws; the description text names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.action_button, "field 'action_button' and method 'clickButton'");
    target.action_button = Utils.castView(view, R.id.action_button, "field 'action_button'", Button.class);
    // The view is kept so unbind can detach its listener later.
    actionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton();
      }
    });
    target.user_login_layout = Utils.findRequiredViewAsType(source, R.id.user_login_rlayout, "field 'user_login_layout'", RelativeLayout.class);
    target.user_login = Utils.findRequiredViewAsType(source, R.id.user_login, "field 'user_login'", EditText.class);
    target.user_password = Utils.findRequiredViewAsType(source, R.id.user_password, "field 'user_password'", EditText.class);
    target.user_password_layout = Utils.findRequiredViewAsType(source, R.id.user_password_rlayout, "field 'user_password_layout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar2, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.go_back, "method 'go_back'");
    goBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go_back();
      }
    });
  }

  @Override
  public void unbind() {
    BasicLoginAuthActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.action_button = null;
    target.user_login_layout = null;
    target.user_login = null;
    target.user_password = null;
    target.user_password_layout = null;
    target.progressBar = null;

    actionButtonView.setOnClickListener(null);
    actionButtonView = null;
    goBackView.setOnClickListener(null);
    goBackView = null;

    // The base class clears its own bindings last.
    super.unbind();
  }
}
