/*
 * Binds the ParentControlActivity fields and click handlers declared in that class, after the
 * superclass binding has bound the inherited ones through super(target, source). Each view is
 * required, so a missing id fails at bind time. Clicks on cancelDialog and currentPinLayout are
 * sent to hideParental and editPin, and the two views are kept so their listeners can be removed.
 * unbind clears this class's fields and listeners first and releases the parent bindings last.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ParentControlActivity_ViewBinding extends Basic24htvActivity_ViewBinding {
  private ParentControlActivity target;

  /**
   * Keeps the cancelDialog view, which has no field of its own, so unbind can remove its listener.
   */
  private View view2131361924;
  /**
   * Keeps the currentPinLayout view for the same reason.
   */
  private View view2131362051;

  public ParentControlActivity_ViewBinding(ParentControlActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ParentControlActivity_ViewBinding(final ParentControlActivity target, View source) {
    // The superclass binds first, so fields both classes assign, such as the title and search
    // views, end up set by this class.
    super(target, source);

    this.target = target;

    View view;
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", ImageView.class);
    target.parentPinLayout = Utils.findRequiredViewAsType(source, R.id.parentPinLayout, "field 'parentPinLayout'", LinearLayout.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
    target.switch18 = Utils.findRequiredViewAsType(source, R.id.switch18, "field 'switch18'", Switch.class);
    target.current_pin = Utils.findRequiredViewAsType(source, R.id.current_pin, "field 'current_pin'", TextView.class);
    target.parentalBlock = Utils.findRequiredViewAsType(source, R.id.parentalBlock, "field 'parentalBlock'", LinearLayout.class);
    target.spinnerTimer = Utils.findRequiredViewAsType(source, R.id.spinnerTimer, "field 'spinnerTimer'", MySpinner.class);
    target.spinnerTimerContainer = Utils.findRequiredViewAsType(source, R.id.spinnerTimerContainer, "field 'spinnerTimerContainer'", FrameLayout.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.textView5, "field 'password'", TextView.class);
    target.passwordText = Utils.findRequiredViewAsType(source, R.id.parentalText, "field 'passwordText'", TextView.class);
    // This view has no field and is only the click source for hideParental, so it is found without
    // a type cast.
    view = Utils.findRequiredView(source, R.id.cancelDialog, "method 'hideParental'");
    view2131361924 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideParental();
      }
    });
    // Taps on the current-PIN row open the PIN panel in mode 0 through editPin.
    view = Utils.findRequiredView(source, R.id.currentPinLayout, "method 'editPin'");
    view2131362051 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editPin();
      }
    });
  }

  @Override
  public void unbind() {
    ParentControlActivity target = this.target;
    // A second unbind throws here, before any listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTextView = null;
    target.mSearchWidget = null;
    target.parentPinLayout = null;
    target.code = null;
    target.switch18 = null;
    target.current_pin = null;
    target.parentalBlock = null;
    target.spinnerTimer = null;
    target.spinnerTimerContainer = null;
    target.password = null;
    target.passwordText = null;

    view2131361924.setOnClickListener(null);
    view2131361924 = null;
    view2131362051.setOnClickListener(null);
    view2131362051 = null;

    // The parent bindings are released last, the reverse of the constructor, where they were
    // created first.
    super.unbind();
  }
}
