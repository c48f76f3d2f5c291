/*
 * Lays RecyclerView children end to end along one axis and scrolls them by adding views at the
 * leading edge while recycling those that leave at the trailing edge. onLayoutChildren and
 * scrollBy both load the shared mRenderState (next position, pixel offset, space to fill,
 * direction, scroll amount) and then call fill, which uses it up. recycleByRenderState reads the
 * same state to decide what to remove. mOrientationHelper is created only in onLayoutChildren, so
 * scrolling depends on a layout having run first; scrollBy returns early while there are no
 * children. A position given to scrollToPosition is kept until the next layout uses it as its
 * anchor.
 */
package ru.ag.a24htv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A linear layout manager whose subclasses decide how views are placed: fill() lays out views from
 * mRenderState's position in its direction until its space is used, and this class drives it for
 * layout and scrolling and recycles what scrolls out.
 */
public class BaseLayoutManager extends RecyclerView.LayoutManager {
    /**
     * RecyclerView.HORIZONTAL or VERTICAL; picks the scrolling axis and which coordinate fill
     * advances.
     */
    protected int mOrientation;
    protected boolean mReverseLayout;
    /**
     * Recomputed on every layout from mReverseLayout, and inverted for a horizontal list in an RTL
     * layout; it is protected so subclasses can read it.
     */
    protected boolean mShouldReverseLayout;
    /**
     * Null until the first onLayoutChildren creates it for mOrientation.
     */
    protected OrientationHelper mOrientationHelper;
    protected RenderState mRenderState = new RenderState();
    /**
     * Set by scrollToPosition and cleared by the next onLayoutChildren, which uses it once as its
     * anchor.
     */
    private int mPendingScrollPosition = RecyclerView.NO_POSITION;

