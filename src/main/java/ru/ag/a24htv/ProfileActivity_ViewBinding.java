/*
 * Connects ProfileActivity's bound view fields and its hideParental click handler to the views in
 * the layout, and undoes that on unbind. The one-argument constructor searches the window's decor
 * view, and every lookup throws if its view is missing or of the wrong type, naming the field or
 * method.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  /**
   * Held so unbind can remove the click listener from the cancel button.
   */
  private View view2131361972;

  public ProfileActivity_ViewBinding(ProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.profileList = Utils.findRequiredViewAsType(source, R.id.profileList, "field 'profileList'", ListView.class);
    target.profilePresetList = Utils.findRequiredViewAsType(source, R.id.profilePresetList, "field 'profilePresetList'", ListView.class);
    target.profileListContainer = Utils.findRequiredViewAsType(source, R.id.profileListContainer, "field 'profileListContainer'", FrameLayout.class);
    target.profileListPresetContainer = Utils.findRequiredViewAsType(source, R.id.profileListPresetContainer, "field 'profileListPresetContainer'", FrameLayout.class);
    target.parentPinLayout = Utils.findRequiredViewAsType(source, R.id.parentPinLayout, "field 'parentPinLayout'", LinearLayout.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
    target.scrollContainer = Utils.findRequiredViewAsType(source, R.id.scrollContainer, "field 'scrollContainer'", RelativeLayout.class);
    View view = Utils.findRequiredView(source, R.id.cancelDialog, "method 'hideParental'");
    view2131361972 = view;
    // DebouncingOnClickListener ignores repeated clicks that arrive in quick succession, so
    // hideParental is not run twice by one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideParental();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileActivity target = this.target;
    // Calling unbind a second time throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.profileList = null;
    target.profilePresetList = null;
    target.profileListContainer = null;
    target.profileListPresetContainer = null;
    target.parentPinLayout = null;
    target.code = null;
    target.scrollContainer = null;

    // The listener is removed so the button no longer holds a reference to the activity.
    view2131361972.setOnClickListener(null);
    view2131361972 = null;
  }
}
