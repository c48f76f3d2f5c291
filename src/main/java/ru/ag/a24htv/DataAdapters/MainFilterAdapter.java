/*
 * Builds each row of the main screen list from one GlobalFilter and picks the row's layout from
 * the filter's type string. The layouts are horizontal carousels of collections, programs or
 * videos, a grid of recommended channels, viewing-history rows, or a looping promo pager; on
 * tablets standard promos use a horizontal list instead. Rows whose data is not yet on the filter
 * request it from Api24htv, append the reply to the filter's own list and attach an adapter when
 * it arrives, keeping that adapter in a field for later redraws. Each row's RecyclerView is tagged
 * with the filter it draws, so a late reply can tell whether the row was recycled. PromoBanner
 * builds one banner image and, on a tap, routes by the promo's destination type to an activity, a
 * menu item, a channel start or packet dialog, or a promo dialog in the host activity.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.GlobalFilter;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.ProgramFilter;
import ru.ag.a24htv.Data.Promo;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.Data.VideoFilter;
import ru.ag.a24htv.GenreActivity;
import ru.ag.a24htv.HasBuyDialog;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.MyGridLayoutManager;
import ru.ag.a24htv.PacketActivity;
import ru.ag.a24htv.ProgramActivity;
import ru.ag.a24htv.R;
import ru.ag.a24htv.SubfilterActivity;
import ru.ag.a24htv.VODActivity;

/**
 * All rows inflate the same global_filter_item layout, and each type hides the parts it does not
 * use.
 */
public class MainFilterAdapter extends ArrayAdapter<GlobalFilter> {

    /**
     * The next three fields hold the adapters built when the recommendation requests return. The
     * "else" branches in getView reuse them once the filter's list is already filled, or build them
     * from that list when none was set.
     */
    public ChannelAdapter recommendedChannelAdapter;
    /**
     * Like the other two, there is one per MainFilterAdapter rather than one per row, so every row
     * of the same kind shares it.
     */
    public ProgramAdapter historyArchiveAdapter;
    public GenreVideoAdapter historyVideoAdapter;

    /**
     * The list goes to ArrayAdapter, which backs getItem and getCount. getView reads filters from
     * it by position and writes fetched items back into those same filter objects.
     */
    public MainFilterAdapter(Context context, int textViewResourceId, ArrayList<GlobalFilter> globalFilters) {
        super(context, textViewResourceId, globalFilters);
    }

    /**
     * Holds the views of one inflated row. getView stores it as the row's plain tag and reads it
     * back when a row is recycled, so the ids are looked up once per inflate.
     */
    static class ViewHolder {
        @BindView(R.id.title)
        TextView name;
        @BindView(R.id.container)
        LinearLayout container;
        @BindView(R.id.slideshowPromo)
        FrameLayout sliderPromo;
        @BindView(R.id.viewpagerTop)
        ViewPager loopingViewPager;

