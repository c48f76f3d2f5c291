/*
 * Shows the user's profile and settings screen. It binds the layout views and fills them with
 * user, provider and subscription data that arrive through Api24htv callbacks. It also wires click
 * handlers that open other activities, dialogs and a packet/tariff list overlay that lives in the
 * host activity's layout. onCreateView must run before onResume, because it creates the packets
 * and allpackets lists and the adapter that onResume and loadSubs read. loadSubs starts a packets
 * request and a subscription request side by side, and uses packetsLoaded and subscriptionLoaded
 * so that a callback seeing both finished acts on res_id, which onActivityResult sets for request
 * code 3. Promo codes go through checkPromocode and then confirmPromoCode; logout clears the
 * stored User fields and finishes the host activity with result 1.
 */
package ru.ag.a24htv.ProfileFragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Subscription;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.PacketSpinnerAdapter;
import ru.ag.a24htv.HasBuyDialog;
import ru.ag.a24htv.LanguageSettingsActivity;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.MenuProfileActivity;
import ru.ag.a24htv.OnFragmentInteractionListener;
import ru.ag.a24htv.PacketActivity;
import ru.ag.a24htv.ParentControlActivity;
import ru.ag.a24htv.R;
import ru.ag.a24htv.UserAgreementActivity;

/**
 * The host activity must be a MainActivity (its progress view is cast and used), an
 * OnFragmentInteractionListener (checked in onAttach) and a HasBuyDialog (cast in showParental).
 * Its layout must also contain spinnerContainer, spinnerPackets, parentPinLayout and the
 * expiration views, because they are looked up with getActivity().findViewById rather than in this
 * fragment's own view.
 */
public class ProfileFragment extends Fragment {
    @BindView(R.id.profileLayout) RelativeLayout profileLayout;
    @BindView(R.id.userLayout) RelativeLayout userLayout;
    @BindView(R.id.packetLayout) RelativeLayout packetLayout;
    @BindView(R.id.tariffLayout) RelativeLayout tariffLayout;
    /**
     * Backing list that the adapter shows. showTariffs and showPackets replace its contents in
     * place, so the adapter, which was built over this same list instance, only needs
     * notifyDataSetChanged.
     */
    ArrayList<Packet> packets;
    /**
     * Full result of the last getPackets call. The show methods never change it, so showTariffs
     * can filter it again each time the tariff list is opened.
     */
    ArrayList<Packet> allpackets;
    /**
     * Both views come from the activity layout and are looked up in onCreateView; they form the
     * overlay list opened by showTariffs and showPackets and closed by backPressed.
     */
    LinearLayout spinnerContainer;
    ListView spinnerPackets;
    PacketSpinnerAdapter adapter;
    @BindView(R.id.termsLayout) RelativeLayout termsLayout;
    @BindView(R.id.privacyLayout) RelativeLayout privacyLayout;
    @BindView(R.id.parentalButton) RelativeLayout parentalButton;
    @BindView(R.id.provider_support_layout) RelativeLayout providerSupportLayout;

    @BindView(R.id.user_provider) TextView user_provider;
    @BindView(R.id.user_ip) TextView user_ip;

    @BindView(R.id.current_tarif) TextView current_tariff;
    @BindView(R.id.current_packet) TextView current_packet;
    @BindView(R.id.current_user_id) TextView current_user_id;

    @BindView(R.id.profileImg) SelectableRoundedImageView profileImg;
    @BindView(R.id.profileName) TextView profileName;

    @BindView(R.id.version) TextView version;
    @BindView(R.id.conditionsLayout) RelativeLayout conditionsLayout;

    /**
     * Stays null unless the fragment layout contains promocodeLayout. showPromoDialog,
     * hidePromoDialog and confirmPromoCode dereference it, and they are reached only from handlers
     * registered inside that same branch of onCreateView.
     */
    LinearLayout promoDialog = null;

    /**
     * Completion flags for the two parallel requests in loadSubs. loadSubs sets both to false
     * first, each success callback sets its own, and any callback that sees both true runs the
     * pending res_id action and hides the progress view.
     */
    private boolean packetsLoaded = false;
    private boolean subscriptionLoaded = false;
    @BindView(R.id.languageLayout) RelativeLayout languageLayout;

    /**
     * Pending action for the overlay list: 5 opens the tariff list, 6 opens the packet list, and
     * any other value does nothing. It is reset to 0 once loadSubs finishes both requests.
     */
    public int res_id = 0;

