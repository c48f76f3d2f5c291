package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Profile;
import ru.ag.a24htv.R;

/**
 * Adapter for the profile picker list: each row shows a profile's name and icon.
 */
public class ProfileAdapter extends ArrayAdapter<Profile> {

    public ProfileAdapter(Context context, int resource, ArrayList<Profile> items) {
        super(context, resource, items);
    }

    static class ViewHolder {
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.image)
        SelectableRoundedImageView image;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Profile pr = getItem(position);

        ViewHolder holder;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView != null) {
            // The tag was set when this view was first inflated below, so a recycled view always
            // carries a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        } else {


            convertView = LayoutInflater.from(getContext()).inflate(R.layout.profile_preset_item, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // Populate the data into the template view using the data object
        if (pr.id==0) {
            holder.name.setText(getContext().getResources().getString(R.string.create_profile));
        } else {
            holder.name.setText(pr.name);
        }
        holder.name.setTypeface(Garbage.fontSemibold);

        // The icon is loaded on every bind so a recycled row never keeps the previous profile's
        // image.
        Glide.with(getContext()).load(pr.icon_url).into(holder.image);


        // Return the completed view to render on screen
        return convertView;
    }
}
