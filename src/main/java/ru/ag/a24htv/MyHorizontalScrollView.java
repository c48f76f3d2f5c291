/*
 * Horizontal scroll view that passes each scroll position change on to one optional listener,
 * after the platform has handled it. Callers can track the offset without writing another
 * subclass.
 */
package ru.ag.a24htv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView
{
    MyScrollViewListener mMyScrollViewListener;

    public interface MyScrollViewListener
    {
        void onScrollChanged(int x, int y, int oldx, int oldy);
    }



    public MyHorizontalScrollView(Context context)
    {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }



    /**
     * Replaces any earlier listener, and passing null stops the forwarding.
     */
    public void setMyScrollViewListener(MyScrollViewListener listener)
    {
        mMyScrollViewListener = listener;
    }



    @Override
    protected void onScrollChanged(int left, int top, int oldleft, int oldtop)
    {
        // Calls the superclass first, so the listener sees the view after the platform has updated
        // its own state.
        super.onScrollChanged(left, top, oldleft, oldtop);

        if (mMyScrollViewListener != null)
        {
            mMyScrollViewListener.onScrollChanged(left, top, oldleft, oldtop);
        }
    }
}
