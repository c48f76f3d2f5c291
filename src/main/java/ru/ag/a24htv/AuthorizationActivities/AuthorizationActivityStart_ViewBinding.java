/*
 * Connects an AuthorizationActivityStart instance to its layout. The constructor looks up nine
 * views by resource id, stores them in the activity's fields, and wires a debounced click on the
 * close-dialog view to the activity's closeDialog method. unbind reverses this by nulling those
 * fields and detaching the click listener, and it may run only once per binding.
 */
package ru.ag.a24htv.AuthorizationActivities;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class AuthorizationActivityStart_ViewBinding implements Unbinder {
  private AuthorizationActivityStart target;

  private View closeDialogView;

  /**
   * Searches the activity window's decor view, so the layout must already be in the window when
   * this runs.
   */
  public AuthorizationActivityStart_ViewBinding(AuthorizationActivityStart target) {
    this(target, target.getWindow().getDecorView());
  }

  public AuthorizationActivityStart_ViewBinding(final AuthorizationActivityStart target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the field when the id is absent or the view
    // has another type, so the layout and these ids must stay in step.
    target.container = Utils.findRequiredViewAsType(source, R.id.content_frame, "field 'container'", RelativeLayout.class);
    target.action_button = Utils.findRequiredViewAsType(source, R.id.action_button, "field 'action_button'", Button.class);
    target.welcome_text = Utils.findRequiredViewAsType(source, R.id.welcome_text, "field 'welcome_text'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar2, "field 'progressBar'", ProgressBar.class);
    target.tosLabel = Utils.findRequiredViewAsType(source, R.id.tos_label, "field 'tosLabel'", TextView.class);
    target.agreementDialog = Utils.findRequiredViewAsType(source, R.id.agreement_dialog, "field 'agreementDialog'", RelativeLayout.class);
    target.dialogHeader = Utils.findRequiredViewAsType(source, R.id.dialog_header, "field 'dialogHeader'", TextView.class);
    target.dialog_header_bar = Utils.findRequiredViewAsType(source, R.id.dialog_header_bar, "field 'dialog_header_bar'", RelativeLayout.class);
    target.userAgreement = Utils.findRequiredViewAsType(source, R.id.userAgreement, "field 'userAgreement'", TextView.class);
    view = Utils.findRequiredView(source, R.id.closeDialog, "method 'closeDialog'");
    // Kept so that unbind can detach the listener later.
    closeDialogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeDialog();
      }
    });
  }

  @Override
  public void unbind() {
    AuthorizationActivityStart target = this.target;
    // Clearing target first makes a second unbind call fail here instead of touching released
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.action_button = null;
    target.welcome_text = null;
    target.progressBar = null;
    target.tosLabel = null;
    target.agreementDialog = null;
    target.dialogHeader = null;
    target.dialog_header_bar = null;
    target.userAgreement = null;

    closeDialogView.setOnClickListener(null);
    closeDialogView = null;
  }
}
