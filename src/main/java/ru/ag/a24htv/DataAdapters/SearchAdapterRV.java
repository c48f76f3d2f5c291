/*
 * Shows search results in a RecyclerView, binding each SearchItem in the list given to the
 * constructor to one row. A row with no channels shows a frame image, a title and a type label,
 * and a tap opens the video or program screen. A row with channels hides those parts and instead
 * shows a horizontal channel strip through a nested ChannelAdapter. Padding depends on
 * orientation, position parity, whether the first item has channels, and whether the row is last.
 * The context must be an Activity, since the adapter casts it to reach the display and to start
 * screens.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.SearchItem;
import ru.ag.a24htv.ProgramActivity;
import ru.ag.a24htv.R;
import ru.ag.a24htv.VODActivity;

public class SearchAdapterRV extends RecyclerView.Adapter<SearchAdapterRV.CustomViewHolder> {
	private final Context mContext;
	/**
	 * The list is kept as passed, not copied, so the caller must call the notify methods after
	 * changing it.
	 */
	private final ArrayList<SearchItem> feedItemList;

	class CustomViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.name)
		TextView name;
		@BindView(R.id.type)
		TextView type;
		@BindView(R.id.image)
		ImageView image;
		@BindView(R.id.textBlock)
		LinearLayout textBlock;
		@BindView(R.id.container)
		LinearLayout container;
		@BindView(R.id.liveListBlock)
		LinearLayout liveListBlock;
		@BindView(R.id.channelsHeader)
		TextView channelsHeader;
		@BindView(R.id.archaiveCinemaHeader)
		TextView archaiveCinemaHeader;
		@BindView(R.id.liveList)
		RecyclerView liveList;

		public CustomViewHolder(View view) {
			super(view);
			// ButterKnife fills the annotated fields here through the matching ViewBinding class.
			ButterKnife.bind(this, view);
		}
	}


	public SearchAdapterRV(Context context, ArrayList<SearchItem> feedItemList) {
		this.feedItemList = feedItemList;
		this.mContext = context;
	}

	@Override
	public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.program_search_item, null);
		CustomViewHolder viewHolder = new CustomViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
		// The screen size is read into size, but the code below uses only density.
		final SearchItem item = feedItemList.get(i);
		customViewHolder.name.setText(item.title);
		Point size = new Point();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getSize(size);

		int width = size.x;
		float density = mContext.getResources().getDisplayMetrics().density;
		customViewHolder.channelsHeader.setTypeface(Garbage.fontRegular);
		customViewHolder.archaiveCinemaHeader.setTypeface(Garbage.fontRegular);
		customViewHolder.type.setTypeface(Garbage.fontRegular);
		customViewHolder.name.setTypeface(Garbage.fontRegular);

		if (item.img.size() > 0) {
			// The first image entry keeps a reference to this holder's ImageView, and Glide loads
			// the frame URL into it.
			item.img.get(0).imageView = customViewHolder.image;
			Glide.with(mContext).load(item.getFrame())
					.into(item.img.get(0).imageView);
		} else {
			// The image is cleared when there are no images, so a recycled row does not show the
			// previous item's picture.
			customViewHolder.image.setImageDrawable(null);
		}

		// ORIENTATION_PORTRAIT and the values 12, 7 and 9 take the portrait padding; any other
		// value takes the parity-based padding below.
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ||
				mContext.getResources().getConfiguration().orientation == 12 ||
				mContext.getResources().getConfiguration().orientation == 7 ||
				mContext.getResources().getConfiguration().orientation == 9) {
			// In portrait, only a first row with channels has no left inset. With density 2.0, any
			// other row gets padding (16, 5, 0, 5) in pixels.
			if (i == 0 && item.channels.size() > 0)
				customViewHolder.container.setPadding(0, (int) (2.5 * density), 0, (int) (2.5 * density));
			else
				customViewHolder.container.setPadding((int) (8.0f * density), (int) (2.5 * density), 0, (int) (2.5 * density));
		} else {
			// When the first item has channels, odd positions get (8dp, 2.5dp, 2.5dp, 2.5dp) and
			// even positions no side padding. For example, i=3 at density 2.0 gives (16, 5, 5, 5).
			if (feedItemList.size() > 0 && feedItemList.get(0).channels.size() > 0) {
				if (i == 0)
					customViewHolder.container.setPadding(0, (int) (2.5 * density), 0, (int) (2.5 * density));
				else if (i % 2 == 1)
					customViewHolder.container.setPadding((int) (8.0f * density), (int) (2.5 * density), (int) (2.5 * density), (int) (2.5 * density));
				else
					customViewHolder.container.setPadding(0, (int) (2.5 * density), 0, (int) (2.5 * density));
			} else {
				// Without a channel row at position 0 the parity is reversed: odd positions get a
				// right inset and even positions other than 0 get an 8dp left inset.
				if (i == 0)
					customViewHolder.container.setPadding(0, (int) (2.5 * density), 0, (int) (2.5 * density));
				else if (i % 2 == 1)
					customViewHolder.container.setPadding(0, (int) (2.5 * density), (int) (2.5 * density), (int) (2.5 * density));
				else
					customViewHolder.container.setPadding((int) (8.0f * density), (int) (2.5 * density), 0, (int) (2.5 * density));
			}
		}

		// The last item gets extra bottom padding to clear the navigation bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// On API 28 and above, this block replaces the padding set above for the last row,
			// keeping the same side insets but setting the bottom to the navigation bar height.
			// Any change to the side insets above must also be made here.
			if (feedItemList.size() > 0 && i == feedItemList.size() - 1) {
				if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ||
						mContext.getResources().getConfiguration().orientation == 12 ||
						mContext.getResources().getConfiguration().orientation == 7 ||
						mContext.getResources().getConfiguration().orientation == 9)
					customViewHolder.container.setPadding((int) (8.0f * density), (int) (2.5 * density), 0, Application24htv.getNavbarHeight(mContext));
				else {
					if (feedItemList.size() > 0 && feedItemList.get(0).channels.size() > 0) {
						if (i % 2 == 1)
							customViewHolder.container.setPadding((int) (8.0f * density), (int) (2.5 * density), (int) (2.5 * density), Application24htv.getNavbarHeight(mContext));
						else
							customViewHolder.container.setPadding(0, (int) (2.5 * density), 0, Application24htv.getNavbarHeight(mContext));
					} else {
						if (i % 2 == 1)
							customViewHolder.container.setPadding(0, (int) (2.5 * density), (int) (2.5 * density), Application24htv.getNavbarHeight(mContext));
						else
							customViewHolder.container.setPadding((int) (8.0f * density), (int) (2.5 * density), 0, Application24htv.getNavbarHeight(mContext));
					}
				}
			}
		}

		// A video row shows its source title; every other type shows the archive label.
		if (item.type.equals("video")) {
			customViewHolder.type.setText(item.source_title);
		} else {
			customViewHolder.type.setText(mContext.getString(R.string.archive));
		}


		customViewHolder.name.setTypeface(Garbage.fontRegular);
		customViewHolder.type.setTypeface(Garbage.fontRegular);

		// Visibility is set on both branches because holders are reused for rows of either kind.
		if (item.channels.size() == 0) {
			customViewHolder.liveListBlock.setVisibility(View.GONE);
			customViewHolder.textBlock.setVisibility(View.VISIBLE);
			customViewHolder.image.setVisibility(View.VISIBLE);

			// The click listener is attached only to rows without channels.
			customViewHolder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A type other than "video" or "program" sends no event and opens no screen.
					// Both screens are started with request code 0.
					if (item.type.equals("video")) {
						Metrics.sendEvent(mContext, "search_video", 0);
						Intent intent = new Intent(mContext, VODActivity.class);
						intent.putExtra("video_id", item.id);
						((Activity) mContext).startActivityForResult(intent, 0);
					} else if (item.type.equals("program")) {
						Metrics.sendEvent(mContext, "search_program", 0);
						Intent intent = new Intent(mContext, ProgramActivity.class);
						intent.putExtra("program_id", item.id);
						((Activity) mContext).startActivityForResult(intent, 0);
					}
				}
			});
		} else {
			customViewHolder.textBlock.setVisibility(View.GONE);
			customViewHolder.image.setVisibility(View.GONE);
			customViewHolder.liveListBlock.setVisibility(View.VISIBLE);

			// A new ChannelAdapter and LinearLayoutManager are created on every bind, so a
			// recycled strip always shows this item's channels.
			ChannelAdapter adapter = new ChannelAdapter(mContext, item.channels, 0);

			LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
			customViewHolder.liveList.setLayoutManager(llm);
			customViewHolder.liveList.setAdapter(adapter);
			customViewHolder.liveList.invalidate();
		}

		// The channels header is shown only when the whole result is a single item with channels.
		// In every other case the archive header is shown.
		if (feedItemList.size() == 1 && feedItemList.get(0).channels.size() != 0) {
			customViewHolder.archaiveCinemaHeader.setVisibility(View.GONE);
			customViewHolder.channelsHeader.setVisibility(View.VISIBLE);
		} else
			customViewHolder.archaiveCinemaHeader.setVisibility(View.VISIBLE);
	}

	@Override
	public int getItemCount() {
		return feedItemList.size();
	}
}
