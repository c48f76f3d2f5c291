/*
 * Shows a list of seasons for one Video in a classic list, with one row per season. Each row has a
 * "season N" title and a horizontal RecyclerView of that season's episodes, filled by a new
 * SeasonEpisodesAdapter on every getView call. Rows are reused through the convertView pattern,
 * and the holder is stored in the view tag.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.R;

public class SeasonAdapter extends ArrayAdapter<Video.Season> {
	/**
	 * Passed to each SeasonEpisodesAdapter along with the season's episodes.
	 */
	private final Video video;

	public SeasonAdapter(Context context, int resource, ArrayList<Video.Season> objects, Video video) {
		super(context, resource, objects);
		this.video = video;
	}

	static class ViewHolder {
		@BindView(R.id.season_title)
		TextView name;
		@BindView(R.id.episodesList)
		RecyclerView episodesList;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		ViewHolder holder;
		Video.Season season = getItem(position);

		// A reused row must carry a ViewHolder tag, which is always true for rows this method
		// inflated.
		if (convertView != null) {
			rowView = convertView;
			holder = (ViewHolder) convertView.getTag();
		} else {
			// The row is inflated with the parent but not attached to it, so the parent's layout
			// params apply.
			rowView = LayoutInflater.from(getContext()).inflate(R.layout.season_item, parent, false);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		}

		holder.name.setTypeface(Garbage.fontRegular);
		// The title joins the localized season word and the number, for example "Season 2" when
		// number is 2.
		holder.name.setText(getContext().getResources().getString(R.string.season) + " " + String.valueOf(season.number));

		ArrayList<Video.Episode> episodes = season.episodes;
		// A new adapter and layout manager are created on every call, so a reused row never keeps
		// another season's episodes.
		SeasonEpisodesAdapter adapter = new SeasonEpisodesAdapter(getContext(), episodes, video);

		float density = getContext().getResources().getDisplayMetrics().density;

		LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		holder.episodesList.setLayoutManager(llm);
		holder.episodesList.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		holder.name.setTypeface(Garbage.fontRegular);
		holder.episodesList.invalidate();

		return rowView;
	}
}
