/*
 * Shows the user's live channels grouped into categories, drawn from the shared static list
 * Garbage.chanCats that the adapter is built over. Each resume reloads the channels into
 * User.channels when none are cached or the activity reports a changed profile, rebuilds favorites
 * and then calls loadCategorises. Otherwise it goes straight to loadCategorises. loadCategorises
 * either fetches categories when the shared list is empty or adjusts a favorites entry at index 0
 * of the cached list, then refreshes the adapter and restores the scroll state saved in onPause. A
 * result code of 111 from a started activity forces the full reload with the categories cleared
 * first.
 */
package ru.ag.a24htv.MainFragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.ChannelCategory;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.ChannelsListAdapter;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.OnFragmentInteractionListener;
import ru.ag.a24htv.R;

public class LivesFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    /**
     * Bound in onCreateView. Its scroll position is captured in onPause and restored once category
     * data is back in the list.
     */
    @BindView(R.id.channelsList)
    ListView liveChannelsList;
    @BindView(R.id.pullToRefresh)
    RelativeLayout pullToRefresh;

    /**
     * Built over the Garbage.chanCats instance itself, so every change to that list must be made
     * in place and followed by notifyDataSetChanged to show.
     */
    ChannelsListAdapter adapter;

    private TextView title;

    /**
     * ListView instance state from the last pause. It is applied only after categories are filled,
     * so the restored position lands on a populated list.
     */
    private Parcelable state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        // Captured before super.onPause so that coming back to this fragment can return to the
        // same scroll position. The adapter stores its own state at the same moment.
        state = liveChannelsList.onSaveInstanceState();
        adapter.saveStates();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Metrics.sendEvent(getContext(), "play_epg", "init",0);
        final Api24htv api24htv = Api24htv.getInstance(getActivity());
        // Full reload when the channel cache is null, empty or the profile changed. The null check
        // comes first so size() is never called on null.
        if (User.channels == null || User.channels.size() == 0 || ((MainActivity) getActivity()).isProfileChanged)
        {
            ((MainActivity) getActivity()).progress.setVisibility(View.VISIBLE);
            // Marks channels as not ready while the request runs. RecomendationsFragment reads
            // this flag to decide whether to attach its adapter now or wait.
            User.channelsLoades = false;
            api24htv.getUserChanels(new APICallback() {
                @Override
                public void callback(Object response, Object err) {
                    // The profile-changed flag is cleared as soon as a response arrives, so the
                    // next resume uses the cache instead of reloading again.
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).isProfileChanged = false;
                    try {
                        // The channel list is replaced rather than cleared, and the ready flag is
                        // set only after every entry has parsed. A JSONException leaves the flag
                        // false.
                        JSONArray data = new JSONArray(response.toString());
                        User.channels = new ArrayList<Channel>();
                        for(int i = 0; i < data.length(); i++)
                            User.channels.add(new Channel(data.getJSONObject(i)));
                        User.channelsLoades = true;
                        // The shared channel data is kept even when the fragment has detached.
                        // Only the UI work below is skipped.
                        if(getActivity() == null)
                            return;
                        ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                        // Emptying the categories sends loadCategorises down its fetch branch,
                        // because it requests from the API only when the shared list is empty.
                        Garbage.chanCats.clear();
                        // Favorites must be rebuilt from the new channels before loadCategorises,
                        // which reads User.favoriteChannels to build the favorites entry.
                        User.formFavChannels();
                        loadCategorises();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object response, Object err) {
                    if (getActivity() == null)
                        return;
                    ((MainActivity) getActivity()).isProfileChanged = false;
                    ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                }
            });
        } else {
            // With cached channels, favorites are still rebuilt on every resume, so
            // loadCategorises works from the current favorites.
            User.formFavChannels();
            loadCategorises();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lives, container, false);
        // Binding must come before the adapter setup, because liveChannelsList stays null until
        // this call.
        ButterKnife.bind(this, view);
        Log.e("WHAT", "onCreateView");

        // The static list outlives this view. Creating it only when null keeps any cached
        // categories, and the new adapter points at that same instance.
        if (Garbage.chanCats == null)
            Garbage.chanCats = new ArrayList<ChannelCategory>();

        adapter = new ChannelsListAdapter(getActivity(), R.layout.channel_categories_list_item, Garbage.chanCats);
        liveChannelsList.setAdapter(adapter);
        liveChannelsList.setDividerHeight(5);
        return view;

    }



    /**
     * Keeps a favorites entry with id -2 at index 0 only while favorites exist. Example: cached
     * [A, B] with favorites non-empty becomes [fav, A, B], and cached [fav, A, B] with no
     * favorites becomes [A, B].
     */
    private void loadCategorises() {
        final Api24htv api24htv = Api24htv.getInstance(getActivity());

        ((MainActivity) getActivity()).progress.setVisibility(View.VISIBLE);

        // An empty list means nothing is cached, so categories are requested. Any other size
        // reuses the cached entries.
        if (Garbage.chanCats.size() == 0) {
            api24htv.getChanelsCategories(new APICallback() {
                @Override
                public void callback(Object response, Object err) {
                    try {
                        if(getActivity() == null)
                            return;
                        JSONArray data = new JSONArray(response.toString());
                        // Cleared again inside the callback so entries already in the shared list
                        // are not duplicated when the response is appended.
                        Garbage.chanCats.clear();
                        // The favorites entry goes in first and holds a reference to
                        // User.favoriteChannels, not a copy.
                        if(User.favoriteChannels.size()>0) {
                            ChannelCategory fav = new ChannelCategory();
                            fav.id=-2;
                            fav.name = getResources().getString(R.string.favorites);
                            fav.channels = User.favoriteChannels;
                            Garbage.chanCats.add(fav);
                        }
                        for (int i = 0; i < data.length(); i++) {
                            ChannelCategory cc = new ChannelCategory(data.getJSONObject(i));
                            Garbage.chanCats.add(cc);
                        }
                        adapter.notifyDataSetChanged();
                        liveChannelsList.invalidate();
                        if(LivesFragment.this.getActivity()!=null)
                            ((MainActivity) LivesFragment.this.getActivity()).progress.setVisibility(View.GONE);
                        // Restoring after the data is in place lets the list scroll to a real row
                        // instead of an empty list.
                        if (state != null) {
                            liveChannelsList.onRestoreInstanceState(state);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object response, Object err) {
                    // On failure the response is only logged. The progress view is hidden only
                    // while attached.
                    Log.e("ERR RESPONSE", response.toString());
                    if(getActivity()!=null)
                        ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                }
            });

        } else {
            // get(0) is in range because this branch runs only on a non-empty list. Index 0 is the
            // only place a favorites entry with id -2 is ever inserted.
            if (Garbage.chanCats.get(0).id == -2) {
                if(User.favoriteChannels.size()>0) {
                    // Points the existing entry at the list just rebuilt by User.formFavChannels.
                    Garbage.chanCats.get(0).channels = User.favoriteChannels;
                } else
                    Garbage.chanCats.remove(0);
            }else if(User.favoriteChannels.size()>0) {
                ChannelCategory fav = new ChannelCategory();
                fav.id=-2;
                fav.name = getResources().getString(R.string.favorites);
                fav.channels = User.favoriteChannels;
                Garbage.chanCats.add(0,fav);
            }
            adapter.notifyDataSetChanged();
            if(getActivity()!=null)
                ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
            if (state != null) {
                liveChannelsList.onRestoreInstanceState(state);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener. Any other activity
            // fails at attach time with a message naming it.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 111 repeats the full channel reload. The categories are emptied so that
        // loadCategorises fetches them again.
        if (resultCode == 111) {
            final Api24htv api24htv = Api24htv.getInstance(getActivity());
            ((MainActivity) getActivity()).progress.setVisibility(View.VISIBLE);
            User.channelsLoades = false;
            // Clearing in place keeps the adapter bound to the same list. A new list is created
            // only when there was none.
            if(Garbage.chanCats==null)
                Garbage.chanCats = new ArrayList<>();
            else
                Garbage.chanCats.clear();
            api24htv.getUserChanels(new APICallback() {
                @Override
                public void callback(Object response, Object err) {
                    try {
                        JSONArray data = new JSONArray(response.toString());
                        User.channels = new ArrayList<Channel>();
                        for(int i = 0; i < data.length(); i++)
                            User.channels.add(new Channel(data.getJSONObject(i)));
                        User.channelsLoades = true;
                        if(getActivity()==null)
                            return;
                        ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                        User.formFavChannels();
                        loadCategorises();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object response, Object err) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).progress.setVisibility(View.GONE);
                }
            });
        }
    }
}