    /**
     * Assigned in onAttach from the host activity and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the user row, provider and support contacts are fetched again
        // each time the screen comes back into view.
        super.onResume();
        Metrics.sendEvent(getContext(), "settings", "init", 0);
        Api24htv api24htv = Api24htv.getInstance(getActivity());
        Log.e("PROFILE", "ONRESUME");
        // The success callback may run after the fragment has been detached. That is why it
        // returns early when getActivity() is null, before touching any bound view.
        api24htv.getUserSelf(new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                try {
                    if (getActivity() == null)
                        return;
                    // getInt and getString throw JSONException when a key is missing. The catch
                    // below swallows that, so a response without, say, "pincode" leaves that field
                    // and every later field and view unchanged.
                    JSONObject user_json = new JSONObject(data.toString());
                    User.id = user_json.getInt("id");
                    User.phone = user_json.getString("phone");
                    User.login = user_json.getString("username");
                    User.parent_control_pin = user_json.getString("pincode");
                    Log.e("AFTER", String.valueOf(getActivity()));
                    User.save(getContext());
                    // A missing or JSON-null provider shows fixed placeholder text and keeps the
                    // previous User.providerName. Otherwise the provider name is shown and stored.
                    if (!user_json.has("provider") || user_json.isNull("provider")) {
                        user_provider.setText("Неизвестен");
                    } else {
                        user_provider.setText(user_json.getJSONObject("provider").getString("name"));
                        User.providerName = user_json.getJSONObject("provider").getString("name");
                    }
                    // Each level of provider.landing.support is checked for presence and null
                    // before descending. Each of email, phone and url replaces the Garbage value
                    // only when it is non-empty, so an empty string from the server keeps whatever
                    // value was stored before. A missing key among the three still throws and ends
                    // the callback.
                    if (user_json.has("provider") && !user_json.isNull("provider")) {
                        if (user_json.getJSONObject("provider").has("landing") && !user_json.getJSONObject("provider").isNull("landing")) {
                            if (user_json.getJSONObject("provider").getJSONObject("landing").has("support") && !user_json.getJSONObject("provider").getJSONObject("landing").isNull("support")) {
                                if (!user_json.getJSONObject("provider").getJSONObject("landing").getJSONObject("support").getString("email").equals("")) {
                                    Garbage.supportEmail = user_json.getJSONObject("provider").getJSONObject("landing").getJSONObject("support").getString("email");
                                }
                                if (!user_json.getJSONObject("provider").getJSONObject("landing").getJSONObject("support").getString("phone").equals("")) {
                                    Garbage.supportPhone = user_json.getJSONObject("provider").getJSONObject("landing").getJSONObject("support").getString("phone");
                                }
                                if (!user_json.getJSONObject("provider").getJSONObject("landing").getJSONObject("support").getString("url").equals("")) {
                                    Garbage.supportUrl = user_json.getJSONObject("provider").getJSONObject("landing").getJSONObject("support").getString("url");
                                }
                            }
                        }
                    }
                    // The literal "null" is checked because org.json's getString returns the text
                    // "null" for a JSON null value. With no usable phone, the login is shown
                    // instead.
                    if (User.phone == null || User.phone.equals("null") || User.phone.equals("")) {
                        current_user_id.setText(User.login);
                        // For the justtv build, the login gets a "+7" prefix, overwriting the text
                        // set on the line above.
                        if (Application24htv.app_name.equals("justtv")) {
                            current_user_id.setText("+7" + User.login);
                        }
                    } else {
                        current_user_id.setText(User.phone);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            // An empty failure callback: on error, every view and User field keeps its previous
            // value.
            @Override
            public void callback(Object data, Object error) {

            }
        });
        // These lines do not wait for getUserSelf; they use whatever User.ip and Garbage URLs are
        // already set when onResume runs.
        user_ip.setText("IP " + User.ip);
        // Each document row is hidden when its URL is empty and shown otherwise, and the check is
        // repeated on each resume.
        if (Garbage.agreementUrl.equals("")) conditionsLayout.setVisibility(View.GONE);
        else conditionsLayout.setVisibility(View.VISIBLE);
        if (Garbage.privacyUrl.equals("")) privacyLayout.setVisibility(View.GONE);
        else privacyLayout.setVisibility(View.VISIBLE);
        if (Garbage.termsUrl.equals("")) termsLayout.setVisibility(View.GONE);
        else termsLayout.setVisibility(View.VISIBLE);
        // Reloads only when either list is empty. showPackets clears packets, so a tariff with no
        // availables leaves packets empty and the next resume triggers loadSubs again.
        if (packets.size() == 0 || allpackets.size() == 0) {
            loadSubs();
        }
    }

    /**
     * Shows the progress view and starts the packets and current-subscription requests at once.
     * Each success path ends with the same check on packetsLoaded and subscriptionLoaded, so the
     * pending res_id action runs once both requests have succeeded, whichever callback gets there.
     */
    private void loadSubs() {
        Api24htv api24htv = Api24htv.getInstance(getActivity());
        // Resetting both flags stops a true value from an earlier load from firing the res_id
        // action before this load's responses arrive.
        packetsLoaded = false;
        subscriptionLoaded = false;
        ((MainActivity)getActivity()).progress.setVisibility(View.VISIBLE);
        api24htv.getPackets(new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                Log.e("SUCCESS", data.toString());
                try {
                    // Clearing and notifying before parsing means the adapter never shows rows
                    // from the previous load next to new ones if parsing fails partway.
                    packets.clear();
                    adapter.notifyDataSetChanged();
                    allpackets.clear();
                    JSONArray prs = new JSONArray(data.toString());
                    for (int i = 0; i < prs.length(); i++) {
                        // Two separate Packet objects are built from the same JSON item, so
                        // packets and allpackets share no item instances.
                        packets.add(new Packet(prs.getJSONObject(i)));
                        allpackets.add(new Packet(prs.getJSONObject(i)));
                    }
                    adapter.notifyDataSetChanged();
                    // The flag is set before the activity check, so a response that arrives after
                    // detach still counts as loaded for the subscription callback's check.
                    packetsLoaded = true;
                    if (getActivity() == null)
                        return;
                    // Example: if the subscription request already finished and res_id is 5, this
                    // callback opens the tariff list, sets res_id to 0 and hides progress. A later
                    // subscription-side check then finds res_id 0 and only hides progress.
                    if (packetsLoaded && subscriptionLoaded) {
                        if (res_id == 5) showTariffs();
                        else if (res_id == 6) showPackets();
                        res_id = 0;
                        ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
                }
            }
        }, new APICallback() {
            // Network failure for packets: only the progress view is hidden, and packetsLoaded
            // stays false.
            @Override
            public void callback(Object data, Object error) {
                ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
            }
        });

