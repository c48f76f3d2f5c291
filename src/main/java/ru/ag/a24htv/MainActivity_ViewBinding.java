/*
 * Extends Basic24htvActivity_ViewBinding: super binds from the same source first, and the fields
 * here are set after it. Each of the four click bindings keeps its view in a field of this class
 * so that unbind can take the listener off again. unbind clears this class's fields and listeners
 * first and calls super.unbind() last, undoing the build in reverse order.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;

/**
 * Binds the main shell's views (drawer, profile header, PIN panel, promo modal) and its four click
 * handlers: hideParental, closeSpinner, toProfileImg and modalClose.
 */
public class MainActivity_ViewBinding extends Basic24htvActivity_ViewBinding {
  /**
   * Cleared in unbind; a second call finds it null and throws.
   */
  private MainActivity target;

  private View viewParentclose;

  private View viewSpinnerClose;

  private View viewToProfileImg;

  private View viewModalClose;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    // Runs first, so the base screen's bindings exist before the main screen's fields are set.
    super(target, source);

    this.target = target;

    View view;
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mDrawerPane = Utils.findRequiredViewAsType(source, R.id.drawer_pane, "field 'mDrawerPane'", RelativeLayout.class);
    target.mDrawerList = Utils.findRequiredViewAsType(source, R.id.left_drawer, "field 'mDrawerList'", CustomStickyHeaderListView.class);
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", ImageView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progressBar3, "field 'progress'", ProgressBar.class);
    target.current_profile_name = Utils.findRequiredViewAsType(source, R.id.current_profile_name, "field 'current_profile_name'", TextView.class);
    target.current_profile_img = Utils.findRequiredViewAsType(source, R.id.current_profile, "field 'current_profile_img'", SelectableRoundedImageView.class);
    // toProfileImg is both a field and a click target, so its view is found once without a type
    // and then cast.
    view = Utils.findRequiredView(source, R.id.toProfileImg, "field 'toProfileImg' and method 'toProfileImg'");
    // castView throws if the view under toProfileImg is not an ImageView.
    target.toProfileImg = Utils.castView(view, R.id.toProfileImg, "field 'toProfileImg'", ImageView.class);
    viewToProfileImg = view;
    // Debouncing makes a rapid double tap call the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toProfileImg();
      }
    });
    target.parentPinLayout = Utils.findRequiredViewAsType(source, R.id.parentPinLayout, "field 'parentPinLayout'", LinearLayout.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
    // modalBlur and profileBlur are the app's BlurringView, so those ids must use that class.
    target.modalBlur = Utils.findRequiredViewAsType(source, R.id.modalBlur, "field 'modalBlur'", BlurringView.class);
    target.user_phone_container = Utils.findRequiredViewAsType(source, R.id.user_phone_container, "field 'user_phone_container'", RelativeLayout.class);
    target.profileBlur = Utils.findRequiredViewAsType(source, R.id.profileBlur, "field 'profileBlur'", BlurringView.class);
    target.profileBackground = Utils.findRequiredViewAsType(source, R.id.profileBackground, "field 'profileBackground'", ImageView.class);
    // parentclose has no field, only the hideParental handler; its view is kept in viewParentclose
    // for unbind.
    view = Utils.findRequiredView(source, R.id.parentclose, "method 'hideParental'");
    viewParentclose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideParental();
      }
    });
    // Like parentclose, spinnerClose is bound only to a method.
    view = Utils.findRequiredView(source, R.id.spinnerClose, "method 'closeSpinner'");
    viewSpinnerClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeSpinner();
      }
    });
    view = Utils.findRequiredView(source, R.id.modalClose, "method 'modalClose'");
    viewModalClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modalClose();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeated unbind throws before it touches anything.
    this.target = null;

    target.mTitleTextView = null;
    target.mDrawerLayout = null;
    target.mDrawerPane = null;
    target.mDrawerList = null;
    target.mSearchWidget = null;
    target.progress = null;
    target.current_profile_name = null;
    target.current_profile_img = null;
    target.toProfileImg = null;
    target.parentPinLayout = null;
    target.code = null;
    target.modalBlur = null;
    target.user_phone_container = null;
    target.profileBlur = null;
    target.profileBackground = null;

    // Removing each listener drops the anonymous class's hold on the activity.
    viewToProfileImg.setOnClickListener(null);
    viewToProfileImg = null;
    viewParentclose.setOnClickListener(null);
    viewParentclose = null;
    viewSpinnerClose.setOnClickListener(null);
    viewSpinnerClose = null;
    viewModalClose.setOnClickListener(null);
    viewModalClose = null;

    // The superclass unbinds last, after this level has released everything it set.
    super.unbind();
  }
}
