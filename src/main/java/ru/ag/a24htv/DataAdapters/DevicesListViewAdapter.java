/*
 * Fills a list of devices, one reused row per device. Each row shows the vendor and model, the
 * last login as a day.month.year date with a time, and an icon picked by device type. Rows keep
 * their ViewHolder in the view tag, so views are looked up only once per inflated row.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Calendar;

import ru.ag.a24htv.Data.Device;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.R;

public class DevicesListViewAdapter extends ArrayAdapter<Device> {
    public DevicesListViewAdapter(Context context, int resource, ArrayList<Device> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // With no context there is nothing to inflate from, so no row is returned.
        if(getContext()==null) return null;

        Device device = getItem(position);
        ViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.device_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        viewHolder.name.setText(device.vendor + " " + device.model);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(device.login_at);

        // Adds the zone's raw offset, which leaves out daylight saving, to the epoch seconds. The
        // result goes to Garbage.secondsToTimestr, which supplies the time part of the label.
        long localSeconds =  (calendar.getTimeInMillis() / 1000) + calendar.getTimeZone().getRawOffset()/1000;
        String time_str = Garbage.secondsToTimestr((int)localSeconds);

        String month_str;
        // Calendar.MONTH counts from 0, so one is added and single digits get a leading zero:
        // index 2 becomes 03 and index 9 becomes 10. The day is not padded, so day 5 of month
        // index 2 reads 5.03 followed by the year.
        if((calendar.get(Calendar.MONTH)+1)>9) {
            month_str = String.valueOf((calendar.get(Calendar.MONTH)+1));
        }
        else {
            month_str = "0" + String.valueOf((calendar.get(Calendar.MONTH)+1));
        }
        String date_str = String.valueOf(calendar.get(Calendar.DATE)) + "." + month_str + "." + String.valueOf(calendar.get(Calendar.YEAR));

        viewHolder.last_launch.setText(date_str+", "+time_str);
        // Each check is separate and at most one type matches. Any other type leaves the image
        // untouched, so a reused row keeps whatever icon it already showed.
        if(device.device_type.equals("phone"))
            viewHolder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.noname_phone));
        if(device.device_type.equals("tablet"))
            viewHolder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.noname_tablet));
        if(device.device_type.equals("tv"))
            viewHolder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.noname_tv));
        if(device.device_type.equals("stb"))
            viewHolder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.noname_stb));
        if(device.device_type.equals("pc"))
            viewHolder.image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.laptop));

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.deviceName) TextView name;
        @BindView(R.id.deviceImage) ImageView image;
        @BindView(R.id.lastLaunch) TextView last_launch;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