        api24htv.getUserCurrentSubscription(new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                try {

                    // User.subscriptions is rebuilt from scratch on each load, not merged with the
                    // previous list.
                    User.subscriptions = new ArrayList<>();
                    JSONArray subs = new JSONArray(data.toString());
                    for (int j = 0; j < subs.length(); j++) {
                        User.subscriptions.add(new Subscription(subs.getJSONObject(j)));
                    }
                    subscriptionLoaded = true;
                    if (getActivity() == null)
                        return;

                    // When a first tariff exists, its packet is fetched to count what it offers.
                    // The label reads "subscribed count, separator, available packet count".
                    // Example: User.packets() has 2 entries and Garbage.packetsOnly keeps 5 of the
                    // tariff's availables, so the label shows 2, the separator, then 5.
                    if (User.getFirstTariff() != null) {
                        Api24htv.getInstance(getContext()).getPacket(User.getFirstTariff().id, new APICallback() {
                            @Override
                            public void callback(Object data, Object error) {
                                try {
                                    JSONObject p = new JSONObject(data.toString());
                                    Packet p_o = new Packet(p);
                                    // With no subscribed packet, the count before the separator is
                                    // fixed at 0.
                                    if (User.getFirstPacket() == null) {
                                        // The separator word depends on app_name. This test uses
                                        // contains("neterra"), while the expiration-row test below
                                        // uses equals("neterra"), so the two match different sets
                                        // of names.
                                        if (Application24htv.app_name.contains("neterra") || Application24htv.app_name.equals("net1") || Application24htv.app_name.equals("playtv")) {
                                            current_packet.setText("0 от " + String.valueOf(Garbage.packetsOnly(p_o.availables).size()));
                                        } else {
                                            current_packet.setText("0 из " + String.valueOf(Garbage.packetsOnly(p_o.availables).size()));
                                        }
                                    } else {
                                        if (Application24htv.app_name.contains("neterra") || Application24htv.app_name.equals("net1") || Application24htv.app_name.equals("playtv")) {
                                            current_packet.setText(String.valueOf(User.packets().size()) + " от " + String.valueOf(Garbage.packetsOnly(p_o.availables).size()));
                                        } else {
                                            current_packet.setText(String.valueOf(User.packets().size()) + " из " + String.valueOf(Garbage.packetsOnly(p_o.availables).size()));
                                        }
                                    }
                                    // The completion check runs inside the nested getPacket
                                    // callback, because subscriptionLoaded was already set before
                                    // that request was issued.
                                    if (packetsLoaded && subscriptionLoaded) {
                                        if (res_id == 5) showTariffs();
                                        else if (res_id == 6) showPackets();
                                        res_id = 0;
                                        // Progress is hidden here only while the fragment is
                                        // visible; otherwise the progress view stays as it is.
                                        if (isVisible())
                                        ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    // The same completion check also runs on a parse error and in
                                    // the failure callback, so a failed tariff fetch still lets
                                    // the pending action run.
                                    e.printStackTrace();
                                    if (packetsLoaded && subscriptionLoaded) {
                                        if (res_id == 5) showTariffs();
                                        else if (res_id == 6) showPackets();
                                        res_id = 0;
                                        if (isVisible())
                                            ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }, new APICallback() {
                            @Override
                            public void callback(Object data, Object error) {
                                if (packetsLoaded && subscriptionLoaded) {
                                    if (res_id == 5) showTariffs();
                                    else if (res_id == 6) showPackets();
                                    res_id = 0;
                                    if (isVisible())
                                        ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        // With no tariff, both numbers are 0, using the same app_name rule for the
                        // separator.
                        if (Application24htv.app_name.contains("neterra") || Application24htv.app_name.equals("net1") || Application24htv.app_name.equals("playtv")) {
                            current_packet.setText("0 от 0");
                        } else {
                            current_packet.setText("0 из 0");
                        }
                        if (packetsLoaded && subscriptionLoaded) {
                            if (res_id == 5) showTariffs();
                            else if (res_id == 6) showPackets();
                            res_id = 0;
                            if (isVisible())
                                ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                        }
                    }

                    // This block runs right after getPacket is issued, without waiting for its
                    // callback.
                    if (User.getFirstTariff() == null) {
                        current_tariff.setText("-");
                        // The expiration row is shown or hidden only for these three exact app
                        // names; for other names it is left as it is.
                        if (Application24htv.app_name.equals("neterra") || Application24htv.app_name.equals("net1") || Application24htv.app_name.equals("playtv")) {
                            getActivity().findViewById(R.id.expirationLayout).setVisibility(View.GONE);
                        }
                    } else {
                        current_tariff.setText(User.getFirstTariff().name);
                        if (Application24htv.app_name.equals("neterra") || Application24htv.app_name.equals("net1") || Application24htv.app_name.equals("playtv")) {
                            getActivity().findViewById(R.id.expirationLayout).setVisibility(View.VISIBLE);
                            // end_at is read in one of two ISO-like patterns: with a dot, a
                            // five-digit fraction is expected; without one, the seconds end the
                            // string. The trailing 'Z' is quoted, so it is matched as a literal
                            // and the time is read in the device's default time zone.
                            Subscription s = User.findSubscriptionByPacket(User.getFirstTariff());
                            Date d;
                            if (s.end_at.contains("."))
                                d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSS'Z'", Locale.ENGLISH).parse(s.end_at);
                            else d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).parse(s.end_at);
                            // The date is rebuilt by hand as day.month.year. Calendar.MONTH counts
                            // from 0, so one is added, and day and month are zero-padded to two
                            // digits. Example: day 5 with Calendar.MONTH 2 gives "05." and then
                            // "03", followed by "." and the four-digit year.
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(d);
                            String res = "";
                            if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
                                res += "0" + String.valueOf(cal.get(Calendar.DAY_OF_MONTH) + ".");
                            } else {
                                res += String.valueOf(cal.get(Calendar.DAY_OF_MONTH) + ".");
                            }
                            if (cal.get(Calendar.MONTH) + 1 < 10) {
                                res += "0" + String.valueOf(cal.get(Calendar.MONTH) + 1);
                            } else {
                                res += String.valueOf(cal.get(Calendar.MONTH) + 1);
                            }
                            res += "." + String.valueOf(cal.get(Calendar.YEAR));
                            ((TextView) getActivity().findViewById(R.id.current_tariff_expiration_label)).setText(getResources().getString(R.string.expires_at));
                            ((TextView) getActivity().findViewById(R.id.current_tariff_expiration_label)).setText(getResources().getString(R.string.expires_at));
                            ((TextView) getActivity().findViewById(R.id.current_tariff_expiration)).setText(res);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            // Subscription failure only hides progress, and only while visible; subscriptionLoaded
            // stays false, so no pending action runs.
            @Override
            public void callback(Object data, Object error) {
            if (isVisible())
                ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        // Binding must come first, because every @BindView field used below is null until
        // ButterKnife.bind runs on the inflated view.
        ButterKnife.bind(this, v);
        Log.e("PROFILE", "ONCREATEVIEW");
        // These are looked up on the activity, not on v, so the activity's layout must already be
        // set when this fragment creates its view.
        spinnerContainer = getActivity().findViewById(R.id.spinnerContainer);
        spinnerPackets = getActivity().findViewById(R.id.spinnerPackets);
        ((TextView)v.findViewById(R.id.textView)).setTypeface(Garbage.fontRegular);
        ((TextView)v.findViewById(R.id.textView2)).setTypeface(Garbage.fontRegular);
        ((TextView)v.findViewById(R.id.textView4)).setTypeface(Garbage.fontRegular);
        ((TextView)v.findViewById(R.id.textView13)).setTypeface(Garbage.fontRegular);
        ((TextView)v.findViewById(R.id.textView9)).setTypeface(Garbage.fontRegular);
        ((TextView)v.findViewById(R.id.textView11)).setTypeface(Garbage.fontRegular);
        ((TextView)v.findViewById(R.id.textView12)).setTypeface(Garbage.fontRegular);
        ((TextView)v.findViewById(R.id.textView15)).setTypeface(Garbage.fontRegular);
        ((TextView)v.findViewById(R.id.textView16)).setTypeface(Garbage.fontRegular);
        ((TextView)v.findViewById(R.id.textView19)).setTypeface(Garbage.fontRegular);
        ((TextView)v.findViewById(R.id.textView21)).setTypeface(Garbage.fontRegular);
        ((TextView)v.findViewById(R.id.textView22)).setTypeface(Garbage.fontRegular);
        ((TextView)v.findViewById(R.id.textView23)).setTypeface(Garbage.fontRegular);
        ((TextView)v.findViewById(R.id.provider_support)).setTypeface(Garbage.fontRegular);
        ((TextView)v.findViewById(R.id.current_tariff_expiration)).setTypeface(Garbage.fontRegular);
        ((TextView)v.findViewById(R.id.current_tariff_expiration_label)).setTypeface(Garbage.fontRegular);
        current_tariff.setTypeface(Garbage.fontRegular);
        current_packet.setTypeface(Garbage.fontRegular);
        current_user_id.setTypeface(Garbage.fontRegular);
        profileName.setTypeface(Garbage.fontRegular);
        // The avatar and name come from User.current_profile, which must be set before this view
        // is created. onActivityResult reloads both when it gets result 111.
        Glide.with(getActivity()).load(User.current_profile.profile.icon_url).into(profileImg);
        profileName.setText(User.current_profile.profile.name);
        try {
            // The version label takes versionName from the app's own PackageInfo.
            // NameNotFoundException is only logged, and the label keeps its layout text.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version.setText(getResources().getString(R.string.version) + " " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tariffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For these three app names, the tariff row does not react to clicks.
                if (Application24htv.app_name.equals("neterra") || Application24htv.app_name.equals("net1") || Application24htv.app_name.equals("playtv")) return;
                showTariffs();
            }
        });

        packetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Application24htv.app_name.equals("neterra") || Application24htv.app_name.equals("net1") || Application24htv.app_name.equals("playtv")) return;
                // The packet list comes from the first tariff's availables, so without a tariff a
                // dialog is shown instead of the list.
                if (User.getFirstTariff() != null) {
                    showPackets();
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setMessage(getResources().getString(R.string.base_tariff_required))
                            .setCancelable(false)
                            .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });

        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This starts through the activity with request code 0, so the result is delivered
                // to the activity's onActivityResult, not straight to this fragment.
                getActivity().startActivityForResult(new Intent(getActivity(), MenuProfileActivity.class), 0);
            }
        });

        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder
                        .setTitle(getResources().getString(R.string.exit))
                        .setMessage(getResources().getString(R.string.logout_confirm))
                        .setCancelable(false)
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only the positive button logs out; the negative button just
                                // closes the dialog.
                                logout();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each document row sends its own metrics event and opens UserAgreementActivity
                // with a title and the cached URL as extras.
                Metrics.sendEvent(getContext(), "settings_terms_of_use", "init", 0);
                Intent i = new Intent(getActivity(), UserAgreementActivity.class);
                i.putExtra("title", getString(R.string.terms));
                i.putExtra("url", Garbage.termsUrl);
                getActivity().startActivity(i);
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Metrics.sendEvent(getContext(), "settings_privacy_policy", "init", 0);
                Intent i = new Intent(getActivity(), UserAgreementActivity.class);
                i.putExtra("title", getString(R.string.privacy_policy));
                i.putExtra("url", Garbage.privacyUrl);
                getActivity().startActivity(i);
            }
        });

        conditionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no agreement URL is cached, app_name picks which network endpoint supplies
                // it. The motivtv and ladamedia branches pass title and url extras; the generic
                // branch only stores Garbage.agreementUrl and starts the activity without extras.
                if (Garbage.agreementUrl.equals("")) {
                    Api24htv api24htv = Api24htv.getInstance(getActivity());
                    if (Application24htv.app_name.equals("motivtv")) {
                        api24htv.getUserNetworkMotiv(new APICallback() {
                            @Override
                            public void callback(Object data, Object error) {
                                try {
                                    JSONObject response = new JSONObject(data.toString());
                                    Metrics.sendEvent(getContext(), "settings_agreement", "init", 0);
                                    // Caching the URL sends later clicks to the else branch, which
                                    // skips the request.
                                    Garbage.agreementUrl = response.getString("agreement");
                                    Intent i = new Intent(getActivity(), UserAgreementActivity.class);
                                    i.putExtra("title", getString(R.string.user_agreement));
                                    i.putExtra("url", Garbage.agreementUrl);
                                    getActivity().startActivity(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new APICallback() {
                            @Override
                            public void callback(Object data, Object error) {

                            }
                        });
                    } else if (Application24htv.app_name.equals("ladamedia")) {
                        api24htv.getUserNetworkProvider("lada_media", new APICallback() {
                            @Override
                            public void callback(Object data, Object error) {
                                try {
                                    JSONObject response = new JSONObject(data.toString());
                                    Metrics.sendEvent(getContext(), "settings_agreement", "init", 0);
                                    Garbage.agreementUrl = response.getString("agreement");
                                    Intent i = new Intent(getActivity(), UserAgreementActivity.class);
                                    i.putExtra("title", getString(R.string.user_agreement));
                                    i.putExtra("url", Garbage.agreementUrl);
                                    getActivity().startActivity(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new APICallback() {
                            @Override
                            public void callback(Object data, Object error) {

                            }
                        });
                    } else {
                        api24htv.getUserNetwork(new APICallback() {
                            @Override
                            public void callback(Object data, Object error) {
                                try {
                                    JSONObject response = new JSONObject(data.toString());
                                    Garbage.agreementUrl = response.getString("agreement");
                                    // No extras are added here, unlike the two branches above.
                                    getActivity().startActivity(new Intent(getActivity(), UserAgreementActivity.class));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new APICallback() {
                            @Override
                            public void callback(Object data, Object error) {

                            }
                        });
                    }
                } else {
                    Intent i = new Intent(getActivity(), UserAgreementActivity.class);
                    i.putExtra("title", getString(R.string.user_agreement));
                    i.putExtra("url", Garbage.agreementUrl);
                    getActivity().startActivity(i);
                }
            }
        });
        // Uses the fragment's startActivityForResult with request code 3, so PacketActivity's
        // result reaches this fragment's onActivityResult, which stores it in res_id.
        spinnerPackets.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Packet p = adapter.getItem(position);
                Intent i = new Intent(getActivity(), PacketActivity.class);
                i.putExtra("packet_id", p.id);
                startActivityForResult(i, 3);
            }
        });
        providerSupportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh support dialog on each click. Each contact line is hidden when
                // its Garbage value is empty, and those values were last updated by onResume's
                // provider parsing.
                final Dialog dialog = new Dialog(getContext());
                dialog.setContentView(R.layout.support_dialog);
                ((TextView)dialog.findViewById(R.id.dialog_header)).setTypeface(Garbage.fontRegular);
                ((TextView)dialog.findViewById(R.id.support_email)).setTypeface(Garbage.fontRegular);
                ((TextView)dialog.findViewById(R.id.support_phone)).setTypeface(Garbage.fontRegular);
                ((TextView)dialog.findViewById(R.id.support_url)).setTypeface(Garbage.fontRegular);
                ((TextView)dialog.findViewById(R.id.close_dialog)).setTypeface(Garbage.fontRegular);
                if (Garbage.supportUrl.equals("")) {
                    dialog.findViewById(R.id.support_url).setVisibility(View.GONE);
                } else {
                    dialog.findViewById(R.id.support_url).setVisibility(View.VISIBLE);
                    ((TextView)dialog.findViewById(R.id.support_url)).setText(Garbage.supportUrl);

                }
                if (Garbage.supportEmail.equals("")) {
                    dialog.findViewById(R.id.support_email).setVisibility(View.GONE);
                } else {
                    dialog.findViewById(R.id.support_email).setVisibility(View.VISIBLE);
                    ((TextView)dialog.findViewById(R.id.support_email)).setText(Garbage.supportEmail);
                }
                if (Garbage.supportPhone.equals("")) {
                    dialog.findViewById(R.id.support_phone).setVisibility(View.GONE);
                } else {
                    dialog.findViewById(R.id.support_phone).setVisibility(View.VISIBLE);
                    ((TextView)dialog.findViewById(R.id.support_phone)).setText(Garbage.supportPhone);
                }
                dialog.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
        // The lists and adapter are created here, before onResume, loadSubs and the show methods
        // read them. The adapter is built over packets itself, so changing that list in place and
        // notifying updates the rows.
        packets = new ArrayList<>();
        allpackets = new ArrayList<>();
        adapter = new PacketSpinnerAdapter(getActivity(),R.layout.packet_item, packets);
        spinnerPackets.setAdapter(adapter);

        // The whole promo-code section is set up only when the layout contains promocodeLayout;
        // otherwise promoDialog stays null.
        if (v.findViewById(R.id.promocodeLayout) != null) {
            ((TextView)v.findViewById(R.id.textView20)).setTypeface(Garbage.fontRegular);
            promoDialog = getActivity().findViewById(R.id.promocode_dialog);
            // From Android P on, the overlay is padded by the status-bar height at the top and
            // twice the navigation-bar height at the bottom.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                promoDialog.setPadding(0, Application24htv.getStatusbarHeight(getActivity()), 0, Application24htv.getNavbarHeight(getActivity()) * 2);
            }
            // An empty click listener makes the overlay clickable, so taps on its background are
            // consumed and do not reach views underneath.
            promoDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            ((TextView)promoDialog.findViewById(R.id.textView)).setTypeface(Garbage.fontRegular);
            ((TextView)promoDialog.findViewById(R.id.parentalText)).setTypeface(Garbage.fontRegular);
            ((EditText)promoDialog.findViewById(R.id.promocode)).setTypeface(Garbage.fontRegular);
            ((EditText)promoDialog.findViewById(R.id.promocode)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A non-empty code shows the cursor and the enabled button color; an empty one
                    // hides the cursor and uses the disabled color. The button stays clickable,
                    // and its handler checks for empty text separately.
                    if (s.toString().length() > 0) {
                        ((EditText)promoDialog.findViewById(R.id.promocode)).setCursorVisible(true);
                        ((Button)promoDialog.findViewById(R.id.activate_promo_button)).setBackgroundColor(getResources().getColor(R.color.TextBlue));
                    } else {
                        ((EditText)promoDialog.findViewById(R.id.promocode)).setCursorVisible(false);
                        ((Button)promoDialog.findViewById(R.id.activate_promo_button)).setBackgroundColor(getResources().getColor(R.color.TextBlue_disabled));
                    }
                }
            });
            ((Button)promoDialog.findViewById(R.id.activate_promo_button)).setTypeface(Garbage.fontRegular);
            v.findViewById(R.id.promocodeLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPromoDialog();
                }
            });
            promoDialog.findViewById(R.id.activate_promo_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String s = ((TextView)promoDialog.findViewById(R.id.promocode)).getText().toString();
                    // Empty input is ignored. skipError is false here, so server errors are shown
                    // to the user.
                    if (!s.equals(""))
                        checkPromocode(s, false);
                }
            });
            promoDialog.findViewById(R.id.closePromocodeDialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePromoDialog();
                }
            });
        }
        // The language row is shown only for the balticom build; its click handler is registered
        // for every build.
        if (Application24htv.app_name.equals("balticom"))
            languageLayout.setVisibility(View.VISIBLE);
        else
            languageLayout.setVisibility(View.GONE);
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LanguageSettingsActivity.class);
                startActivity(intent);
            }
        });
        return v;
    }

    /**
     * The overlay is hidden even when detached; the keyboard is dismissed only when an activity is
     * available to supply the input service.
     */
    private void hidePromoDialog() {
        promoDialog.setVisibility(View.GONE);
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((TextView)promoDialog.findViewById(R.id.promocode)).getWindowToken(), 0);
        }
    }

    /**
     * Focus is requested before showing the keyboard, because showSoftInput acts on the view that
     * has focus. SHOW_IMPLICIT lets the system decline.
     */
    private void showPromoDialog() {
        promoDialog.setVisibility(View.VISIBLE);
        promoDialog.findViewById(R.id.promocode).requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(((TextView) promoDialog.findViewById(R.id.promocode)), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * First asks the server to check the code. If the response has a true is_need_confirm, the
     * user must accept confirmation_text before activation; otherwise activation follows at once.
     * When skipError is true, failures are silent.
     */
    private void checkPromocode(String promoCode, final Boolean skipError) {
        Api24htv api24htv = Api24htv.getInstance(getActivity());
        api24htv.postCheckPromoKey(promoCode, new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                Log.e("SUCCESS", data.toString());
                try {
                    JSONObject response = new JSONObject(data.toString());
                    // A missing or null is_need_confirm counts as false and goes straight to
                    // activation.
                    if (response.has("is_need_confirm") && !response.isNull("is_need_confirm") && response.getBoolean("is_need_confirm")) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setMessage(response.getString("confirmation_text"))
                                .setCancelable(false)
                                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .setPositiveButton("\u041e\u041a", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        confirmPromoCode(promoCode, skipError);
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        confirmPromoCode(promoCode, skipError);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                // The error body is parsed as JSON with error.message. A body in another shape
                // only logs the exception, and no dialog appears.
                if (!skipError) {
                    try {
                        JSONObject response = new JSONObject(data.toString());
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setTitle(getResources().getString(R.string.error))
                                .setMessage(response.getJSONObject("error").getString("message"))
                                .setCancelable(false)
                                .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Hides the keyboard, then activates the code. On success, a dialog shows the server's
     * description or a default message, and its OK button closes both the dialog and the promo
     * overlay. On failure, the overlay stays open.
     */
    private void confirmPromoCode(String promoCode, final Boolean skipError) {
        final Api24htv api24htv = Api24htv.getInstance(getActivity());
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((TextView)promoDialog.findViewById(R.id.promocode)).getWindowToken(), 0);
        api24htv.postActivatePromoKey(promoCode, new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                try {
                    JSONObject response = new JSONObject(data.toString());
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    // The title is the congrats string followed by an exclamation mark.
                    alertDialogBuilder.setTitle(getString(R.string.congrats) + "!");
                    // A missing or JSON-null description falls back to R.string.promo_congrats.
                    if (response.has("description") && !response.isNull("description")) {
                        alertDialogBuilder.setMessage(response.getString("description"));
                    } else {
                        alertDialogBuilder.setMessage(getString(R.string.promo_congrats));
                    }
                    alertDialogBuilder.setCancelable(false)
                            .setPositiveButton("\u041e\u041a", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    hidePromoDialog();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                // Failure handling matches checkPromocode: the error.message dialog appears unless
                // skipError is true.
                if (!skipError) {
                    try {
                        JSONObject response = new JSONObject(data.toString());
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setTitle(getResources().getString(R.string.error))
                                .setMessage(response.getJSONObject("error").getString("message"))
                                .setCancelable(false)
                                .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Refills the shared list with Garbage.tariffsOnly applied to allpackets, then raises the
     * overlay above its siblings. If allpackets is still empty, the overlay opens with no rows.
     */
    public void showTariffs() {
        packets.clear();
        packets.addAll(Garbage.tariffsOnly(allpackets));
        adapter.notifyDataSetChanged();
        spinnerContainer.setVisibility(View.VISIBLE);
        spinnerContainer.bringToFront();
        ((TextView)spinnerContainer.findViewById(R.id.textView)).setText(getResources().getString(R.string.change_tariff));
        Metrics.sendEvent(getContext(), "settings_main_tariff", "init", 0);
    }

    /**
     * Clears the list at once so old rows vanish while the tariff request runs. With no first
     * tariff, nothing else happens: the list stays empty and the overlay is not opened.
     */
    public void showPackets() {
        packets.clear();
        adapter.notifyDataSetChanged();
        Api24htv api24htv = Api24htv.getInstance(getContext());
        if (User.getFirstTariff() != null) {
            ((MainActivity)getActivity()).progress.setVisibility(View.VISIBLE);
            api24htv.getPacket(User.getFirstTariff().id, new APICallback() {
                @Override
                public void callback(Object data, Object error) {
                    try {
                        JSONObject p = new JSONObject(data.toString());
                        Packet p_o = new Packet(p);
                        ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
                        // The list shows every entry of the tariff's availables, while the label
                        // in loadSubs counts only Garbage.packetsOnly of the same list.
                        packets.addAll(p_o.availables);
                        adapter.notifyDataSetChanged();
                        spinnerContainer.setVisibility(View.VISIBLE);
                        spinnerContainer.bringToFront();
                        ((TextView)spinnerContainer.findViewById(R.id.textView)).setText("Подключение пакета");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object data, Object error) {
                    ((MainActivity)getActivity()).progress.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Fails at attach time with a ClassCastException naming the activity when the host does not
     * implement OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Hides whichever of the two overlays is visible. r starts true, and each overlay that was
     * already GONE ANDs in false, so the result is true only when both were visible. Example: only
     * the list overlay open gives false after hiding it.
     */
    public boolean backPressed() {
        boolean r = true;
        if (spinnerContainer.getVisibility() == View.GONE) {
            r &= false;
        } else {
            spinnerContainer.setVisibility(View.GONE);
            r &= true;
        }
        if (getActivity().findViewById(R.id.parentPinLayout).getVisibility() == View.GONE) {
            r &= false;
        } else {
            getActivity().findViewById(R.id.parentPinLayout).setVisibility(View.GONE);
            r &= true;
        }
        return r;
    }

    /**
     * Clears the listener so it is not held after the fragment leaves the activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The activity is captured before the request so the success callback can still finish it.
     * Both callbacks clear the same User fields and end the activity with result 1, so local
     * logout happens even when removing the device fails.
     */
    public void logout() {
        final Api24htv api24htv = Api24htv.getInstance(getActivity());
        final Activity activity = getActivity();
        // The metrics event is sent before the device-removal request starts.
        Metrics.sendEvent(getContext(), "logout", 0);
        Log.e("LOGOUT", User.deviceId);
        api24htv.removeUserDevice(new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                Log.e("LOGOUT", "Success " + User.deviceId);
                User.access_token = "";
                User.isAuthorized = false;
                User.is_parent = false;
                User.parent_control_pin = "0000";
                User.request_adult = Application24htv.app_name.equals("");
                User.request_profile = false;
                User.deviceId = "";
                // User.save and User.saveProfile are called after the static fields are cleared.
                User.save(activity);
                User.current_profile.id = "";
                User.saveProfile(activity);
                activity.setResult(1);
                activity.finish();
            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                Log.e("LOGOUT", "ERROR " + User.deviceId);
                // The failure path checks for an activity before clearing; the success path uses
                // the activity captured in logout().
                if (getActivity() == null)
                    return;
                User.access_token = "";
                User.isAuthorized = false;
                User.is_parent = false;
                User.parent_control_pin = "0000";
                User.deviceId = "";
                User.request_adult = Application24htv.app_name.equals("");
                User.request_profile = false;
                User.save(getActivity());
                User.current_profile.id = "";
                User.saveProfile(getActivity());
                getActivity().setResult(1);
                getActivity().finish();
            }
        });
    }

    /**
     * For profiles with role "child", or when User.request_adult is set, the host's parental
     * dialog opens with code 3; otherwise ParentControlActivity opens directly.
     */
    @OnClick(R.id.parentalButton)
    public void showParental() {
        if (User.request_adult || User.current_profile.profile.role.equals("child")) {
            ((HasBuyDialog)getActivity()).showParentalDialog(3);
        } else {
            startActivity(new Intent(getActivity(), ParentControlActivity.class));
        }
    }

    /**
     * For request 3, the result becomes res_id. A result above 10 first has 10 subtracted and then
     * triggers loadSubs. Example: 15 gives res_id 5, and the tariff list opens when both loads
     * finish. A result of 6 is only stored, and it runs the next time loadSubs completes.
     */
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        Log.e("FRAGMENT", "ONACTIVITYRESULT REQUEST=" + String.valueOf(request) + "; RESULT=" + String.valueOf(result));
        if (request == 3) {
            res_id = result;
            if (result > 10) {
                res_id = result-10;
                loadSubs();
            }
        }
        // Result 111 reloads the avatar and name from User.current_profile for any request code.
        if (result == 111) {
            Glide.with(getActivity()).load(User.current_profile.profile.icon_url).into(profileImg);
            profileName.setText(User.current_profile.profile.name);
        }
        super.onActivityResult(request, result, data);
    }
}
