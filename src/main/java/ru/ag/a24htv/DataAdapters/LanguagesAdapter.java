/*
 * Lists languages by name in a RecyclerView and takes reordering through the
 * ItemTouchHelperAdapter callbacks. onItemMove moves an item by a chain of adjacent swaps in the
 * caller's list. It also swaps the priority values, so each priority stays with its position while
 * the items move. After a drag, priorities therefore follow display order, and the caller sees
 * both the new order and the new priorities in its own list.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;

import ru.ag.a24htv.Data.Language;
import ru.ag.a24htv.ItemTouchHelperAdapter;
import ru.ag.a24htv.R;

public class LanguagesAdapter extends RecyclerView.Adapter<LanguagesAdapter.CustomViewHolder> implements ItemTouchHelperAdapter {
    /**
     * Caller's list, reordered in place by onItemMove.
     */
    private final ArrayList<Language> feedItemList;
    private final Context mContext;

    public LanguagesAdapter(Context context, ArrayList<Language> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Null parent means the row root's layout_ attributes are not applied by the inflater.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.language_item, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        Language feedItem = feedItemList.get(i);
        customViewHolder.title.setText(feedItem.name);
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Neighbours swap their priorities along with their positions
        if (fromPosition < toPosition) {
            // Example: moving index 0 to 2 in [A(1), B(2), C(3)]. Step w=0 gives [B(1), A(2),
            // C(3)], and step w=1 gives [B(1), C(2), A(3)], so A lands at index 2 and the
            // priorities still read 1, 2, 3.
            int w = fromPosition;
            while (w < toPosition) {
                int prevPriority = feedItemList.get(w).priority;
                feedItemList.get(w).priority = feedItemList.get(w + 1).priority;
                feedItemList.get(w + 1).priority = prevPriority;
                Collections.swap(feedItemList, w, w + 1);
                w++;
            }
        } else {
            // Equal positions also reach this branch; the loop does not run, and only the
            // notification below is sent.
            int w = fromPosition;
            while (w > toPosition) {
                int prevPriority = feedItemList.get(w).priority;
                feedItemList.get(w).priority = feedItemList.get(w - 1).priority;
                feedItemList.get(w - 1).priority = prevPriority;
                Collections.swap(feedItemList, w, w - 1);
                w--;
            }
        }

        // One move notification covers the whole chain of swaps, so RecyclerView animates the
        // single item from fromPosition to toPosition.
        notifyItemMoved(fromPosition, toPosition);

    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView title;
        public Handler mHandler;

        public CustomViewHolder(View view) {
            super(view);
            // Handler() attaches to the constructing thread's Looper and throws if that thread has
            // none.
            mHandler = new Handler();
            ButterKnife.bind(this, view);
        }
    }
}
