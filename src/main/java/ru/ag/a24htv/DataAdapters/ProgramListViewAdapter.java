package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.R;

/**
 * Grid-style list of programs whose cover size is computed from the screen width.
 */
public class ProgramListViewAdapter extends ArrayAdapter<Program> {

    boolean use2 = false;

    public ProgramListViewAdapter(Context context, int resource, ArrayList<Program> items) {
        super(context, resource, items);
    }

    static class ViewHolder {
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.image)
        SelectableRoundedImageView image;
        @BindView(R.id.container)
        LinearLayout container;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Program program = getItem(position);

        ViewHolder holder;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.program_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // Populate the data into the template view using the data object
        holder.name.setText(program.title);

        holder.name.setTypeface(Garbage.fontRegular);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            // From Android P on, the last item gets bottom padding equal to the navigation bar
            // height so it is not hidden under the bar. Other items have that padding cleared.
            if (position >= getCount() - 1 ) {

             holder.container.setPadding(0,0,0, Application24htv.getNavbarHeight(getContext()));

            } else {

             holder.container.setPadding(0,0,0,0);

            }
        }

        Point realSize = new Point();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getSize(realSize);


        float screenWidth = realSize.x;
        float screenHeight = realSize.y;
        float density = getContext().getResources().getDisplayMetrics().density;

        LinearLayout.LayoutParams lp;

        // In landscape, 4 covers fit per row; in portrait, 3. Each cover is 16:9. For example, a
        // 1080px width at density 3 gives (1080 - 84) / 3 = 332px wide and 186px high.
        if (screenWidth > screenHeight) {

            int newSize = (int) Math.floor((screenWidth - (35f * density)) / 4f);

            lp = new LinearLayout.LayoutParams(newSize, newSize * 9 / 16);
            holder.image.setLayoutParams(lp);
        } else {

            int newSize = (int) Math.floor((screenWidth - (28f * density)) / 3f);

            lp = new LinearLayout.LayoutParams(newSize, newSize * 9 / 16);
            holder.image.setLayoutParams(lp);
        }


        // The server is asked for exactly the computed size, cropped.
        Glide.with(getContext()).load(program.getCover() + "?w=" + String.valueOf(holder.image.getLayoutParams().width) + "&h=" + String.valueOf(holder.image.getLayoutParams().height) + "&crop=true").into(holder.image);



        // Return the completed view to render on screen
        return convertView;
    }

}