        public ViewHolder(View view) {
            // Fills the annotated fields through MainFilterAdapter$ViewHolder_ViewBinding; a
            // missing id fails here, at inflate time.
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Returns the row for position and reuses convertView when one is given. Every branch sets
     * padding, visibility and size itself, because a recycled row still carries whatever the
     * previous filter type left on it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Without a context no row can be inflated, so this returns null instead of a view.
        if (getContext() == null) return null;

        Context context = getContext();
        // The sizes below are written in dp and multiplied by this factor to get pixels, e.g. 252
        // dp at density 2.0 gives 504 px.
        float density = context.getResources().getDisplayMetrics().density;

        View view;
        ViewHolder holder;
        // Final so the async callbacks can capture it. They append to this filter's lists even
        // after the row has moved on to another position.
        final GlobalFilter globalFilter = getItem(position);

        // A recycled row already carries its ViewHolder as a tag, so only a fresh inflate pays for
        // the view lookups.
        if (convertView != null) {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.global_filter_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        // Looked up on every call, not held in the ViewHolder. The async callbacks below capture
        // this reference; the tag tells a reply whether the row still shows its filter.
        RecyclerView recyclerItemsList = holder.container.findViewById(R.id.itemsList);
        // The tag is keyed by the list's own id, so it does not touch the row's plain tag that
        // holds the ViewHolder. The callbacks compare it by identity, not by equals.
        recyclerItemsList.setTag(R.id.itemsList, globalFilter);
        // A new horizontal manager is built on each call, and the channel branch replaces it with
        // its own grid manager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);

        // A type that matches no case changes nothing, so a recycled view keeps what the previous
        // filter set on it.
        switch (globalFilter.type) {
            //Видеоколлекция
            case "videocollection":

                // Only the last row gets bottom padding, sized by
                // Application24htv.getNavbarHeight. Every other row resets it to 0, because a
                // recycled row keeps the padding it had before.
                if (position == getCount() - 1) {
                    holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
                } else {
                    holder.container.setPadding(0, 0, 0, 0);
                }

                // The banner pager is shown only in the promo branches and is hidden in every
                // other branch.
                holder.sliderPromo.setVisibility(View.GONE);

                recyclerItemsList.setLayoutManager(layoutManager);

                // A null or empty list hides both the title and the carousel, so the row shows
                // nothing but its padding.
                if (globalFilter.collections_list != null && globalFilter.collections_list.size() > 0) {
                    recyclerItemsList.setVisibility(View.VISIBLE);
                    holder.name.setVisibility(View.VISIBLE);
                    holder.name.setText(globalFilter.name);

                    // A new adapter is built on every draw. Nothing is fetched, because the
                    // collections arrive already set on the filter.
                    CollectionAdapter videoCollectionAdapter = new CollectionAdapter(getContext(), globalFilter.collections_list);

                    recyclerItemsList.setAdapter(videoCollectionAdapter);
                    recyclerItemsList.invalidate();

                    ViewGroup.LayoutParams params = recyclerItemsList.getLayoutParams();
                    // 252 dp tall, e.g. 756 px at density 3.0. The 6 dp of top and bottom padding
                    // lies inside that height.
                    params.height = (int) (252 * density);

                    int verticalPadding = (int) (6 * density);
                    recyclerItemsList.setPadding(0, verticalPadding, 0, verticalPadding);
                    recyclerItemsList.setLayoutParams(params);
                } else {
                    recyclerItemsList.setVisibility(View.GONE);
                    holder.name.setVisibility(View.GONE);
                }

                break;

            //Раскладка каналов
            case "channel":

                if (position == (getCount() - 1)) {
                    holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
                } else {
                    holder.container.setPadding(0, 0, 0, 0);
                }

                holder.sliderPromo.setVisibility(View.GONE);

                // Kept hidden until there is data, either from the cached branch below or when the
                // reply arrives.
                recyclerItemsList.setVisibility(View.GONE);

                // Replaces the linear manager built above with MyGridLayoutManager, created with 2
                // and horizontal orientation.
                MyGridLayoutManager layoutManagerGrid = new MyGridLayoutManager(getContext(), 2, RecyclerView.HORIZONTAL);

                recyclerItemsList.setLayoutManager(layoutManagerGrid);

                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(globalFilter.name);

                Api24htv api24htv = Api24htv.getInstance(context);

                // The list lives on the filter, so it survives redraws. A null list is created. If
                // Garbage.reload_channel_rec is set, an existing list is emptied once and the flag
                // is cleared, so later redraws keep the new data. The program history branch reads
                // and clears the same flag.
                if (globalFilter.channels_list == null) {
                    globalFilter.channels_list = new ArrayList<>();
                } else if (Garbage.reload_channel_rec) {
                    globalFilter.channels_list.clear();
                    Garbage.reload_channel_rec = false;
                }

                LinearLayout.LayoutParams paramsRecChannels = (LinearLayout.LayoutParams) recyclerItemsList.getLayoutParams();
                // 138 dp for the channel grid, e.g. 414 px at density 3.0. Margins are reset
                // because the layout params are shared with whatever the recycled row set before.
                paramsRecChannels.height = (int) (138 * density);
                paramsRecChannels.setMargins(0, 0, 0, 0);
                recyclerItemsList.setLayoutParams(paramsRecChannels);

                //Если список пустой
                if (globalFilter.channels_list.size() == 0) {

                    // Only an empty list triggers a request. The second callback receives failures
                    // and does nothing, so the list stays empty and the next draw of this row asks
                    // again.
                    api24htv.getUserChannelsRecommended(new APICallback() {
                        @Override
                        public void callback(Object result, Object error) {

                            try {
                                // Each element of the reply array becomes a Channel appended to
                                // the filter's own list, which is what the cached branch reads on
                                // later draws. A JSONException partway through keeps the channels
                                // already added and skips building the adapter.
                                JSONArray jsonArray = new JSONArray(result.toString());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Channel channel = new Channel(jsonArray.getJSONObject(i));
                                    globalFilter.channels_list.add(channel);
                                }

                                // The adapter is stored before the tag check, so even a reply that
                                // arrives for a recycled row leaves it ready for the cached
                                // branch.
                                recommendedChannelAdapter = new ChannelAdapter(getContext(), globalFilter.channels_list, true);
                                recommendedChannelAdapter.setGlobalFilterPosition(position);

                                // If the tag no longer points at this filter, the RecyclerView now
                                // draws another row's data, so the reply stops here and leaves
                                // that row untouched.
                                if (recyclerItemsList.getTag(R.id.itemsList) != globalFilter) return;

                                recyclerItemsList.setVisibility(View.VISIBLE);

                                // Shown only now, so the grid stays hidden while the request is
                                // pending.
                                recyclerItemsList.setAdapter(recommendedChannelAdapter);
                                recyclerItemsList.invalidate();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new APICallback() {
                        @Override
                        public void callback(Object result, Object error) {
                        }
                    });

                } else {

                    // Cached path: this reuses recommendedChannelAdapter from an earlier reply,
                    // or builds it from the cached list if none was set.
                    recyclerItemsList.setVisibility(View.VISIBLE);
                    if (recommendedChannelAdapter == null) {
                        recommendedChannelAdapter = new ChannelAdapter(getContext(), globalFilter.channels_list, true);
                    }
                    recyclerItemsList.setAdapter(recommendedChannelAdapter);
                    // Set again on every draw, so the shared adapter carries the row's current
                    // position rather than the one it was built with.
                    recommendedChannelAdapter.setGlobalFilterPosition(position);

                    recyclerItemsList.invalidate();

                }

                break;

            //Архив передач
            case "program":

                if (position == (getCount() - 1)) {
                    holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
                } else {
                    holder.container.setPadding(0, 0, 0, 0);
                }

                holder.sliderPromo.setVisibility(View.GONE);

                // Made visible first, then hidden again below when programs_list is null or empty.
                recyclerItemsList.setVisibility(View.VISIBLE);

                recyclerItemsList.setLayoutManager(layoutManager);

                if (globalFilter.programs_list != null && globalFilter.programs_list.size() > 0) {

                    recyclerItemsList.setVisibility(View.VISIBLE);
                    holder.name.setVisibility(View.VISIBLE);
                    holder.name.setText(globalFilter.name);

                    // Built from programs_list on each draw. This row fetches nothing, unlike the
                    // program history row, which uses the same adapter class.
                    ProgramAdapter programAdapter = new ProgramAdapter(getContext(), globalFilter.programs_list, false);

                    programAdapter.setGlobalFilterPosition(position);

                    recyclerItemsList.setAdapter(programAdapter);
                    recyclerItemsList.invalidate();

                    ViewGroup.LayoutParams paramsRecChannelsProg = recyclerItemsList.getLayoutParams();

                    // R.bool.isTablet picks 186 dp on tablets and 125 dp otherwise, e.g. 125 dp at
                    // density 2.0 is 250 px.
                    if (context.getResources().getBoolean(R.bool.isTablet)) {
                        paramsRecChannelsProg.height = (int) (186 * density);
                    } else {
                        paramsRecChannelsProg.height = (int) (125 * density);
                    }

                    recyclerItemsList.setPadding(0, 0, 0, 0);
                    recyclerItemsList.setLayoutParams(paramsRecChannelsProg);

                } else {
                    recyclerItemsList.setVisibility(View.GONE);
                    holder.name.setVisibility(View.GONE);
                }

                break;

            //История - Архив
            case "history":

                // The template chooses between program history and video history. Any other
                // template draws nothing here and falls to the break.
                if (globalFilter.template.equals("archive")) {

                    if (position == (getCount() - 1)) {
                        holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
                    } else {
                        holder.container.setPadding(0, 0, 0, 0);
                    }

                    holder.sliderPromo.setVisibility(View.GONE);

                    // The title and list stay hidden until data arrives or the cached branch below
                    // shows them.
                    holder.name.setVisibility(View.GONE);

                    recyclerItemsList.setVisibility(View.GONE);

                    recyclerItemsList.setLayoutManager(layoutManager);

                    Api24htv api24htvHistory = Api24htv.getInstance(context);

                    //Для рекомендаций в просмотрах
                    LinearLayout.LayoutParams paramsRecHistory = (LinearLayout.LayoutParams) recyclerItemsList.getLayoutParams();

                    if (context.getResources().getBoolean(R.bool.isTablet)) {
                        paramsRecHistory.height = (int) (186 * density);
                    } else {
                        paramsRecHistory.height = (int) (125 * density);
                    }

                    paramsRecHistory.setMargins(0, 0, 0, 0);
                    // Uses the same 186/125 dp tablet rule as the plain program row.
                    recyclerItemsList.setLayoutParams(paramsRecHistory);

                    //Пустой список
                    if (globalFilter.programs_list == null) {
                        globalFilter.programs_list = new ArrayList<>();
                    } else if (Garbage.reload_channel_rec) {
                        // Shares Garbage.reload_channel_rec with the channel row. Whichever branch
                        // finds it set empties its list and clears it.
                        globalFilter.programs_list.clear();
                        Garbage.reload_channel_rec = false;
                    }

                    if (globalFilter.programs_list.size() == 0) {

                        // A reply that comes after this row was recycled for another position
                        // leaves the row alone.
                        api24htvHistory.getUserProgramsRecommended(new APICallback() {
                            @Override
                            public void callback(Object result, Object error) {

                                ArrayList<Program> programs = new ArrayList<>();

                                try {
                                    // Reply items are appended to the filter's list. A
                                    // JSONException partway through keeps those already added and
                                    // skips building the adapter.
                                    JSONArray jsonArray = new JSONArray(result.toString());

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Program program = new Program(jsonArray.getJSONObject(i));
                                        globalFilter.programs_list.add(program);
                                    }

                                    historyArchiveAdapter = new ProgramAdapter(getContext(), globalFilter.programs_list, false);
                                    historyArchiveAdapter.setGlobalFilterPosition(position);
                                    historyArchiveAdapter.setIsHistory(true);

                                    // Same identity check as the channel row.
                                    // historyArchiveAdapter is already stored, so a later draw of
                                    // this filter finds it.
                                    if (recyclerItemsList.getTag(R.id.itemsList) != globalFilter) return;

                                    // An empty reply hides the title and the list, but the adapter
                                    // is attached in both cases. Because the list stays empty, the
                                    // next draw requests again.
                                    if (globalFilter.programs_list != null && globalFilter.programs_list.size() > 0) {

                                        holder.name.setText(globalFilter.name);
                                        holder.name.setVisibility(View.VISIBLE);

                                        recyclerItemsList.setVisibility(View.VISIBLE);

                                    }else {
                                        holder.name.setVisibility(View.GONE);
                                        recyclerItemsList.setVisibility(View.GONE);
                                    }

                                    // The adapter is set after the visibility changes. invalidate
                                    // only requests a redraw of the list view.
                                    recyclerItemsList.setAdapter(historyArchiveAdapter);
                                    recyclerItemsList.invalidate();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new APICallback() {
                            @Override
                            public void callback(Object result, Object error) {
                            }
                        });

                    } else {

                        // Cached path: this reuses historyArchiveAdapter from the earlier reply,
                        // or builds it if none was set, and sets its position and history flag again.
                        holder.name.setText(globalFilter.name);
                        holder.name.setVisibility(View.VISIBLE);

                        if (historyArchiveAdapter == null) {
                            historyArchiveAdapter = new ProgramAdapter(getContext(), globalFilter.programs_list, false);
                        }
                        // The cached adapter is reused as it is. Its position and history flag are
                        // set again because a recycled row may sit at a new position.
                        recyclerItemsList.setAdapter(historyArchiveAdapter);
                        historyArchiveAdapter.setGlobalFilterPosition(position);
                        historyArchiveAdapter.setIsHistory(true);

                        recyclerItemsList.setVisibility(View.VISIBLE);

                    }

                } else if (globalFilter.template.equals("archive_video")) {

                    if (position == (getCount() - 1)) {
                        holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
                    } else {
                        holder.container.setPadding(0, 0, 0, 0);
                    }

                    holder.sliderPromo.setVisibility(View.GONE);

                    holder.name.setVisibility(View.GONE);

                    recyclerItemsList.setVisibility(View.GONE);

                    recyclerItemsList.setLayoutManager(layoutManager);

                    Api24htv api24htvVideo = Api24htv.getInstance(context);

                    //Для рекомендаций в просмотрах
                    LinearLayout.LayoutParams paramsRecHistoryVideo = (LinearLayout.LayoutParams) recyclerItemsList.getLayoutParams();
                    // 182 dp on every device, e.g. 546 px at density 3.0.
                    paramsRecHistoryVideo.height = (int) (182 * density);

                    paramsRecHistoryVideo.setMargins(0, 0, 0, 0);
                    recyclerItemsList.setLayoutParams(paramsRecHistoryVideo);

                    //Пустой список
                    if (globalFilter.videos_list == null) {
                        globalFilter.videos_list = new ArrayList<>();
                    } else if (Garbage.reload_video_rec) {
                        globalFilter.videos_list.clear();
                        Garbage.reload_video_rec = false;
                    }

                    // Video history uses its own flag, Garbage.reload_video_rec, handled the same
                    // way as the program flag above. Only an empty list triggers
                    // getUserVideosRecommended, and a failure reply is ignored.
                    if (globalFilter.videos_list.size() == 0) {

                        // Follows the same flow as program history: append to the filter's list,
                        // store the adapter, and update the row only if its tag still points at
                        // this filter.
                        api24htvVideo.getUserVideosRecommended(new APICallback() {
                            @Override
                            public void callback(Object result, Object error) {

                                ArrayList<Video> videos = new ArrayList<>();

                                try {
                                    JSONArray jsonArray = new JSONArray(result.toString());

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Video video = new Video(jsonArray.getJSONObject(i));
                                        globalFilter.videos_list.add(video);
                                    }

                                    historyVideoAdapter = new GenreVideoAdapter(getContext(), globalFilter.videos_list, "_v");
                                    historyVideoAdapter.setGlobalFilterPosition(position);
                                    historyVideoAdapter.setIsHistory(true);

                                    // Returns before touching the title or the list when the row
                                    // now shows another filter.
                                    if (recyclerItemsList.getTag(R.id.itemsList) != globalFilter) return;

                                    if (globalFilter.videos_list != null && globalFilter.videos_list.size() > 0) {

                                        holder.name.setText(globalFilter.name);
                                        holder.name.setVisibility(View.VISIBLE);

                                        recyclerItemsList.setVisibility(View.VISIBLE);

                                    }else {
                                        holder.name.setVisibility(View.GONE);
                                        recyclerItemsList.setVisibility(View.GONE);
                                    }

                                    // The adapter is attached even when the reply was empty, after
                                    // the title and list have been hidden.
                                    recyclerItemsList.setAdapter(historyVideoAdapter);
                                    recyclerItemsList.invalidate();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new APICallback() {
                            @Override
                            public void callback(Object result, Object error) {
                            }
                        });

                    } else {

                        // Cached path: reuses historyVideoAdapter, building it from videos_list if
                        // none was set, and refreshes its position and history flag.
                        holder.name.setText(globalFilter.name);
                        holder.name.setVisibility(View.VISIBLE);

                        if (historyVideoAdapter == null) {
                            historyVideoAdapter = new GenreVideoAdapter(getContext(), globalFilter.videos_list, "_v");
                        }
                        recyclerItemsList.setAdapter(historyVideoAdapter);
                        historyVideoAdapter.setGlobalFilterPosition(position);
                        historyVideoAdapter.setIsHistory(true);

                        recyclerItemsList.setVisibility(View.VISIBLE);

                    }

                }
                break;

            //Баннеры широкие
            case "promo_wide":

                // Promo rows get 16 dp of top padding. The bottom is getNavbarHeight on the last
                // row and 8 dp otherwise, e.g. 24 px and 12 px at density 1.5.
                if (position == getCount() - 1) {
                    holder.container.setPadding(0, (int) (16 * density), 0, Application24htv.getNavbarHeight(getContext()));
                } else {
                    holder.container.setPadding(0, (int) (16 * density), 0, (int) (8 * density));
                }

                // With no promos, nothing in the row changes beyond the padding set above.
                if (globalFilter.promo_list != null && globalFilter.promo_list.size() > 0) {

                    // The pager replaces the title and the list; both are hidden so that only the
                    // banners show.
                    holder.sliderPromo.setVisibility(View.VISIBLE);

                    recyclerItemsList.setVisibility(View.GONE);
                    holder.name.setVisibility(View.GONE);

                    ArrayList<SelectableRoundedImageView> images = new ArrayList<>();

                    // getRealSize gives the full display size in pixels. Only the width is used
                    // for sizing here.
                    Point size = new Point();
                    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRealSize(size);
                    int screenWidth = size.x;
                    int screenHeight = size.y;

                    final ViewGroup.LayoutParams paramsPromo = holder.loopingViewPager.getLayoutParams();
                    // The first value is for tablets: 90% of the width times 27/100, e.g.
                    // 0.9*1080*27/100 = 262 px. Phones replace it with 80% of the width at 16:9,
                    // e.g. 0.8*1080*9/16 = 486 px.
                    paramsPromo.height = (int) (0.9 * screenWidth * 27 / 100);

                    if (!context.getResources().getBoolean(R.bool.isTablet)) {

                        paramsPromo.height = (int) (0.8 * screenWidth * 9 / 16);
                        // The side padding is 9% of the width on phones, e.g. 97 px of 1080, and
                        // 4% on tablets.
                        holder.loopingViewPager.setPadding((int) (0.09 * screenWidth), 0, (int) (0.09 * screenWidth), 0);

                    } else {

                        holder.loopingViewPager.setPadding((int) (0.04 * screenWidth), 0, (int) (0.04 * screenWidth), 0);

                    }

                    // The height must be set before the adapter is attached, so the pages are
                    // measured against it.
                    holder.loopingViewPager.setLayoutParams(paramsPromo);

                    //Создаем массив картинок для слайдера
                    final PromoBanner promobanner = new PromoBanner(context, globalFilter.promo_list.get(globalFilter.promo_list.size() - 1));

                    // The page list is the last promo, then every promo in order, then the first:
                    // n promos give n + 2 pages, e.g. for three promos the pages hold 2, 0, 1, 2,
                    // 0. The copies carry the same local position as the promo they repeat.
                    promobanner.setGlobalFilterPosition(position);
                    promobanner.setLocalPosition(globalFilter.promo_list.size() - 1);
                    images.add(promobanner.img);

                    for (int i = 0; i < globalFilter.promo_list.size(); i++) {


                        PromoBanner promoBanner = new PromoBanner(context, globalFilter.promo_list.get(i));

                        promoBanner.setGlobalFilterPosition(position);
                        promoBanner.setLocalPosition(i);



                        // Only the image view is kept; the PromoBanner object stays reachable
                        // through the click listener it set on that image.
                        images.add(promoBanner.img);

                    }

                    // The copy of the first promo closes the list, so a swipe past the last real
                    // page lands on a matching page.
                    final PromoBanner promobanner1 = new PromoBanner(context, globalFilter.promo_list.get(0));

                    promobanner1.setGlobalFilterPosition(position);
                    promobanner1.setLocalPosition(0);

                    images.add(promobanner1.img);

                    // Captured by the listener, which reads the adapter and the current item from
                    // the pager itself.
                    final ViewPager pager = holder.loopingViewPager;

                    // Keeps three pages on each side built, so the copies at either end already
                    // exist when reached.
                    pager.setOffscreenPageLimit(3);
                    pager.setPageMargin(0);

                    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int position) {
                        }

                        @Override
                        public void onPageScrolled(int arg0, float arg1, int arg2) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            // When a swipe settles on a copy, the pager jumps without animation to
                            // the real page it repeats. cnt = pageCount - 2 is the index of the
                            // last real page: for three promos (5 pages), page 0 jumps to 3 and
                            // page 4 jumps to 1.
                            if (state == ViewPager.SCROLL_STATE_IDLE) {
                                int pageCount = pager.getAdapter().getCount();
                                int cnt = pageCount - 2;
                                int current = pager.getCurrentItem();

                                if (current == 0) {
                                    // Passing false skips the animation, so the swap to the
                                    // matching real page is not visible.
                                    pager.setCurrentItem(cnt, false);
                                } else if (current > cnt) {
                                    pager.setCurrentItem(1, false);
                                }
                            }
                        }
                    });

                    //to make first slide in the middle.
                    PromoPagerAdapter adapter = new PromoPagerAdapter(images, getContext());
                    adapter.setGlobalFilterPosition(position);

                    // The listener is added before the adapter is set, so it reads a non-null
                    // adapter only once scrolling happens.
                    pager.setAdapter(adapter);

                    // Page 1 holds the first real promo. With a single promo the pager starts on
                    // page 0, which is a copy of that same promo.
                    if (globalFilter.promo_list.size() > 1)
                        pager.setCurrentItem(1);

                }

                break;

            //Баннеры стандартные
            case "promo_standart":

                if (position == getCount() - 1) {
                    holder.container.setPadding(0, (int) (16 * density), 0, Application24htv.getNavbarHeight(getContext()));
                } else {
                    holder.container.setPadding(0, (int) (16 * density), 0, (int) (8 * density));
                }

                if (globalFilter.promo_list != null && globalFilter.promo_list.size() > 0) {

                    // On tablets standard promos form a horizontal RecyclerView of PromoAdapter
                    // items, 135 dp tall. Phones use the same looping pager as promo_wide.
                    if (context.getResources().getBoolean(R.bool.isTablet)) {

                        holder.sliderPromo.setVisibility(View.GONE);
                        recyclerItemsList.setVisibility(View.VISIBLE);

                        recyclerItemsList.setLayoutManager(layoutManager);

                        // Tells the RecyclerView that its own size does not depend on the
                        // adapter's contents, so item changes do not relayout the list's bounds.
                        recyclerItemsList.setHasFixedSize(true);
                        holder.name.setVisibility(View.GONE);

                        // The template string is passed through, so PromoAdapter receives which
                        // promo layout this filter uses.
                        PromoAdapter promoAdapter = new PromoAdapter(getContext(), globalFilter.promo_list, globalFilter.template);
                        promoAdapter.setGlobalFilterPosition(position);

                        recyclerItemsList.setAdapter(promoAdapter);
                        recyclerItemsList.invalidate();

                        ViewGroup.LayoutParams paramsStandartPromo = recyclerItemsList.getLayoutParams();
                        // 135 dp, e.g. 405 px at density 3.0; set after the adapter like the other
                        // rows.
                        paramsStandartPromo.height = (int) (135 * density);
                        recyclerItemsList.setLayoutParams(paramsStandartPromo);

                    }else {

                        holder.sliderPromo.setVisibility(View.VISIBLE);

                        recyclerItemsList.setVisibility(View.GONE);
                        holder.name.setVisibility(View.GONE);

                        ArrayList<SelectableRoundedImageView> images = new ArrayList<>();

                        Point size = new Point();
                        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRealSize(size);
                        int screenWidth = size.x;
                        int screenHeight = size.y;

                        final ViewGroup.LayoutParams paramsPromo = holder.loopingViewPager.getLayoutParams();
                        // Sized with the same formulas as promo_wide: 90% of the width times
                        // 27/100 replaced by 80% of the width at 16:9 when isTablet is false.
                        paramsPromo.height = (int) (0.9 * screenWidth * 27 / 100);

                        if (!context.getResources().getBoolean(R.bool.isTablet)) {

                            paramsPromo.height = (int) (0.8 * screenWidth * 9 / 16);
                            holder.loopingViewPager.setPadding((int) (0.09 * screenWidth), 0, (int) (0.09 * screenWidth), 0);

                        } else {

                            holder.loopingViewPager.setPadding((int) (0.08 * screenWidth), 0, (int) (0.08 * screenWidth), 0);

                        }

                        holder.loopingViewPager.setLayoutParams(paramsPromo);

                        //Создаем массив картинок для слайдера
                        final PromoBanner promobanner = new PromoBanner(context, globalFilter.promo_list.get(globalFilter.promo_list.size() - 1));

                        // Uses the same n + 2 page layout as promo_wide. These banners also report
                        // their clicks under the promo_wide_ event prefix, which PromoBanner uses
                        // for every banner.
                        promobanner.setGlobalFilterPosition(position);
                        promobanner.setLocalPosition(globalFilter.promo_list.size() - 1);
                        images.add(promobanner.img);

                        for (int i = 0; i < globalFilter.promo_list.size(); i++) {


                            PromoBanner promoBanner = new PromoBanner(context, globalFilter.promo_list.get(i));

                            promoBanner.setGlobalFilterPosition(position);
                            promoBanner.setLocalPosition(i);

                            images.add(promoBanner.img);

                        }

                        final PromoBanner promobanner1 = new PromoBanner(context, globalFilter.promo_list.get(0));

                        promobanner1.setGlobalFilterPosition(position);
                        promobanner1.setLocalPosition(0);

                        images.add(promobanner1.img);

                        final ViewPager pager = holder.loopingViewPager;

                        pager.setOffscreenPageLimit(3);
                        pager.setPageMargin(0);

                        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                            @Override
                            public void onPageSelected(int position) {
                            }

                            @Override
                            public void onPageScrolled(int arg0, float arg1, int arg2) {

                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                                // Same wrap-around as promo_wide: settling on page 0 jumps to the
                                // last real page, and settling past it jumps to page 1.
                                if (state == ViewPager.SCROLL_STATE_IDLE) {
                                    int pageCount = pager.getAdapter().getCount();
                                    int cnt = pageCount - 2;
                                    int current = pager.getCurrentItem();

                                    if (current == 0) {
                                        pager.setCurrentItem(cnt, false);
                                    } else if (current > cnt) {
                                        pager.setCurrentItem(1, false);
                                    }
                                }
                            }
                        });

                        //to make first slide in the middle.
                        PromoPagerAdapter adapter = new PromoPagerAdapter(images, getContext());
                        adapter.setGlobalFilterPosition(position);

                        // Page indexes follow the images list order built above.
                        pager.setAdapter(adapter);

                        if (globalFilter.promo_list.size() > 1)
                            pager.setCurrentItem(1);

                    }

                }

                break;

            // Shows the title and a visible horizontal list, but this method sets no adapter or
            // height for this type.
            case "cast-and-crew": {
                if (position == (getCount() - 1)) {
                    holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
                } else {
                    holder.container.setPadding(0, 0, 0, 0);
                }

                holder.sliderPromo.setVisibility(View.GONE);

                recyclerItemsList.setVisibility(View.VISIBLE);

                recyclerItemsList.setLayoutManager(layoutManager);

                // The name is set here without checking any list on the filter.
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(globalFilter.name);
                break;
            }
            // Like the program row, but with GenreVideoAdapter and a fixed 182 dp height. Nothing
            // is fetched.
            case "video": {
                if (position == getCount() - 1) {
                    holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
                } else {
                    holder.container.setPadding(0, 0, 0, 0);
                }

                holder.sliderPromo.setVisibility(View.GONE);

                if (globalFilter.videos_list != null && globalFilter.videos_list.size() > 0) {
                    recyclerItemsList.setVisibility(View.VISIBLE);

                    recyclerItemsList.setLayoutManager(layoutManager);

                    holder.name.setVisibility(View.VISIBLE);
                    holder.name.setText(globalFilter.name);

                    // A new adapter is built from videos_list on each draw, with the same "_v"
                    // argument as the video history row.
                    GenreVideoAdapter videoAdapter = new GenreVideoAdapter(getContext(), globalFilter.videos_list, "_v");
                    videoAdapter.setGlobalFilterPosition(position);

                    recyclerItemsList.setAdapter(videoAdapter);
                    recyclerItemsList.invalidate();

                    ViewGroup.LayoutParams paramsRecChannelsVideo = recyclerItemsList.getLayoutParams();
                    // 182 dp, e.g. 364 px at density 2.0; the padding is reset because recycled
                    // rows may carry the collection row's 6 dp.
                    paramsRecChannelsVideo.height = (int) (182 * density);

                    recyclerItemsList.setPadding(0, 0, 0, 0);
                    recyclerItemsList.setLayoutParams(paramsRecChannelsVideo);

                } else {
                    recyclerItemsList.setVisibility(View.GONE);
                    holder.name.setVisibility(View.GONE);
                }

                break;
            }
        }

        // The same view comes back whether it was inflated or recycled. For fetched rows the list
        // contents may arrive after this returns.
        return view;
    }

    /**
     * Builds one banner for a Promo: a rounded image sized to the screen, loaded through Glide,
     * with a click handler that routes by destination_type. Both positions stay -1 until their
     * setters run, and they are used only in the click metrics.
     */
    class PromoBanner {

        public SelectableRoundedImageView img;
        private int globalFilterPosition = -1;
        private int localPosition = -1;

        /**
         * context must be an Activity, because it is cast for the display size, for starting
         * activities and for finding dialog views. Some destinations need it to be MainActivity or
         * HasBuyDialog as well.
         */
        public PromoBanner(final Context context, final Promo promoslide) {

            int width, height;

            Point size = new Point();
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(size);
            int screenWidth = size.x;
            int screenHeight = size.y;
            float density = context.getResources().getDisplayMetrics().density;

            // Tablets get 90% of the screen width by 27% of that, and phones 80% of the width at
            // 16:9. For a 2560 px wide tablet this is 2304 by 622 px.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (0.9 * screenWidth), (int) (0.9 * screenWidth * 27 / 100));

            if (!MainFilterAdapter.this.getContext().getResources().getBoolean(R.bool.isTablet)) {
                params = new ViewGroup.LayoutParams((int) (0.8 * screenWidth), (int) (0.8 * screenWidth * 9 / 16));
            }

            img = new SelectableRoundedImageView(MainFilterAdapter.this.getContext());
            img.setCornerRadiiDP(3, 3, 3, 3);

            width = params.width;
            height = params.height;

            String imgURL = promoslide.cover;
            // Phones load cover and tablets load cover_wide; the URL is chosen before the size
            // query is added below.
            if (!context.getResources().getBoolean(R.bool.isTablet)) {
                imgURL = promoslide.cover;
            } else {
                imgURL = promoslide.cover_wide;
            }

            img.setLayoutParams(params);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int destination_id = promoslide.destination_id;

                    // Every click is counted first, whatever its type. For example, local position
                    // 2 in the row at position 5 sends promo_wide_2_5_click, and the end copies in
                    // the pager report their real promo's index.
                    Metrics.sendEvent(getContext(), "promo_wide_" + String.valueOf(PromoBanner.this.localPosition) + "_" + String.valueOf(PromoBanner.this.globalFilterPosition) + "_click", 0);

                    // Each destination type has its own if rather than else-if. The values are
                    // distinct strings, so at most one branch runs.
                    if (promoslide.destination_type.equals("program")) {
                        Intent intent = new Intent(context, ProgramActivity.class);
                        // program, video and packet each open their activity with the destination
                        // id as the extra, using request code 0.
                        intent.putExtra("program_id", destination_id);
                        ((Activity) context).startActivityForResult(intent, 0);
                    }

                    if (promoslide.destination_type.equals("video")) {
                        Intent intent = new Intent(context, VODActivity.class);
                        intent.putExtra("video_id", destination_id);
                        ((Activity) context).startActivityForResult(intent, 0);
                    }

                    if (promoslide.destination_type.equals("packet")) {

                        Intent intent = new Intent(context, PacketActivity.class);

                        intent.putExtra("packet_id", destination_id);
                        ((Activity) context).startActivityForResult(intent, 0);

                    }

                    // A filter id is looked up in order: top-level program filters, program
                    // subfilters, top-level video filters, then video subfilters. The first hit
                    // wins, and an id found nowhere does nothing.
                    if (promoslide.destination_type.equals("filter")) {

                        Log.e("FILTER", String.valueOf(promoslide.destination_id));

                        Garbage.searchFilterPosition(promoslide.destination_id);

                        // A program filter at index 3 selects MainActivity item 3 + 2 = 5. A video
                        // filter at index 1 with 4 program filters selects 1 + 2 + 4 = 7.
                        if (Garbage.searchFilterPosition(promoslide.destination_id) >= 0){

                            ((MainActivity) context).selectItem(Garbage.searchFilterPosition(promoslide.destination_id) + 2);

                        }else if (Garbage.searchSubFilter(promoslide.destination_id) != null){

                            ProgramFilter subfilter = Garbage.searchSubFilter(promoslide.destination_id);

                            Intent intent = new Intent(context, SubfilterActivity.class);

                            intent.putExtra("filter_id", subfilter.id);
                            intent.putExtra("filter_name", subfilter.name);
                            ((Activity) context).startActivityForResult(intent, 0);

                        }else if (Garbage.searchVideoFilterPosition(promoslide.destination_id) >= 0){

                            ((MainActivity) context).selectItem(Garbage.searchVideoFilterPosition(promoslide.destination_id) + 2 + Garbage.filters.size());

                        }else if (Garbage.searchVideoSubfilter(promoslide.destination_id) != null){

                            VideoFilter videoFilter = Garbage.searchVideoSubfilter(promoslide.destination_id);

                            // If the first-level template is subfilter and the video filter has
                            // child filters, MainActivity selects the first-level item. Otherwise
                            // GenreActivity opens with the filter's id and name.
                            if (Garbage.firstLevelTemplate(promoslide.destination_id).equals("subfilter")){
                                if (videoFilter.filters.size() > 0){

                                    // Looked up by destination_id from the outer scope; the result
                                    // is offset by the program filter count plus 2, as with
                                    // top-level video filters.
                                    int position = Garbage.firstLevelPosition(destination_id);

                                    ((MainActivity) context).selectItem(Garbage.filters.size()+ 2 + position);

                                }else {

                                    Intent intent = new Intent(context, GenreActivity.class);

                                    intent.putExtra("genre_id", videoFilter.id);
                                    intent.putExtra("genre_name", videoFilter.name);
                                    ((Activity) context).startActivityForResult(intent, 0);

                                }
                            }else {

                                Intent intent = new Intent(context, GenreActivity.class);

                                intent.putExtra("genre_id", videoFilter.id);
                                intent.putExtra("genre_name", videoFilter.name);
                                ((Activity) context).startActivityForResult(intent, 0);

                            }

                        }

                    }

                    if (promoslide.destination_type.equals("channel")) {

                        // An id that Garbage.getChannelById does not find ends the click after the
                        // metrics event.
                        final Channel chn = Garbage.getChannelById(destination_id);

                        if (chn != null) {

                            Bundle params = new Bundle();
                            params.putString("content_type", "channel");
                            params.putString("item_id", String.valueOf(chn.id));
                            // The select_content event is sent before the loaded check, so it goes
                            // out even when the click then does nothing.
                            Application24htv.sendGAEvent(FirebaseAnalytics.getInstance(getContext()), params, "select_content");

                            // Until User.channelsLoades is set, ownership cannot be checked, so
                            // the click is dropped.
                            if (!User.channelsLoades) {
                                return;
                            }

                            // For an owned, available channel, age under 18 starts playback
                            // directly and anything else goes through the host's parental dialog.
                            // An owned but unavailable channel shows an error naming
                            // User.providerName.
                            if (User.hasChannel(chn.id)) {
                                if (User.getChannel(chn.id).isAvailable) {
                                    if (chn.age < 18) {
                                        Garbage.startChannel((Activity) context, chn, 0, -1, "");
                                    } else {
                                        ((HasBuyDialog) context).showParentalDialog(chn);
                                    }
                                } else {

                                    // The dialog cannot be dismissed from outside
                                    // (setCancelable(false)); its only button cancels it.
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                    alertDialog.setTitle(context.getString(R.string.error))
                                            .setMessage(context.getResources().getString(R.string.channel_restricted, User.providerName))
                                            .setCancelable(false)
                                            .setPositiveButton("\u041e\u041a", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    AlertDialog alert = alertDialog.create();
                                    alert.show();

                                }
                            } else {

                                // For a channel the user does not own, this requests the packets
                                // that include it. A failed request shows nothing.
                                Api24htv.getInstance(context).getChannelPacket(chn.id, new APICallback() {
                                    @Override
                                    public void callback(Object result, Object error) {

                                        ArrayList<Packet> packets = new ArrayList<>();

                                        try {

                                            JSONArray jsonArray = new JSONArray(result.toString());

                                            boolean hasPacket = false;

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                Packet packet = new Packet(jsonArray.getJSONObject(i));
                                                packets.add(packet);

                                                // One subscription that is not paused is enough. The
                                                // loop still reads every packet, so the full list is
                                                // ready for showDialog.
                                                if (User.hasSubscription(packet.id) && !User.getSubscription(packet.id).is_paused) {
                                                    hasPacket = true;
                                                }

                                            }

                                            // Without an active packet, the host's showDialog
                                            // receives all packets along with the channel's name
                                            // and id.
                                            if (hasPacket) {

                                                // Runs the same availability and age checks as the
                                                // owned-channel path above.
                                                if (User.getChannel(chn.id).isAvailable) {

                                                    if (chn.age < 18) {
                                                        Garbage.startChannel((Activity) context, chn, 0, -1, "");
                                                    } else {
                                                        ((HasBuyDialog) context).showParentalDialog(chn);
                                                    }

                                                } else {

                                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                                    alertDialog.setTitle(context.getString(R.string.error))
                                                            .setMessage(context.getResources().getString(R.string.channel_restricted, User.providerName))
                                                            .setCancelable(false)
                                                            .setPositiveButton("\u041e\u041a", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.cancel();
                                                                }
                                                            });
                                                    AlertDialog alert = alertDialog.create();
                                                    alert.show();

                                                }

                                            } else {
                                                ((HasBuyDialog) context).showDialog(packets, chn.name, chn.id);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }, new APICallback() {
                                    @Override
                                    public void callback(Object result, Object error) {
                                    }
                                });
                            }
                        }

                    }

                    // image: reveals dialogImage in the host activity and places dialogScroll
                    // below it before loading.
                    if (promoslide.destination_type.equals("image")) {

                        Log.e("PROMO", "CLICK IMAGE");

                        RelativeLayout.LayoutParams layoutParams;

                        ((Activity) context).findViewById(R.id.dialogImage).setVisibility(View.VISIBLE);

                        layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                        );

                        layoutParams.addRule(RelativeLayout.BELOW, R.id.dialogImage);
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);

                        ((Activity) context).findViewById(R.id.dialogScroll).setLayoutParams(layoutParams);

                        // Tablets load destination_src sized 2000 by 3555, hide the text scroll
                        // and centre the image above modalClose. Phones fill dialogText with the
                        // description, blank the header and load destination_src_mobile at 1280 by
                        // 720.
                        if (context.getResources().getBoolean(R.bool.isTablet)) {

                            Glide.with(context).load(promoslide.destination_src + "?w=" + "2000" + "&h=" + String.valueOf(3555)).into((ImageView) ((Activity) MainFilterAdapter.this.getContext()).findViewById(R.id.dialogImage));

                            ((Activity) context).findViewById(R.id.dialogScroll).setVisibility(View.GONE);

                            layoutParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT
                            );

                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            layoutParams.addRule(RelativeLayout.ABOVE, R.id.modalClose);

                            ((Activity) context).findViewById(R.id.dialogImage).setLayoutParams(layoutParams);

                        } else {

                            ((TextView) ((Activity) context).findViewById(R.id.dialogText)).setTypeface(Garbage.fontRegular);
                            ((TextView) ((Activity) context).findViewById(R.id.dialogText)).setText(promoslide.description);

                            ((TextView) ((Activity) context).findViewById(R.id.dialogHeader)).setTypeface(Garbage.fontRegular);
                            ((TextView) ((Activity) context).findViewById(R.id.dialogHeader)).setText("");

                            // Phones keep dialogScroll below the image, as set above, so the
                            // description shows under it.
                            Glide.with(context).load(promoslide.destination_src_mobile + "?w=" + "1280" + "&h=" + "720").into((ImageView) ((Activity) context).findViewById(R.id.dialogImage));
                        }

                        ((MainActivity) context).showPromoDialog();
                    }

                    // text: hides the image, pins the scroll to the top and sets the header and
                    // text from title and description.
                    if (promoslide.destination_type.equals("text")) {

                        RelativeLayout.LayoutParams layoutParams;

                        layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                        );

                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                        // modalClose sits bottom-centre with 24 dp above it and 45 dp below, e.g.
                        // 72 and 135 px at density 3.0.
                        layoutParams.setMargins(0, (int) (24 * density), 0, (int) (45 * density));

                        ((Activity) context).findViewById(R.id.modalClose).setLayoutParams(layoutParams);

                        ((Activity) context).findViewById(R.id.dialogScroll).setVisibility(View.VISIBLE);

                        layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                        );

