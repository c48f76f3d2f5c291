/*
 * Renders packets in a spinner-style list: each row shows name, description, price followed by
 * Garbage.moneyUTFDigit, and a period label, with inverted colours when User.hasSubscription is
 * true for the packet. getView reuses rows through the view tag and applies the
 * Garbage.fontRegular typeface. It derives the period label from the dash-separated period string,
 * then overrides it with any positive human-readable count. Only getView is overridden, so the
 * open dropdown uses ArrayAdapter's default getDropDownView, which inflates the resource given to
 * the constructor.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.R;

public class PacketSpinnerAdapter extends ArrayAdapter<Packet> {

    public PacketSpinnerAdapter(Context context, int textViewResourceId, ArrayList<Packet> items) {
        super(context, textViewResourceId, items);
    }

    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final ViewHolder holder;
        Packet item = getItem(position);
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.packet_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.name.setText(item.name);
        holder.name.setTypeface(Garbage.fontRegular);
        holder.description.setText(item.description);
        holder.description.setTypeface(Garbage.fontRegular);
        // Unlike the packet list, the price here is followed only by Garbage.moneyUTFDigit, and
        // the period goes in its own view.
        holder.price.setText(item.price + " " + Garbage.moneyUTFDigit);
        holder.price.setTypeface(Garbage.fontRegular);

        // period is "days-months-years", as in the packet list; an all-zero or short period leaves
        // the recycled row's old label.
        String[] period = item.period.split("-");
        if (period != null) {
            if (period.length >= 3) {
                // Only the first non-zero part counts, and it gives a fixed per_day, per_month or
                // per_year label without the count: "3-0-0" shows per_day.
                if (!period[0].equals("0")) {
                    holder.period.setText(getContext().getResources().getString(R.string.per_day));
                } else {
                    if (!period[1].equals("0")) {
                        holder.period.setText(getContext().getResources().getString(R.string.per_month));
                    } else {
                        if (!period[2].equals("0")) {
                            holder.period.setText(getContext().getResources().getString(R.string.per_year));
                        }
                    }
                }
            }
        }

        // Counts are applied in days, months, years order, and each positive one replaces the
        // label, so years wins when several are set. Example: period_human_months 3 shows the
        // per_plurals_months form for 3.
        if (item.period_human_days > 0) {
            holder.period.setText(getContext().getResources().getQuantityString(R.plurals.per_plurals_days, item.period_human_days, item.period_human_days));
        }

        if (item.period_human_months > 0) {
            holder.period.setText(getContext().getResources().getQuantityString(R.plurals.per_plurals_months, item.period_human_months, item.period_human_months));
        }

        if (item.period_human_years > 0) {
            holder.period.setText(getContext().getResources().getQuantityString(R.plurals.per_plurals_years, item.period_human_years, item.period_human_years));
        }

        holder.period.setTypeface(Garbage.fontRegular);

        // Subscribed packets are shown with inverted colours
        if (User.hasSubscription(item.id)) {
            // Both branches set the background and the name colour, so a recycled row never keeps
            // the other state. Description, price and period colours are not touched here.
            holder.packetContainer.setBackgroundColor(getContext().getResources().getColor(R.color.White));
            holder.name.setTextColor(getContext().getResources().getColor(R.color.SpinnerBack));
        } else {
            holder.packetContainer.setBackgroundColor(getContext().getResources().getColor(R.color.SpinnerBack));
            holder.name.setTextColor(getContext().getResources().getColor(R.color.White));
        }

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.description)
        TextView description;
        @BindView(R.id.price)
        TextView price;
        @BindView(R.id.period)
        TextView period;
        @BindView(R.id.packetContainer)
        RelativeLayout packetContainer;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
