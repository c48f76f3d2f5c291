/*
 * Binds a list of Program items to horizontal cards in a RecyclerView, in one of two modes chosen
 * by the constructor. Filter mode is used by ProgramFilterAdapter for a category row, and
 * recommendations mode uses a different item layout. onBindViewHolder sets the title and cover and
 * sizes covers on tablets. It wires each card to open ProgramActivity, or, for a program whose id
 * is not positive, shows a view-all tile that opens SubfilterActivity for the adapter's filter.
 * The list is held by reference, so callers change it and then call notifyDataSetChanged. The
 * context must be an Activity, because clicks cast it to start activities.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.ProgramActivity;
import ru.ag.a24htv.R;
import ru.ag.a24htv.SubfilterActivity;

public class ProgramAdapter extends RecyclerView.Adapter<ProgramAdapter.CustomViewHolder> {
    private final ArrayList<Program> feedItemList;
    private final Context mContext;
    private int filter_id;
    private String filter_name;
    private boolean is_recommendations = false;
    /**
     * -1 turns off the promo and history click events; a value of 0 or more turns them on and
     * becomes the second number in the event name.
     */
    private int globalFilterPosition = -1;
    /**
     * Only matters while globalFilterPosition is 0 or more; it picks the history_ prefix instead
     * of promo_.
     */
    private boolean isHistory = false;


    public ProgramAdapter(Context context, ArrayList<Program> feedItemList, int filter_id, String filter_name) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.filter_id = filter_id;
        this.filter_name = filter_name;
    }

    /**
     * This mode leaves filter_id at 0 and filter_name null; neither is read here, because only the
     * view-all tile uses them.
     */
    public ProgramAdapter(Context context, ArrayList<Program> feedItemList, boolean is_recommendations) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.is_recommendations = is_recommendations;
    }

    public void setGlobalFilterPosition(int pos) {
        globalFilterPosition = pos;

    }

    public void setIsHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view;
        // Only the non-recommendations layout is later searched for viewAll and textView3.
        if (is_recommendations) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recomendations_program_item, null, false);

        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.program_list_item, null, false);
        }


        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {

        final Program program = feedItemList.get(i);


        float density = mContext.getResources().getDisplayMetrics().density;

        // Only the first card gets a left inset of 8dp, for example 16 px at density 2. Other
        // cards are reset to 0 because a recycled holder would otherwise keep the inset.
        if (i == 0) {
            customViewHolder.container.setPadding((int) (8f * density), 0, 0, 0);
        } else {
            customViewHolder.container.setPadding(0, 0, 0, 0);
        }


        customViewHolder.title.setText(program.title);


        customViewHolder.title.setTypeface(Garbage.fontRegular);

        if (mContext.getResources().getBoolean(R.bool.isTablet) && !is_recommendations) {
            customViewHolder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The cover URL carries the view's current layout width and height, for example
            // cover?w=560&h=315&crop=true, asking for an image of that size, cropped.
            Glide.with(mContext).load(program.cover + "?w=" + String.valueOf(customViewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.cover.getLayoutParams().height) + "&crop=true").into(customViewHolder.cover);
            Log.e("COVER", program.cover + "?w=" + String.valueOf(customViewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.cover.getLayoutParams().height) + "&crop=true");

        } else {
            customViewHolder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Glide.with(mContext).load(program.cover + "?w=" + String.valueOf(customViewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.cover.getLayoutParams().height) + "&crop=true").into(customViewHolder.cover);
            Log.e("COVER", program.cover + "?w=" + String.valueOf(customViewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.cover.getLayoutParams().height) + "&crop=true");

        }

        //
        // handle cover size on tablets and custom url params
        //
        if (mContext.getResources().getBoolean(R.bool.isTablet) && !is_recommendations) {

            // The cast needs the cover's parent to be a LinearLayout. 280dp by 157.5dp is 16:9; at
            // density 2 that is 560 by 315 px.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) customViewHolder.cover.getLayoutParams();
            lp.width = (int) (280f * density);
            lp.height = (int) (density * 157.5);
            customViewHolder.cover.setLayoutParams(lp);

            // The same params object goes to the viewAll tile, so the tile takes the cover's size.
            customViewHolder.container.findViewById(R.id.viewAll).setLayoutParams(lp);

            // This loads again with the new size so w and h match the resized view; Glide replaces
            // the earlier request into the same view.
            Glide.with(mContext).load(program.getCover() + "?w=" + String.valueOf(lp.width) + "&h=" + String.valueOf(lp.height) + "&crop=true").into(customViewHolder.cover);

        } else {

            Glide.with(mContext).load(program.getCover() + "?w=" + String.valueOf(customViewHolder.cover.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.cover.getLayoutParams().height) + "&crop=true").into(customViewHolder.cover);

        }

        if (!is_recommendations) {
            // A positive id is a real program; any other id shows the view-all tile, such as the
            // trailing item that ProgramFilterAdapter appends to long rows.
            if (program.id > 0) {
                // Visibility is set both ways in each branch because a recycled holder may last
                // have shown the other kind of item.
                customViewHolder.title.setVisibility(View.VISIBLE);
                customViewHolder.cover.setVisibility(View.VISIBLE);
                customViewHolder.container.findViewById(R.id.viewAll).setVisibility(View.GONE);
                customViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // i is the position at bind time. For i = 3 and globalFilterPosition 2
                        // this sends promo_program_3_2_click, or history_program_3_2_click when
                        // isHistory is set.
                        if (globalFilterPosition >= 0) {
                            if (isHistory)
                                Metrics.sendEvent(mContext, "history_program_" + String.valueOf(i) + "_" + String.valueOf(globalFilterPosition) + "_click", 0);
                            else {
                                Metrics.sendEvent(mContext, "promo_program_" + String.valueOf(i) + "_" + String.valueOf(globalFilterPosition) + "_click", 0);
                            }
                        }


                        // Sent on every card click in filter mode, after the optional positional
                        // event.
                        Metrics.sendEvent(mContext,"show_program",0);

                        Intent intent = new Intent(mContext, ProgramActivity.class);
                        intent.putExtra("program_id", program.id);
                        ((Activity) mContext).startActivityForResult(intent, 0);
                    }

                });

            } else {
                TextView label = customViewHolder.container.findViewById(R.id.textView3);
                label.setTypeface(Garbage.fontRegular);
                customViewHolder.title.setVisibility(View.GONE);
                customViewHolder.cover.setVisibility(View.GONE);
                customViewHolder.container.findViewById(R.id.viewAll).setVisibility(View.VISIBLE);
                customViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the full list for this adapter's filter with the same extras as
                        // the row label in ProgramFilterAdapter.
                        Intent intent = new Intent(mContext, SubfilterActivity.class);
                        intent.putExtra("filter_id", filter_id);
                        intent.putExtra("filter_name", filter_name);
                        ((Activity) mContext).startActivityForResult(intent, 0);
                    }
                });
            }
        } else {
            // Recommendations mode never hides the title or cover, and opens the program for every
            // item whatever its id.
            customViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, ProgramActivity.class);
                    intent.putExtra("program_id", program.id);

                    ((Activity) mContext).startActivityForResult(intent, 0);
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        // Reads the shared list's current size, so changes made to it elsewhere appear after
        // notifyDataSetChanged.
        return feedItemList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.name)
        TextView title;
        @BindView(R.id.image)
        SelectableRoundedImageView cover;
        @BindView(R.id.container)
        LinearLayout container;

        /**
         * ButterKnife fills title, cover and container from the item view; a missing id fails
         * here, when the holder is created.
         */
        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
