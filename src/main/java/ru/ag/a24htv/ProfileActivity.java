/*
 * Lets a signed-in user pick which viewing profile to use, or create one from a server preset,
 * before MainActivity starts. On resume it first tries to restore a saved profile through
 * User.loadProfile; only when that fails are the user's profiles and the presets fetched in
 * parallel, and clearPresets runs once both loaded flags are set, dropping presets the user
 * already has. Picking an ordinary profile stores it in User, requests it through Api24htv and
 * opens MainActivity; adult or private profiles first slide up a PIN panel checked against
 * User.parent_control_pin. The profileClicked flag stops a second tap from sending another request
 * while one is pending. A cancel or first-user result coming back from MainActivity finishes this
 * screen as well.
 */
package ru.ag.a24htv;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Profile;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.DataAdapters.ProfileAdapter;
import ru.ag.a24htv.DataAdapters.UserProfileAdapter;

/**
 * Implements HasBuyDialog so other code can ask it for dialogs; only the UserProfile PIN overload
 * does anything here, and the other overloads are empty.
 */
public class ProfileActivity extends AppCompatActivity implements HasBuyDialog {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.profileList)
    ListView profileList;
    @BindView(R.id.profilePresetList)
    ListView profilePresetList;
    @BindView(R.id.profileListContainer)
    public FrameLayout profileListContainer;
    @BindView(R.id.profileListPresetContainer)
    public FrameLayout profileListPresetContainer;
    @BindView(R.id.parentPinLayout)
    LinearLayout parentPinLayout;
    @BindView(R.id.code)
    EditText code;
    @BindView(R.id.scrollContainer)
    RelativeLayout scrollContainer;

    /**
     * Both lists are the same instances handed to the adapters, so they are changed in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    private ArrayList<Profile> profilePresets;
    private ArrayList<UserProfile> profiles;

    ProfileAdapter presetsAdapter;
    UserProfileAdapter adapter;

    /**
     * Screen height minus 70dp, applied to both list containers so either one fills the space
     * below the title.
     */
    private int height;
    /**
     * True while the preset list is shown in place of the profile list; the back key uses it to
     * step back instead of closing the activity.
     */
    public boolean isScrolled = false;
    /**
     * The profile and preset requests can return in either order, so each callback sets its own
     * flag and clearPresets runs only once both are true.
     */
    private boolean profilesLoaded = false;
    private boolean presetsLoaded = false;
    /**
     * Set just after a getUserProfile request is sent and cleared by either of its callbacks, so
     * further taps while it is pending send nothing.
     */
    private boolean profileClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);

        Log.e("PROFILERESULT", "ONCREATE");

        // Stays hidden until the user's profiles arrive in onResume.
        title.setVisibility(View.INVISIBLE);

        float density = getResources().getDisplayMetrics ().density;

        // Colors the status bar with the main background; the flag is needed for setStatusBarColor
        // to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags (WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor (getResources().getColor(R.color.MainBack));
        }

        // On P and later the window is laid out under the system bars, so the title and the PIN
        // panel are padded by the bar heights to keep their content visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window w = getWindow();
            w.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // The layout height is read first and then grown, e.g. a 56px title with a 24px status
            // bar becomes 80px, with the extra 24px taken up as top padding.
            int hmargin = findViewById(R.id.title).getLayoutParams().height;

            ViewGroup.LayoutParams params = findViewById(R.id.title).getLayoutParams();
            params.height = hmargin + Application24htv.getStatusbarHeight(this);
            findViewById(R.id.title).setLayoutParams(params);

            findViewById(R.id.title).setPadding(0, Application24htv.getStatusbarHeight(this), 0, 0);
            findViewById(R.id.parentPinLayout).setPadding(0, Application24htv.getStatusbarHeight(this), 0, Application24htv.getNavbarHeight(this));
        }

        // Tablets may rotate freely (onConfigurationChanged handles that); phones are locked to
        // portrait.
        if(getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        title.setTypeface(Garbage.fontSemibold);

        // Parks the PIN panel just below the visible screen; on P and later the offset also adds
        // both bar heights, because the layout extends under them. showParentalDialog animates it
        // back to zero.
        Point realSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(realSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            parentPinLayout.setTranslationY(realSize.y+Application24htv.getNavbarHeight(this)+Application24htv.getStatusbarHeight(this));
        }
        else
            parentPinLayout.setTranslationY(realSize.y);
        parentPinLayout.setVisibility(View.INVISIBLE);

        // Example: density 3 and a 1920px screen give 1920 - 70 * 3 = 1710px.
        height = (int)(realSize.y-70*density);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) profileListContainer.getLayoutParams();
        lp.height = height;
        profileListContainer.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) profileListPresetContainer.getLayoutParams();
        lp.height = height;
        profileListPresetContainer.setLayoutParams(lp);
        // The screen opens on the user's profiles, with the preset list hidden.
        profileListContainer.setVisibility(View.VISIBLE);
        profileListPresetContainer.setVisibility(View.GONE);

        title.setText(getString(R.string.chose_profile));

        // Starts empty; onResume fills it and appends the placeholder entry.
        profiles = new ArrayList<UserProfile>();
        adapter = new UserProfileAdapter(this, R.layout.profile_item, profiles);
        profileList.setAdapter(adapter);

        Api24htv api = Api24htv.getInstance(this);

        profileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                UserProfile profile = profiles.get(position);

                // An empty id marks the placeholder entry appended in onResume, so tapping it
                // opens the preset list instead of selecting a profile.
                if(!profile.id.equals("")) {
                    Log.e("PROFILE!",String.valueOf(profile.profile.id));
                    Log.e("PROFILE!",profile.profile.role);

                    Metrics.sendEvent(ProfileActivity.this, "select_profile", 0);

                    // Adult or private profiles need the PIN only while User.request_adult is set;
                    // otherwise they are selected like any other profile.
                    if((profile.profile.role.equals("adult") || profile.profile.role.equals("private")) && User.request_adult) {
                        showParentalDialog(profile);
                    } else {
                        // The choice is stored and persisted before the request, so it is kept
                        // even if the request fails.
                        User.current_profile = profile;
                        User.saveProfile(ProfileActivity.this);

                        if(!profileClicked) {

                            Log.e("PROFILES", "REQUEST");

                            // Success opens MainActivity with request code 0, whose result
                            // onActivityResult handles; failure only clears the flag so the user
                            // can tap again.
                            api.getUserProfile(profile.id, new APICallback() {
                                @Override
                                public void callback(Object response, Object response2) {
                                    Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
                                    startActivityForResult(intent, 0);
                                    profileClicked = false;
                                }
                            }, new APICallback() {
                                @Override
                                public void callback(Object response, Object response2) {
                                    profileClicked = false;
                                }
                            });

                            profileClicked = true;
                        }
                    }
                } else {
                    Log.e("PROFILES", "NEW PROFILE");
                    isScrolled = true;

                    Metrics.sendEvent(ProfileActivity.this, "profile-type", "init", 0);
                    profileListContainer.setVisibility(View.GONE);
                    profileListPresetContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        profilePresets = new ArrayList<>();
        presetsAdapter = new ProfileAdapter(this, R.layout.profile_item, profilePresets);
        profilePresetList.setAdapter(presetsAdapter);

        profilePresetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Creates a user profile from the tapped preset by posting its id.
                Profile profile = profilePresets.get(position);

                JSONObject body = new JSONObject();

                Metrics.sendEvent(ProfileActivity.this, "create_profile", 0);

                try {
                    body.put("profile_id", profile.id);
                    // A failed post is ignored, leaving the screen as it was; on success the
                    // profile list is fetched again to decide what to do next.
                    api.postUserProfile(body, new APICallback() {
                        @Override
                        public void callback(Object response, Object response2) {

                            Log.e("PROFILERESULT", "recreate");

                            api.getUserProfiles(new APICallback() {
                                @Override
                                public void callback(Object response, Object response2) {
                                    try {

                                        JSONArray _profiles = new JSONArray(response.toString());

                                        // Any count other than exactly one (including zero)
                                        // recreates the activity so onResume reloads both lists.
                                        if(_profiles.length() != 1) {
                                            recreate();
                                        }
                                        else {
                                            // a single profile is entered right away
                                            UserProfile profile = new UserProfile(_profiles.getJSONObject(0));
                                            User.current_profile = profile;
                                            User.saveProfile(ProfileActivity.this);

                                            Metrics.sendEvent(ProfileActivity.this, "auto_add_start", 0);
                                            api.getUserProfile(profile.id, new APICallback() {
                                                @Override
                                                public void callback(Object response, Object response2) {
                                                    Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
                                                    startActivityForResult(intent, 0);
                                                    profileClicked = false;
                                                }
                                            }, new APICallback() {
                                                @Override
                                                public void callback(Object response, Object response2) {
                                                    profileClicked = false;
                                                    // If the new profile cannot be fetched, the activity
                                                    // is recreated to show the lists again.
                                                    recreate();
                                                }
                                            });
                                        }

                                    } catch (JSONException e) {
                                        // An unparseable response is handled the same way as a
                                        // failed request: by reloading the screen.
                                        recreate();
                                    }
                                }
                            }, new APICallback() {
                                @Override
                                public void callback(Object response, Object response2) {
                                    recreate();
                                }
                            });
                        }
                    }, new APICallback() {
                        @Override
                        public void callback(Object response, Object response2) {
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * After a rotation (possible only on tablets) the PIN panel is parked below the new screen
     * height, using the same offsets as onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("onConfiguration", "CONFIG");

        Point realSize = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(realSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            parentPinLayout.setTranslationY(realSize.y+Application24htv.getNavbarHeight(this)+Application24htv.getStatusbarHeight(this));
        }
        else
            parentPinLayout.setTranslationY(realSize.y);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((Application24htv) getApplication()).setCurrentActivity(this);

        Api24htv api = Api24htv.getInstance(this);

        // The first callback runs when a saved profile is restored and goes straight to
        // MainActivity; the second runs otherwise and loads the picker.
        loadProfile(new APICallback() {
            @Override
            public void callback(Object response, Object response2) {
                Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
                startActivityForResult(intent, 0);
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object response2) {

                Metrics.sendEvent(ProfileActivity.this, "profile", "init", 0);

                // onResume can run many times, so old entries are cleared before loading to avoid
                // duplicates.
                if(profiles != null && profiles.size() != 0) {
                    profiles.clear();
                }

                if(profilePresets != null && profilePresets.size() != 0) {
                    profilePresets.clear();
                }

                api.getUserProfiles(new APICallback() {
                    @Override
                    public void callback(Object response, Object response2) {
                        try {
                            JSONArray _profiles = new JSONArray(response.toString());
                            for(int i = 0; i < _profiles.length(); i++) {
                                // For one specific app name only child-role profiles are listed;
                                // role names are compared in lower case.
                                if(Application24htv.app_name.equals("marwinkids")) {
                                    UserProfile u_profile = new UserProfile(_profiles.getJSONObject(i));
                                    if(u_profile.profile.role.toLowerCase().equals("child"))
                                        profiles.add(u_profile);
                                }
                                else
                                    profiles.add(new UserProfile(_profiles.getJSONObject(i)));
                            }

                            profilesLoaded = true;

                            profileListContainer.setVisibility(View.VISIBLE);
                            title.setVisibility(View.VISIBLE);

                            // empty entry for creating a new profile
                            profiles.add(new UserProfile());
                            // If the presets have not arrived yet, their own callback will run
                            // clearPresets once both are loaded.
                            if(profilesLoaded && presetsLoaded)
                                clearPresets();
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object response, Object response2) {
                        // Failure to load profiles is treated as lost authorization: the user is
                        // marked signed out and the screen closes.
                        User.isAuthorized = false;
                        finish();
                    }
                });

                // Presets go through the same app-name filter as the profiles.
                api.getProfilePresets(new APICallback() {
                    @Override
                    public void callback(Object response, Object response2) {
                        try {
                            JSONArray _profiles = new JSONArray(response.toString());
                            for (int i = 0; i < _profiles.length(); i++) {
                                Profile profile = new Profile(_profiles.getJSONObject(i));

                                if(Application24htv.app_name.equals("marwinkids")) {
                                    if(profile.role.toLowerCase().equals("child"))
                                        profilePresets.add(profile);
                                }
                                else
                                    profilePresets.add(profile);
                            }

                            presetsLoaded = true;

                            if(profilesLoaded && presetsLoaded)
                                clearPresets();

                            presetsAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new APICallback() {
                    // A failed presets request is ignored; presetsLoaded then stays false, so
                    // clearPresets does not run on this pass.
                    @Override
                    public void callback(Object response, Object response2) {

                    }
                });
            }
        });

        // Refreshes the cached user record on every resume, whether or not a saved profile was
        // restored.
        api.getUserSelf(new APICallback() {
            @Override
            public void callback(Object response, Object response2) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // id and pincode are required: a missing one throws JSONException, which skips
                    // User.save, while optional fields only replace the stored values when present
                    // and non-null.
                    User.id = json.getInt("id");
                    if(json.has("phone") && !json.isNull("phone"))
                        User.phone = json.getString("phone");
                    if(json.has("username") && !json.isNull("username"))
                        User.name = json.getString("username");
                    if(json.has("login") && !json.isNull("login"))
                        User.login = json.getString("login");
                    if(json.has("provider") && !json.isNull("provider"))
                        User.providerName = json.getJSONObject("provider").getString("name");
                    User.parent_control_pin = json.getString("pincode");
                    User.save(ProfileActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object response2) {

            }
        });
    }

    // the saved profile opens MainActivity (restored), else the lists load
    protected void loadProfile(APICallback restored, APICallback lists) {
        User.loadProfile(this, restored, lists);
    }

    // drops presets the user already has a profile for
    private void clearPresets() {
        // Presets are matched to existing profiles by name: the name of each UserProfile's profile
        // against the name of each preset.
        for(int i = 0; i < profiles.size(); i++) {
            for(int j = 0; j < profilePresets.size(); j++) {
                if(profiles.get(i).profile.name.equals(profilePresets.get(j).name)) {
                    profilePresets.remove(j);
                }
            }
        }

        presetsAdapter.notifyDataSetChanged();

        // A size of one means only the placeholder is present, i.e. the user has no profiles yet,
        // so the preset list is opened right away and isScrolled is set so back can return.
        if(profiles.size() == 1) {
            Log.e("PROFILES", "NEW PROFILE");
            isScrolled = true;
            profileListContainer.setVisibility(View.GONE);
            profileListPresetContainer.setVisibility(View.VISIBLE);
            Metrics.sendEvent(ProfileActivity.this, "profile_type", "init", 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("key down", String.valueOf(keyCode) + ", back code = " + String.valueOf(KeyEvent.KEYCODE_BACK));
        // Back consumes the event in both branches: from the preset list it returns to the profile
        // list; otherwise it closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(isScrolled) {
                isScrolled = false;

                profileListContainer.setVisibility(View.VISIBLE);
                profileListPresetContainer.setVisibility(View.GONE);

                Metrics.sendEvent(ProfileActivity.this, "back", 0);
                Metrics.sendEvent(ProfileActivity.this, "profile", "init", 0);

                Log.e("ANIMATION", "START");

                return true;
            }
            else {
                // RESULT_CANCELED tells whatever started this activity that no profile was chosen.
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("RESULT", "PROFILE ACTIVITY " + String.valueOf(resultCode));
        // A canceled or first-user result from MainActivity is passed upward and this screen
        // closes too; any other result leaves the picker open.
        if(resultCode == RESULT_CANCELED || resultCode == RESULT_FIRST_USER) {
            setResult(resultCode);
            Log.e("PROFILERESULT", "FINISH");
            finish();
        }
    }

    /**
     * Wired to the cancelDialog button by the binding class; it slides the PIN panel down by the
     * real screen height, empties the code and hides the keyboard.
     */
    @OnClick(R.id.cancelDialog)
    public void hideParental() {
        Point realSize = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(realSize);

        final float screenHeight = realSize.y;

        parentPinLayout.animate().translationY(screenHeight).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        code.setText("");
        code.clearFocus();

        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(code.getWindowToken(),0);
    }

    @Override
    public void showParentalDialog(final UserProfile profile) {

        Point realSize = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(realSize);

        // Captured once so the animation and dialog callbacks below use the same offset.
        final float screenHeight = realSize.y;

        parentPinLayout.setVisibility(View.VISIBLE);
        parentPinLayout.animate().translationY(0);

        // A click listener makes the panel consume taps, so touches on it do not reach the list
        // underneath.
        parentPinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        Log.e("PROFILEBUG", "showDialog");

        code.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                Log.e("PROFILEBUG", "code: " + code.getText().toString());

                // The key listener fires on every key event, and the code is checked only once
                // exactly four characters have been typed.
                if(code.getText().toString().length() == 4) {
                    // With the right PIN the panel slides away and is hidden when the animation
                    // ends, and the profile is then chosen in the same guarded way as an ordinary
                    // list tap.
                    if (User.parent_control_pin.equals(code.getText().toString())) {
                        parentPinLayout.animate().translationY(screenHeight).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                parentPinLayout.setVisibility(View.INVISIBLE);

                                Log.e("PROFILEBUG", "correct code anim end");
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });

                        User.current_profile = profile;
                        User.saveProfile(ProfileActivity.this);

                        Api24htv api = Api24htv.getInstance(ProfileActivity.this);

                        if(!profileClicked) {
                            Log.e("PROFILES", "REQUEST");
                            api.getUserProfile(profile.id, new APICallback() {
                                @Override
                                public void callback(Object response, Object response2) {
                                    Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
                                    startActivityForResult(intent, 0);
                                    profileClicked = false;
                                }
                            }, new APICallback() {
                                @Override
                                public void callback(Object response, Object response2) {
                                    profileClicked = false;
                                }
                            });
                            profileClicked = true;
                        }

                        code.setText("");
                        code.clearFocus();

                        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(code.getWindowToken(),0);
                    } else {
                        // With a wrong PIN the code is cleared and an alert is shown; its OK
                        // button slides the panel down out of view.
                        code.setText("");
                        code.clearFocus();
                        final AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                        builder.setTitle(getString(R.string.wrong_password))
                                .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        parentPinLayout.animate().translationY(screenHeight).setListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animator) {

                                            }
                                        });
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(code.getWindowToken(), 0);
                    }
                    // Returning true consumes the key once the four-character check has run;
                    // returning false lets the field handle keys normally while the code is
                    // shorter.
                    return true;
                }
                return false;
            }
        });

        // Focuses the PIN field and asks for the soft keyboard so the code can be typed at once.
        code.requestFocus();
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(code, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * The remaining HasBuyDialog methods do nothing on this screen.
     */
    @Override
    public void showDialog(ArrayList<Packet> packets, String title, int itemId) { }

    @Override
    public void showParentalDialog(Channel channel) { }

    @Override
    public void showParentalDialog(int channelId) { }

    @Override
    public void showParentalDialog(Program.Episode episode) { }

    @Override
    public void showParentalDialog(Video.Episode episode) { }
}
