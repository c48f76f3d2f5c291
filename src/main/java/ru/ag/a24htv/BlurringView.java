/*
 * Renders a low-resolution snapshot of another view, offset so that only the region under this
 * view is captured, then stretches it over this view with bitmap filtering and paints the overlay
 * colour on top. The snapshot is rebuilt on every draw; the setters only store a value and call
 * invalidate.
 */
package ru.ag.a24htv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a blurred copy of another view (the part under this one) with a colour over it. The blur
 * is a downscale of the view followed by a filtered upscale.
 */
public class BlurringView extends View {
    /**
     * Shrink factor per side: a 400x200 view is drawn through a 50x25 bitmap.
     */
    private static final int DOWNSAMPLE = 8;
    private View blurredView;
    private int overlayColor = 0x00000000;
    /**
     * Bitmap filtering smooths the small bitmap as it is stretched back up, which produces the
     * blur.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
        invalidate();
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped when there is no view to blur, when the target is this view itself (drawing it
        // would recurse into onDraw), or when the size is zero.
        if (blurredView != null && blurredView != this && getWidth() > 0 && getHeight() > 0) {
            // At least 1px, because createBitmap rejects zero sizes; a view narrower than 8px
            // still gets a one-pixel-wide bitmap.
            int width = Math.max(1, getWidth() / DOWNSAMPLE);
            int height = Math.max(1, getHeight() / DOWNSAMPLE);
            Bitmap small = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas smallCanvas = new Canvas(small);
            // The blurred view is drawn from where this view sits over it.
            int[] mine = new int[2];
            int[] theirs = new int[2];
            getLocationInWindow(mine);
            blurredView.getLocationInWindow(theirs);
            // The scale is set first, so the following translate is in full-size pixels. If the
            // blurred view sits at window y 0 and this view at y 300, the translate of -300 brings
            // the region under this view to the bitmap's origin.
            smallCanvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
            smallCanvas.translate(theirs[0] - mine[0], theirs[1] - mine[1]);
            blurredView.draw(smallCanvas);
            canvas.drawBitmap(small, null, new Rect(0, 0, getWidth(), getHeight()), paint);
            // A new bitmap is made on every draw, so its pixel memory is released right after use.
            small.recycle();
        }
        // Always drawn, even with no blurred view; the default colour is fully transparent.
        canvas.drawColor(overlayColor);
    }
}
