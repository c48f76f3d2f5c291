/*
 * Fills ProfileFragment's view fields from the inflated layout and hooks the parental button's
 * clicks to showParental; unbind later nulls every field and removes that click listener. Each
 * lookup throws if its id is absent or its view has another type, and the quoted description names
 * the field in that error. The binding holds the fragment and the button view between the two
 * calls, and unbind may run only once.
 */
package ru.ag.a24htv.ProfileFragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;

import ru.ag.a24htv.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  /**
   * Kept only so unbind can detach the click listener set on the button.
   */
  private View parentalButtonView;

  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    target.tariffLayout = Utils.findRequiredViewAsType(source, R.id.tariffLayout, "field 'tariffLayout'", RelativeLayout.class);
    target.packetLayout = Utils.findRequiredViewAsType(source, R.id.packetLayout, "field 'packetLayout'", RelativeLayout.class);
    target.userLayout = Utils.findRequiredViewAsType(source, R.id.userLayout, "field 'userLayout'", RelativeLayout.class);
    target.profileLayout = Utils.findRequiredViewAsType(source, R.id.profileLayout, "field 'profileLayout'", RelativeLayout.class);
    target.languageLayout = Utils.findRequiredViewAsType(source, R.id.languageLayout, "field 'languageLayout'", RelativeLayout.class);
    target.profileName = Utils.findRequiredViewAsType(source, R.id.profileName, "field 'profileName'", TextView.class);
    target.profileImg = Utils.findRequiredViewAsType(source, R.id.profileImg, "field 'profileImg'", SelectableRoundedImageView.class);
    target.conditionsLayout = Utils.findRequiredViewAsType(source, R.id.conditionsLayout, "field 'conditionsLayout'", RelativeLayout.class);
    target.termsLayout = Utils.findRequiredViewAsType(source, R.id.termsLayout, "field 'termsLayout'", RelativeLayout.class);
    target.privacyLayout = Utils.findRequiredViewAsType(source, R.id.privacyLayout, "field 'privacyLayout'", RelativeLayout.class);
    // The layout id is spelled current_tarif while the field is current_tariff, so a search for
    // one name won't find the other.
    target.current_tariff = Utils.findRequiredViewAsType(source, R.id.current_tarif, "field 'current_tariff'", TextView.class);
    target.current_packet = Utils.findRequiredViewAsType(source, R.id.current_packet, "field 'current_packet'", TextView.class);
    target.current_user_id = Utils.findRequiredViewAsType(source, R.id.current_user_id, "field 'current_user_id'", TextView.class);
    target.user_ip = Utils.findRequiredViewAsType(source, R.id.user_ip, "field 'user_ip'", TextView.class);
    target.user_provider = Utils.findRequiredViewAsType(source, R.id.user_provider, "field 'user_provider'", TextView.class);
    target.providerSupportLayout = Utils.findRequiredViewAsType(source, R.id.provider_support_layout, "field 'providerSupportLayout'", RelativeLayout.class);
    // The raw view is looked up first because it serves both the field, after a cast, and the
    // listener; the description names both for the error message.
    View view = Utils.findRequiredView(source, R.id.parentalButton, "field 'parentalButton' and method 'showParental'");
    target.parentalButton = Utils.castView(view, R.id.parentalButton, "field 'parentalButton'", RelativeLayout.class);
    parentalButtonView = view;
    // ButterKnife's debouncing listener drops clicks that arrive before an earlier bound click has
    // been handled, so a double tap does not run showParental twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showParental();
      }
    });
    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tariffLayout = null;
    target.packetLayout = null;
    target.userLayout = null;
    target.profileLayout = null;
    target.languageLayout = null;
    target.profileName = null;
    target.profileImg = null;
    target.conditionsLayout = null;
    target.termsLayout = null;
    target.privacyLayout = null;
    target.current_tariff = null;
    target.current_packet = null;
    target.current_user_id = null;
    target.user_ip = null;
    target.user_provider = null;
    target.providerSupportLayout = null;
    target.parentalButton = null;
    target.version = null;

    // The anonymous listener captures the fragment, so removing it stops the button from keeping
    // the fragment reachable.
    parentalButtonView.setOnClickListener(null);
    parentalButtonView = null;
  }
}
