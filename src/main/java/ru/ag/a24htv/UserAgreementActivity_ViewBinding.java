/*
 * Binds UserAgreementActivity's title and body views on top of the base activity's bindings. The
 * constructor fails at once if either id is missing from the given root. unbind clears both fields
 * before the base class clears its own.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

public class UserAgreementActivity_ViewBinding extends Basic24htvActivity_ViewBinding {
  private UserAgreementActivity target;

  public UserAgreementActivity_ViewBinding(UserAgreementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserAgreementActivity_ViewBinding(UserAgreementActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.agreementText = Utils.findRequiredViewAsType(source, R.id.agreementText, "field 'agreementText'", TextView.class);
  }

  @Override
  public void unbind() {
    UserAgreementActivity target = this.target;
    // A second unbind throws, which makes a double release visible.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTextView = null;
    target.agreementText = null;

    super.unbind();
  }
}
