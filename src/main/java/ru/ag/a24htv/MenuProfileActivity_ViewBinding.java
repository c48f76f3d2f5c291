/*
 * Binds MenuProfileActivity's view fields to views found by id under a source view, and sends
 * clicks on the cancelDialog view to hideParental. Every lookup is required, so the activity's
 * layout must already be set and must contain each id before this constructor runs. unbind undoes
 * every step: it clears the fields, detaches the click listener and forgets the activity. It may
 * run only once.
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

public class MenuProfileActivity_ViewBinding implements Unbinder {
  private MenuProfileActivity target;

  /**
   * Holds the cancelDialog view so that unbind can remove the click listener set on it.
   */
  private View view7f090063;

  /**
   * Searches from the window's decor view, so any id in the activity's content can be found.
   */
  public MenuProfileActivity_ViewBinding(MenuProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MenuProfileActivity_ViewBinding(final MenuProfileActivity target, View source) {
    this.target = target;

    View view;
    // The lookup throws when the id is missing or the view under it is not of the requested class.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.profileList = Utils.findRequiredViewAsType(source, R.id.profileList, "field 'profileList'", ListView.class);
    target.profilePresetList = Utils.findRequiredViewAsType(source, R.id.profilePresetList, "field 'profilePresetList'", ListView.class);
    target.profileListContainer = Utils.findRequiredViewAsType(source, R.id.profileListContainer, "field 'profileListContainer'", FrameLayout.class);
    target.profileListPresetContainer = Utils.findRequiredViewAsType(source, R.id.profileListPresetContainer, "field 'profileListPresetContainer'", FrameLayout.class);
    target.parentPinLayout = Utils.findRequiredViewAsType(source, R.id.parentPinLayout, "field 'parentPinLayout'", LinearLayout.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
    target.scrollContainer = Utils.findRequiredViewAsType(source, R.id.scrollContainer, "field 'scrollContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.cancelDialog, "method 'hideParental'");
    view7f090063 = view;
    // The debouncing listener ignores a click that comes too soon after one it has already
    // handled, so a double tap does not run hideParental twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideParental();
      }
    });
  }

  @Override
  public void unbind() {
    MenuProfileActivity target = this.target;
    // Clearing target first makes a second unbind fail here instead of writing to fields that are
    // already null.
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

    // Removing the listener drops the anonymous class's reference to the activity.
    view7f090063.setOnClickListener(null);
    view7f090063 = null;
  }
}
