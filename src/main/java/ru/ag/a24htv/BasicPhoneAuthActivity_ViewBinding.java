/*
 * Connects the phone-login activity's layout to its fields and click handlers. The superclass
 * binding runs first. Then each view is looked up by id under the given root, and views bound to
 * fields are cast to the field's type. Four views get click listeners that forward to methods on
 * the activity. Views that carry only a listener are kept in private fields so unbind can detach
 * the listener later. unbind may run once: it clears the activity's fields and these listeners,
 * then lets the superclass clear its own bindings.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BasicPhoneAuthActivity_ViewBinding extends BasicAuthActivity_ViewBinding {
  private BasicPhoneAuthActivity target;

  /**
   * Kept so unbind can remove the listener; the activity also holds this same view as
   * action_button.
   */
  private View actionButtonView;

  private View goBackView;

  private View userLoginLayoutView;

  private View userPasswordLayoutView;

  /**
   * The window's decor view is the search root, so ids are found anywhere in the activity window;
   * the window must already have its content set.
   */
  public BasicPhoneAuthActivity_ViewBinding(BasicPhoneAuthActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BasicPhoneAuthActivity_ViewBinding(final BasicPhoneAuthActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the quoted text names the field in that
    // error.
    target.container = Utils.findRequiredView(source, R.id.content_frame, "field 'container'");
    // This view is both a field and a click target, so it is looked up once untyped, then castView
    // checks that it is a Button before the assignment.
    view = Utils.findRequiredView(source, R.id.action_button, "field 'action_button' and method 'clickButton'");
    target.action_button = Utils.castView(view, R.id.action_button, "field 'action_button'", Button.class);
    actionButtonView = view;
    // DebouncingOnClickListener ignores further clicks until a posted re-enable has run on the
    // main thread, so a quick double tap calls clickButton only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickButton();
      }
    });
    target.user_login = Utils.findRequiredViewAsType(source, R.id.user_login, "field 'user_login'", EditText.class);
    target.user_password = Utils.findRequiredViewAsType(source, R.id.user_password, "field 'user_password'", EditText.class);
    target.authHelpText = Utils.findRequiredViewAsType(source, R.id.auth_help_text, "field 'authHelpText'", TextView.class);
    target.auth_header = Utils.findRequiredViewAsType(source, R.id.auth_header, "field 'auth_header'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar2, "field 'progressBar'", ProgressBar.class);
    // This view and the two row layouts below are bound only for clicks and are not stored on the
    // activity.
    view = Utils.findRequiredView(source, R.id.go_back, "method 'go_back'");
    goBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.go_back();
      }
    });
    // A click anywhere on this layout, not just on the field inside it, is forwarded to
    // focusLogin.
    view = Utils.findRequiredView(source, R.id.user_login_rlayout, "method 'focusLogin'");
    userLoginLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.focusLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_password_rlayout, "method 'focusPassword'");
    userPasswordLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.focusPassword();
      }
    });
  }

  @Override
  public void unbind() {
    BasicPhoneAuthActivity target = this.target;
    // target doubles as the bound flag: a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.action_button = null;
    target.user_login = null;
    target.user_password = null;
    target.authHelpText = null;
    target.auth_header = null;
    target.progressBar = null;

    // Listeners are removed before the references are dropped, so the views no longer call back
    // into the activity.
    actionButtonView.setOnClickListener(null);
    actionButtonView = null;
    goBackView.setOnClickListener(null);
    goBackView = null;
    userLoginLayoutView.setOnClickListener(null);
    userLoginLayoutView = null;
    userPasswordLayoutView.setOnClickListener(null);
    userPasswordLayoutView = null;

    // Superclass cleanup runs last, the reverse of the constructor, where super ran first.
    super.unbind();
  }
}
