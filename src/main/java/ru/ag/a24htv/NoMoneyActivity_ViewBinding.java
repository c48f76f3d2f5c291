/*
 * Binds NoMoneyActivity's progress bar and two text views by id, and sends clicks on the logout
 * view to logoutUser. unbind clears all of these once, and a second call throws.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NoMoneyActivity_ViewBinding implements Unbinder {
  private NoMoneyActivity target;

  private View view7f090089;

  public NoMoneyActivity_ViewBinding(NoMoneyActivity target) {
    // Searches from the window's decor view, so the activity's layout must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public NoMoneyActivity_ViewBinding(final NoMoneyActivity target, View source) {
    this.target = target;

    View view;
    target.account_text = Utils.findRequiredViewAsType(source, R.id.account_text, "field 'account_text'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar3, "field 'progressBar'", ProgressBar.class);
    target.abonent_service = Utils.findRequiredViewAsType(source, R.id.abonent_service, "field 'abonent_service'", TextView.class);
    view = Utils.findRequiredView(source, R.id.logout, "method 'logoutUser'");
    view7f090089 = view;
    // The debouncing listener ignores a click that comes too soon after a handled one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logoutUser();
      }
    });
  }

  @Override
  public void unbind() {
    NoMoneyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.account_text = null;
    target.progressBar = null;
    target.abonent_service = null;

    // Detaching the listener drops its reference to the activity.
    view7f090089.setOnClickListener(null);
    view7f090089 = null;
  }
}
