/*
 * Spinner that keeps its item-selected listener itself and calls it from setSelection, so choosing
 * the current item again still reports a selection.
 */
package ru.ag.a24htv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

public class MySpinner extends AppCompatSpinner
{
    AdapterView.OnItemSelectedListener listener;


    public MySpinner(Context context)
    {
        super(context);
    }


    public MySpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public MySpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    @Override
    public void setSelection(int position)
    {
        super.setSelection(position);


        // After super.setSelection, an accepted position equals the selected one. The listener
        // therefore runs even when the item did not change, with a null parent and view and an id
        // of 0.
        if (position == getSelectedItemPosition())
        {
            this.listener.onItemSelected(null, null, position, 0);
        }
    }


    /**
     * The listener is kept here instead of being passed to the superclass, so only setSelection
     * above calls it.
     */
    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener l)
    {
        this.listener = l;
    }
}
