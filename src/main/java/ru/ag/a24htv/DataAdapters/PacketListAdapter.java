/*
 * Lists packets as rows showing a name and a price followed by a billing period label, and opens
 * the packet's screen when a row is tapped. getView reuses rows through the holder in the view
 * tag. It builds the period label from the dash-separated period string, then replaces it with any
 * positive human-readable count, and appends it to the price. A tap starts PacketActivity for a
 * result with request code 3, so the adapter's context must be an Activity.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import ru.ag.a24htv.PacketActivity;
import ru.ag.a24htv.R;

public class PacketListAdapter extends ArrayAdapter<Packet> {

    public PacketListAdapter(Context context, int textViewResourceId, ArrayList<Packet> items) {
        super(context, textViewResourceId, items);
    }

    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final ViewHolder holder;
        final Packet packet = getItem(position);
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.packet_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.name.setText(packet.name);
        holder.name.setTypeface(Garbage.fontRegular);

        // period is "days-months-years"; the human-readable period fields take precedence
        String perDays = getContext().getResources().getString(R.string.money_per_month);
        // Example: "0-1-0" splits into ["0", "1", "0"], so the days part is passed over and a
        // month count of 1 is used.
        String[] period = packet.period.split("-");
        if (period != null) {
            if (period.length >= 3) {
                if (!period[0].equals("0")) {
                    // parseInt throws NumberFormatException if a part is not a plain integer.
                    int days = Integer.parseInt(period[0]);
                    // getQuantityString picks the plural form for the count and formats the count
                    // into it; the result is prefixed with Garbage.moneyUTFDigit and a slash.
                    perDays = days == 1 ? Garbage.moneyUTFDigit + "/"+ getContext().getResources().getQuantityString(R.plurals.plurals_days, 1, 1) : Garbage.moneyUTFDigit + "/"+ getContext().getResources().getQuantityString(R.plurals.plurals_days, days, days);
                } else {
                    if (!period[1].equals("0")) {
                        int months = Integer.parseInt(period[1]);
                        perDays = months == 1 ? Garbage.moneyUTFDigit + "/"+ getContext().getResources().getQuantityString(R.plurals.plurals_months, 1, 1) : Garbage.moneyUTFDigit + "/"+ getContext().getResources().getQuantityString(R.plurals.plurals_months, months, months);
                    } else {
                        if (!period[2].equals("0")) {
                            int years = Integer.parseInt(period[2]);
                            perDays = years == 1 ? Garbage.moneyUTFDigit + "/"+ getContext().getResources().getQuantityString(R.plurals.plurals_years, 1, 1) : Garbage.moneyUTFDigit + "/"+ getContext().getResources().getQuantityString(R.plurals.plurals_years, years, years);
                        }
                    }
                }
            }
        }

        // The human-readable counts are checked in days, months, years order, and each positive
        // one overwrites the label, so years wins when several are set. These use the
        // per_plurals_* resources rather than the plurals_* ones above.
        if (packet.period_human_days > 0) {
            perDays = Garbage.moneyUTFDigit + "/"+ getContext().getResources().getQuantityString(R.plurals.per_plurals_days, packet.period_human_days, packet.period_human_days);
        }

        if (packet.period_human_months > 0) {
            perDays = Garbage.moneyUTFDigit + "/"+ getContext().getResources().getQuantityString(R.plurals.per_plurals_months, packet.period_human_months, packet.period_human_months);
        }

        if (packet.period_human_years > 0) {
            perDays = Garbage.moneyUTFDigit + "/"+ getContext().getResources().getQuantityString(R.plurals.per_plurals_years, packet.period_human_years, packet.period_human_years);
        }

        // Example: with price 299, the text is 299, a space, then the label built above.
        holder.price.setText(packet.price + " " + perDays);
        holder.price.setTypeface(Garbage.fontRegular);

        // The listener is replaced on every bind and captures the final packet, so a recycled row
        // opens the packet it currently shows.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result returns to the hosting Activity under request code 3, and the cast
                // throws if the adapter was built with a non-Activity context.
                Intent intent = new Intent(getContext(), PacketActivity.class);
                intent.putExtra("packet_id", packet.id);
                intent.putExtra("is_quick", true);
                ((Activity) getContext()).startActivityForResult(intent, 3);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.container)
        RelativeLayout container;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.price)
        TextView price;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
