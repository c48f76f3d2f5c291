/*
 * Lays out RecyclerView items as a grid with a fixed number of equal cells across the scroll axis,
 * using BaseLayoutManager's render state, orientation helper and recycling. fill places items one
 * cell at a time along the cross axis. It advances the shared RenderState offset only when a full
 * row of cells is done, and recycles views that have scrolled out as it goes. setColumns changes
 * the cell count used by the next fill.
 */
package ru.ag.a24htv;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public class MyGridLayoutManager extends BaseLayoutManager
{
    private static final String TAG = "MyGridLayoutManager";
    private static final int DEFAULT_COLUMNS = 2;
    /**
     * Number of cells across the cross axis. fill divides by it, so it must be positive.
     */
    private int columns;


    public MyGridLayoutManager(Context context, int orientation)
    {
        // This constructor uses two columns with the given orientation.
        this(context, DEFAULT_COLUMNS, orientation);
    }


    public MyGridLayoutManager(Context context, int columns, int orientation)
    {
        super(context, orientation, false);
        this.columns = columns;
    }


    public int getColumns()
    {
        return this.columns;
    }


    /**
     * Takes effect only at the next fill, since nothing here asks for a new layout.
     */
    public void setColumns(int columns)
    {
        this.columns = columns;
    }


    /**
     * Lays out items into the space described by layoutState until the space or the items run out,
     * then returns how much of mAvailable was used.
     */
    @Override
    protected int fill(RecyclerView.Recycler recycler, RenderState layoutState, RecyclerView.State state, boolean stopOnFocusable)
    {
        // Splits the padded cross-axis extent evenly. For a vertical grid 1080 pixels wide, with
        // no padding and 2 columns, each cell is 540. Integer division drops any remainder.
        int cellSize = 0;
        if (mOrientation == LinearLayout.VERTICAL)
        {
            cellSize = (getWidth() - getPaddingLeft() - getPaddingRight()) / columns;
        }
        else
        {
            cellSize = (getHeight() - getPaddingTop() - getPaddingBottom()) / columns;
        }

        int start = layoutState.mAvailable;

        // MIN_VALUE marks a fill that is not driven by scrolling. For a scroll, a negative
        // mAvailable is added into mScrollingOffset before views that scrolled out are recycled.
        if (layoutState.mScrollingOffset != Integer.MIN_VALUE)
        {

            if (layoutState.mAvailable < 0)
            {
                layoutState.mScrollingOffset += layoutState.mAvailable;
            }

            recycleByRenderState(recycler, layoutState);
        }

        // mExtra lets the loop lay out items beyond the visible space.
        int remainingSpace = layoutState.mAvailable + layoutState.mExtra;
        int column = 0;

        while (remainingSpace > 0 && layoutState.hasMore(state))
        {

            View view = layoutState.next(recycler);
            if (view == null)
            {
                break;
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();

            // The view is appended when filling toward the end and inserted at index 0 when
            // filling toward the start, and mShouldReverseLayout swaps the two cases. This keeps
            // child order in step with adapter order. Views are attached only when they are not
            // removed and no scrap list is set.
            if (!params.isItemRemoved() && mRenderState.mScrapList == null)
            {
                if (mShouldReverseLayout == (layoutState.mLayoutDirection == -1))
                {
                    addView(view);
                }
                else
                {
                    addView(view, 0);
                }
            }


            // Setting the cross-axis size to the cell size minus margins makes each item measure
            // to exactly one cell.
            if (mOrientation == LinearLayout.VERTICAL)
            {
                params.width = cellSize - params.leftMargin - params.rightMargin;
            }
            else
            {
                params.height = cellSize - params.topMargin - params.bottomMargin;
            }


            measureChildWithMargins(view, 0, 0);


            int itemSize = mOrientationHelper.getDecoratedMeasurement(view);

            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;

            if (mOrientation == LinearLayout.VERTICAL)
            {
                // In a left-to-right layout filling toward the start, or a right-to-left one
                // filling toward the end, cells are placed from the right edge inward. With 2
                // columns and width 1080, column 0 ends at 1080 and column 1 at 540.
                if (isLayoutRTL() == (layoutState.mLayoutDirection == 1))
                {
                    right = getWidth() - getPaddingRight() - column * cellSize;
                    left = right - mOrientationHelper.getDecoratedMeasurementInOther(view);
                }
                else
                {
                    left = getPaddingLeft() + column * cellSize;
                    right = left + mOrientationHelper.getDecoratedMeasurementInOther(view);
                }

                // Filling toward the start grows the item upward from mOffset, and toward the end
                // it grows downward. For example, mOffset 300 and itemSize 200 give 300 to 500
                // going down.
                if (layoutState.mLayoutDirection == -1)
                {
                    bottom = layoutState.mOffset;
                    top = layoutState.mOffset - itemSize;
                }
                else
                {
                    top = layoutState.mOffset;
                    bottom = layoutState.mOffset + itemSize;
                }
            }
            else
            {
                // Horizontal grids stack cells down the height. Toward the start they stack up
                // from the bottom edge and extend leftward from mOffset.
                if (layoutState.mLayoutDirection == -1)
                {
                    bottom = getHeight() - getPaddingBottom() - column * cellSize;
                    top = bottom - mOrientationHelper.getDecoratedMeasurementInOther(view);
                    right = layoutState.mOffset;
                    left = layoutState.mOffset - itemSize;
                }
                else
                {
                    top = getPaddingTop() + column * cellSize;
                    bottom = top + mOrientationHelper.getDecoratedMeasurementInOther(view);
                    left = layoutState.mOffset;
                    right = layoutState.mOffset + itemSize;
                }
            }

            // We calculate everything with View's bounding box (which includes decor and margins)
            // To calculate correct layout position, we subtract margins.
            layoutDecorated(view,
                    left + params.leftMargin,
                    top + params.topMargin,
                    right - params.rightMargin,
                    bottom - params.bottomMargin);


            // A removed item takes up no cell, so the column count advances only for live items.
            if (!params.isItemRemoved())
            {

                column++;
                // The main axis moves only when a row is full, by the size of the item that
                // completed it. With direction 1, mOffset 0 and itemSize 300, mOffset becomes 300.
                // A last row with fewer items than columns leaves mOffset and mAvailable
                // unchanged.
                if (column == columns)
                {
                    layoutState.mOffset += layoutState.mLayoutDirection * itemSize;
                    layoutState.mAvailable -= itemSize;
                    remainingSpace -= itemSize;

                    if (layoutState.mScrollingOffset != Integer.MIN_VALUE)
                    {
                        // Repeats the recycling step from before the loop, now counting the new
                        // row's size as scrolled distance.
                        layoutState.mScrollingOffset += itemSize;

                        if (layoutState.mAvailable < 0)
                        {
                            layoutState.mScrollingOffset += layoutState.mAvailable;
                        }

                        recycleByRenderState(recycler, layoutState);
                    }

                    column = 0;
                }
            }

            // Stops once a focusable item is placed, when the caller asks for that.
            if (stopOnFocusable && view.isFocusable())
            {
                break;
            }

            if (state != null)
            {
                // Stops once the item at the scroll target position has been placed.
                if (state.getTargetScrollPosition() == getPosition(view))
                {
                    break;
                }
            }
        }

        // The space used is the drop in mAvailable, so only completed rows count toward it.
        int consumed = start - layoutState.mAvailable;
        return consumed;
    }
}
