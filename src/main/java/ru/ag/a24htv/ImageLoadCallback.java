/*
 * Image-load callback, with a form that has no result and a form that takes a Bitmap.
 */
package ru.ag.a24htv;

import android.graphics.Bitmap;

public interface ImageLoadCallback {
    void callback();
    void callback(Bitmap response);
}