    public BaseLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
        mReverseLayout = reverseLayout;
    }

    /**
     * Where the next view is laid out and how much room is left for it.
     */
    public static class RenderState {
        /**
         * Pixel coordinate along the axis for the next view's edge: its start when laying out
         * forward, its end when laying out backward.
         */
        public int mOffset;
        /**
         * Pixels still to fill; it goes negative when the last view placed overshoots the space.
         */
        public int mAvailable;
        /**
         * Adapter position of the next view; hasMore turns false once it leaves the range 0 to
         * itemCount - 1.
         */
        public int mCurrentPosition;
        /**
         * Added to mCurrentPosition by each next(), so +1 walks forward through the adapter and -1
         * walks backward.
         */
        public int mItemDirection = 1;
        /**
         * +1 appends views after the existing ones; -1 inserts them at index 0 and places each so
         * it ends at mOffset.
         */
        public int mLayoutDirection = 1;
        /** Integer.MIN_VALUE when the layout is not driven by a scroll. */
        public int mScrollingOffset = Integer.MIN_VALUE;
        /**
         * Added to mAvailable only for fill's loop bound, so views can be laid out beyond the
         * space counted in the return value; both callers here set it to 0.
         */
        public int mExtra;
        public List<RecyclerView.ViewHolder> mScrapList;

        public boolean hasMore(RecyclerView.State state) {
            return mCurrentPosition >= 0 && mCurrentPosition < state.getItemCount();
        }

        /**
         * The recycler supplies a reused or newly bound view for the position; the cursor advances
         * afterwards, so a second call yields the following item.
         */
        public View next(RecyclerView.Recycler recycler) {
            View view = recycler.getViewForPosition(mCurrentPosition);
            mCurrentPosition += mItemDirection;
            return view;
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == RecyclerView.HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == RecyclerView.VERTICAL;
    }

    protected boolean isLayoutRTL() {
        return getLayoutDirection() == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Lays views out in one direction; returns the space they took. The base places one view
     * after another along the orientation.
     */
    protected int fill(RecyclerView.Recycler recycler, RenderState renderState, RecyclerView.State state, boolean stopOnFocusable) {
        // The result is this starting value minus what is left, i.e. the pixels laid out. For
        // example, with 300 available and two 200px views, mAvailable ends at -100 and fill
        // returns 400.
        int start = renderState.mAvailable;
        // During a scroll, views the scroll alone pushes out are recycled before anything is
        // added. If the scroll is smaller than the overhang already on screen (mAvailable < 0),
        // the scroll amount shrinks to the real delta. For example, an overhang of 50 and a scroll
        // of 30 give mAvailable -20, so mScrollingOffset becomes 30.
        if (renderState.mScrollingOffset != Integer.MIN_VALUE) {
            if (renderState.mAvailable < 0) renderState.mScrollingOffset += renderState.mAvailable;
            recycleByRenderState(recycler, renderState);
        }
        int remainingSpace = renderState.mAvailable + renderState.mExtra;
        while (remainingSpace > 0 && renderState.hasMore(state)) {
            View view = renderState.next(recycler);
            // Backward views go to index 0, so child order always matches adapter order and
            // getChildAt(0) is the first view on screen; onLayoutChildren, scrollBy and
            // recycleByRenderState all rely on this.
            if (renderState.mLayoutDirection == 1) addView(view); else addView(view, 0);
            measureChildWithMargins(view, 0, 0);
            int size = mOrientationHelper.getDecoratedMeasurement(view);
            int other = mOrientationHelper.getDecoratedMeasurementInOther(view);
            // A forward view starts at mOffset; a backward one ends there. For example, mOffset
            // 500 and size 120 give begin 380 when going backward.
            int begin = renderState.mLayoutDirection == 1 ? renderState.mOffset : renderState.mOffset - size;
            // On the cross axis each child starts at the start padding and is as wide or tall as
            // its own measurement.
            if (mOrientation == RecyclerView.VERTICAL) {
                layoutDecoratedWithMargins(view, getPaddingLeft(), begin, getPaddingLeft() + other, begin + size);
            } else {
                layoutDecoratedWithMargins(view, begin, getPaddingTop(), begin + size, getPaddingTop() + other);
            }
            // The offset moves by the view's size in the layout direction, so the next view sits
            // flush against this one.
            renderState.mOffset += renderState.mLayoutDirection * size;
            renderState.mAvailable -= size;
            remainingSpace -= size;
            // Each added view lengthens the scroll that can be served. Once space runs out, the
            // overshoot is subtracted so mScrollingOffset equals the requested scroll, and views
            // that scroll would hide are then recycled.
            if (renderState.mScrollingOffset != Integer.MIN_VALUE) {
                renderState.mScrollingOffset += size;
                if (renderState.mAvailable < 0) renderState.mScrollingOffset += renderState.mAvailable;
                recycleByRenderState(recycler, renderState);
            }
            // Ends the fill after the first focusable view; both callers here pass false.
            if (stopOnFocusable && view.isFocusable()) break;
        }
        return start - renderState.mAvailable;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Created lazily because the helper needs the layout manager and its orientation.
        if (mOrientationHelper == null) mOrientationHelper = OrientationHelper.createOrientationHelper(this, mOrientation);
        mShouldReverseLayout = (mOrientation == RecyclerView.VERTICAL || !isLayoutRTL()) ? mReverseLayout : !mReverseLayout;
        // With no items, every view is removed and recycled, and fill is not run.
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        // The first view on screen stays where it is, unless a scroll to a position is pending.
        int anchorPosition = 0;
        // Default anchor: item 0 placed at the start padding.
        int anchorOffset = mOrientationHelper.getStartAfterPadding();
        // The pending position is capped at the last item; for example, 50 with 10 items becomes
        // 9. It is cleared so that only this one layout jumps to it.
        if (mPendingScrollPosition != RecyclerView.NO_POSITION) {
            anchorPosition = Math.min(mPendingScrollPosition, state.getItemCount() - 1);
            mPendingScrollPosition = RecyclerView.NO_POSITION;
        } else if (getChildCount() > 0) {
            View first = getChildAt(0);
            anchorPosition = Math.min(getPosition(first), state.getItemCount() - 1);
            anchorOffset = mOrientationHelper.getDecoratedStart(first);
        }
        // All children are scrapped so fill can take them back from the recycler cheaply instead
        // of binding new ones.
        detachAndScrapAttachedViews(recycler);
        mRenderState.mLayoutDirection = 1;
        mRenderState.mItemDirection = 1;
        mRenderState.mCurrentPosition = anchorPosition;
        mRenderState.mOffset = anchorOffset;
        // Views are filled forward only, from the anchor to the end padding.
        mRenderState.mAvailable = mOrientationHelper.getEndAfterPadding() - anchorOffset;
        mRenderState.mExtra = 0;
        // MIN_VALUE tells fill this is not a scroll, so it recycles nothing.
        mRenderState.mScrollingOffset = Integer.MIN_VALUE;
        fill(recycler, mRenderState, state, false);
    }

    @Override
    public void scrollToPosition(int position) {
        // Only recorded here; the jump happens in the layout that requestLayout triggers.
        mPendingScrollPosition = position;
        requestLayout();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Returning 0 reports that no horizontal scroll was consumed on a vertical list.
        return mOrientation == RecyclerView.VERTICAL ? 0 : scrollBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return mOrientation == RecyclerView.HORIZONTAL ? 0 : scrollBy(dy, recycler, state);
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Nothing can be scrolled without children, and a zero delta needs no work.
        if (getChildCount() == 0 || delta == 0) return 0;
        int direction = delta > 0 ? 1 : -1;
        int absDelta = Math.abs(delta);
        // Forward: layout continues after the last child. mScrollingOffset is how far that child
        // sticks out past the end padding, which can be scrolled without adding any views.
        if (direction == 1) {
            View last = getChildAt(getChildCount() - 1);
            mRenderState.mCurrentPosition = getPosition(last) + 1;
            mRenderState.mOffset = mOrientationHelper.getDecoratedEnd(last);
            mRenderState.mScrollingOffset = mOrientationHelper.getDecoratedEnd(last) - mOrientationHelper.getEndAfterPadding();
        } else {
            // Backward mirror: layout continues before the first child, and the overhang is
            // measured past the start padding.
            View first = getChildAt(0);
            mRenderState.mCurrentPosition = getPosition(first) - 1;
            mRenderState.mOffset = mOrientationHelper.getDecoratedStart(first);
            mRenderState.mScrollingOffset = mOrientationHelper.getStartAfterPadding() - mOrientationHelper.getDecoratedStart(first);
        }
        mRenderState.mLayoutDirection = direction;
        mRenderState.mItemDirection = direction;
        // Only the part of the scroll not covered by the overhang must be filled. For example, a
        // delta of 100 with an overhang of 40 leaves 60.
        mRenderState.mAvailable = absDelta - mRenderState.mScrollingOffset;
        mRenderState.mExtra = 0;
        // Pixels available to scroll are the overhang plus what fill added. With a delta of 100,
        // an overhang of 40 and one 80px view added, consumed is 120 and the full 100 is scrolled.
        // With no items left, consumed is 40 and the scroll stops there.
        int consumed = mRenderState.mScrollingOffset + fill(recycler, mRenderState, state, false);
        // A negative result means the edge view does not even reach the padding and nothing was
        // added, so no scroll happens.
        if (consumed < 0) return 0;
        int scrolled = absDelta > consumed ? direction * consumed : delta;
        // Children move against the delta. The returned amount, which can be smaller than delta,
        // tells RecyclerView how much was consumed.
        mOrientationHelper.offsetChildren(-scrolled);
        return scrolled;
    }

    /**
     * Recycles the views that the scroll of renderState has moved out of sight.
     */
    protected void recycleByRenderState(RecyclerView.Recycler recycler, RenderState renderState) {
        // A negative scroll amount means nothing has moved out of view.
        if (renderState.mScrollingOffset < 0) return;
        // Backward scroll moves views toward the end. Scanning from the last child, the first one
        // starting before getEnd() minus the scroll stays, and every child after it is removed.
        // For example, with end 1000 and a scroll of 150 the limit is 850: a child starting at 900
        // goes and one starting at 800 stays.
        if (renderState.mLayoutDirection == -1) {
            int limit = mOrientationHelper.getEnd() - renderState.mScrollingOffset;
            for (int i = getChildCount() - 1; i >= 0; i--) {
                if (mOrientationHelper.getDecoratedStart(getChildAt(i)) < limit) {
                    // Removing from the highest index down keeps the indices still to remove
                    // valid.
                    for (int j = getChildCount() - 1; j > i; j--) removeAndRecycleViewAt(j, recycler);
                    return;
                }
            }
        } else {
            // Forward scroll: children ending at or before the scroll amount leave the start.
            // Those before the first child ending past it are removed, highest index first so
            // indices don't shift. If every child would leave, none is removed.
            int limit = renderState.mScrollingOffset;
            for (int i = 0; i < getChildCount(); i++) {
                if (mOrientationHelper.getDecoratedEnd(getChildAt(i)) > limit) {
                    for (int j = i - 1; j >= 0; j--) removeAndRecycleViewAt(j, recycler);
                    return;
                }
            }
        }
    }
}
