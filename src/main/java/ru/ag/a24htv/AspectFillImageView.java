/*
 * Scales its drawable uniformly so it covers the whole padded content box, cropping overflow on
 * one axis. Both constructors set the MATRIX scale type, so the matrix computed in setFrame on
 * each layout is the one drawn.
 */
package ru.ag.a24htv;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AspectFillImageView extends AppCompatImageView {

    public AspectFillImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public AspectFillImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        Matrix matrix = getImageMatrix();
        float scaleX, scaleY;

        int width = (r - l) - getPaddingLeft() - getPaddingRight();
        int height = (b - t) - getPaddingTop() - getPaddingBottom();
        // Without a drawable there is nothing to scale yet.
        if (getDrawable() == null) {
            return super.setFrame(l, t, r, b);
        }
        int drW = getDrawable().getIntrinsicWidth();
        int drH = getDrawable().getIntrinsicHeight();
        // Compares aspect ratios without dividing: if the drawable is relatively wider than the
        // box, height sets the scale, otherwise width does. Example: a 200x100 drawable in a
        // 100x100 box gives 20000 > 10000, scale 1, and the 200px width overflows. setScale resets
        // any translation, so the image stays anchored at the top-left.
        if (drW * height > drH * width) {
            scaleX = scaleY = (float) height / drH;
        } else {
            scaleX = scaleY = (float) width / drW;
        }


        matrix.setScale(scaleX, scaleY);
        setImageMatrix(matrix);

        return super.setFrame(l, t, r, b);
    }
}
