/*
 * Lists user profiles for a profile picker, where an entry with an empty id stands for a "create
 * profile" tile. Tapping a real profile either hands adult or private roles to the host's parental
 * dialog while User.request_adult is set, or saves the profile as current and fetches it from the
 * server. On the menu profile screen the fetch then finishes the activity with result 111;
 * elsewhere it opens MainActivity. Long press offers deletion and recreates the activity on
 * success. Tapping the create tile swaps the host's profile list for its preset list.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.HasBuyDialog;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.MenuProfileActivity;
import ru.ag.a24htv.ProfileActivity;
import ru.ag.a24htv.R;

public class UserProfileAdapter extends ArrayAdapter<UserProfile> {
    /**
     * Shared by every row: it is set once a non-menu profile request starts and cleared by either
     * callback. This keeps repeated taps from sending parallel requests.
     */
    private boolean profile_clicked = false;
    // View lookup cache
    static class ViewHolder {
        @BindView(R.id.name) TextView name;
        @BindView(R.id.image) SelectableRoundedImageView image;

        public ViewHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }
    }

    public UserProfileAdapter(Context context, int resource, ArrayList<UserProfile> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        final UserProfile profile = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder;

        // A recycled view already carries its holder in its tag; a new one is inflated against the
        // parent without attaching it.
        if (convertView != null) {
            viewHolder = (ViewHolder)convertView.getTag();
        } else {
            convertView =  LayoutInflater.from(getContext())
                    .inflate(R.layout.profile_item, parent, false);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        }

        // Both branches set the visibility of removeProfileText, because a reused row may come
        // from the other kind of entry.
        if (profile.id.equals("")) {
            viewHolder.name.setText(getContext().getResources().getString(R.string.create_profile));
            Glide.with(getContext()).load(R.drawable.add).into(viewHolder.image);

            convertView.findViewById(R.id.removeProfileText).setVisibility(View.VISIBLE);

        }else {
            viewHolder.name.setText(profile.profile.name);

            Glide.with(getContext()).load(profile.profile.icon_url).into(viewHolder.image);
            convertView.findViewById(R.id.removeProfileText).setVisibility(View.GONE);

        }
        viewHolder.name.setTypeface(Garbage.fontSemibold);
        // Listeners are reassigned on every call because rows are reused. The create branch clears
        // the long click so that a reused row cannot offer deletion.
        if(!profile.id.equals(""))
        {
            convertView.findViewById(R.id.clickable).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("PROFILES", profile.id);
                    final Api24htv api24htv = Api24htv.getInstance(getContext());
                    // The host is recognized by "menuprofile" in its class name. This choice
                    // decides whether a selection finishes the host or opens MainActivity.
                    if(getContext().getClass().getName().toLowerCase().contains("menuprofile")){
                        if((profile.profile.role.equals("adult") || profile.profile.role.equals("private")) && User.request_adult){
                            ((HasBuyDialog) getContext()).showParentalDialog(profile);
                        }else {
                            // The profile is saved as current before the server answers, so it
                            // stays selected even if the request fails; the empty error callback
                            // leaves the screen open.
                            User.current_profile = profile;
                            User.saveProfile(getContext());
                            // On success, result 111 is returned to the caller and the menu screen
                            // closes.
                            api24htv.getUserProfile(profile.id, new APICallback() {
                                @Override
                                public void callback(Object data, Object error) {
                                    ((Activity) getContext()).setResult(111);
                                    ((Activity) getContext()).finish();
                                }
                            }, new APICallback() {
                                @Override
                                public void callback(Object data, Object error) {
                                }
                            });
                        }

                    }else {
                        Metrics.sendEvent(getContext(), "select_profile", 0);

                        // The same role gate as on the menu path, applied after the select_profile
                        // event.
                        if((profile.profile.role.equals("adult") || profile.profile.role.equals("private")) && User.request_adult){
                            ((HasBuyDialog) getContext()).showParentalDialog(profile);
                        }else {

                            User.current_profile = profile;
                            User.saveProfile(getContext());
                            // A second tap while a request is pending still saves the profile but
                            // sends no request.
                            if(!profile_clicked) {
                                Log.e("PROFILES", "REQUEST");
                                api24htv.getUserProfile(profile.id, new APICallback() {
                                    @Override
                                    public void callback(Object data, Object error) {
                                        profile_clicked = false;
                                        // MainActivity is started for result with request code 0.
                                        Intent i = new Intent(getContext(), MainActivity.class);
                                        ((Activity) getContext()).startActivityForResult(i, 0);
                                    }
                                }, new APICallback() {
                                    @Override
                                    public void callback(Object data, Object error) {
                                        profile_clicked = false;
                                    }
                                });
                                profile_clicked = true;
                            }
                        }
                    }
                }
            });
            // Returning true consumes the long press, so the tap listener does not also fire.
            convertView.findViewById(R.id.clickable).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Metrics.sendEvent(getContext(),"profile_action", 0);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    // Because the dialog cannot be cancelled, only Cancel or Delete close it.
                    builder.setMessage(getContext().getResources().getString(R.string.remove_profile)+ " " + profile.profile.name + "?")
                            .setCancelable(false)
                            .setNegativeButton(getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .setPositiveButton(getContext().getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {

                                public void onClick(final DialogInterface dialogInterface, int i) {
                                    final Api24htv api24htv = Api24htv.getInstance(getContext());
                                    // Success recreates the host activity so the list reloads
                                    // without the deleted profile; both outcomes close the dialog.
                                    api24htv.deleteUserProfile(profile.id, new APICallback() {
                                        @Override
                                        public void callback(Object data, Object error) {
                                            ((Activity)getContext()).recreate();
                                            dialogInterface.cancel();
                                        }
                                    }, new APICallback() {
                                        @Override
                                        public void callback(Object data, Object error) {
                                            dialogInterface.cancel();
                                        }
                                    });

                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                    return true;
                }
            });
        }else{
            convertView.findViewById(R.id.clickable).setOnLongClickListener(null);
            convertView.findViewById(R.id.clickable).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("PROFILES", "NEW PROFILE");
                    Point size = new Point();
                    Metrics.sendEvent(getContext(),"profile_type","init", 0);

                    // The tile requires a MenuProfileActivity or ProfileActivity host. Either one
                    // gets isScrolled set and has its profile list hidden in favour of the preset
                    // list.
                    if(getContext().getClass().getName().toLowerCase().contains("menuprofile")) {
                        MenuProfileActivity menuProfileActivity = (MenuProfileActivity) getContext();
                        menuProfileActivity.isScrolled = true;
                        WindowManager wm = menuProfileActivity.getWindowManager();
                        Display display = wm.getDefaultDisplay();
                        display.getSize(size);

                        float scale = getContext().getResources().getDisplayMetrics().density;
                        int screen = size.y;


                        menuProfileActivity.profileListContainer.setVisibility(View.GONE);
                        menuProfileActivity.profileListPresetContainer.setVisibility(View.VISIBLE);

                    }else{
                        ProfileActivity profileActivity = (ProfileActivity)getContext();
                        profileActivity.isScrolled = true;
                        WindowManager wm = profileActivity.getWindowManager();
                        Display display = wm.getDefaultDisplay();
                        display.getSize(size);

                        float scale = getContext().getResources().getDisplayMetrics().density;
                        int screen = size.y;


                        profileActivity.profileListContainer.setVisibility(View.GONE);
                        profileActivity.profileListPresetContainer.setVisibility(View.VISIBLE);

                    }
                }
            });
        }


        return convertView;
    }




}