                        layoutParams.removeRule(RelativeLayout.BELOW);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                        ((Activity) context).findViewById(R.id.dialogScroll).setLayoutParams(layoutParams);

                        ((Activity) context).findViewById(R.id.dialogImage).setVisibility(View.GONE);

                        ((TextView) ((Activity) context).findViewById(R.id.dialogText)).setTypeface(Garbage.fontRegular);
                        ((TextView) ((Activity) context).findViewById(R.id.dialogText)).setText(promoslide.description);

                        ((TextView) ((Activity) context).findViewById(R.id.dialogHeader)).setTypeface(Garbage.fontRegular);
                        ((TextView) ((Activity) context).findViewById(R.id.dialogHeader)).setText(promoslide.title);

                        ((MainActivity) context).showPromoDialog();
                    }

                }
            });

            // The request carries the banner's pixel size as a query, e.g. ?w=864&h=486 for a 1080
            // px phone.
            Glide.with(context).load(imgURL
                    + "?w=" + String.valueOf(width)
                    + "&h=" + String.valueOf(height)).into(img);
        }

        /**
         * Called right after construction; until then the metrics event would carry -1.
         */
        public void setGlobalFilterPosition(int globalFilterPosition) {
            this.globalFilterPosition = globalFilterPosition;
        }

        /**
         * Index of the promo in the filter's promo_list. The pager's end copies get the index of
         * the promo they repeat.
         */
        public void setLocalPosition(int localPosition) {
            this.localPosition = localPosition;
        }

    }

}
