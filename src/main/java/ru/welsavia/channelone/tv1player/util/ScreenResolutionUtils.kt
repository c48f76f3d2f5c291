/*
 * Reports the full physical display size in pixels. It starts from DisplayMetrics, which may leave
 * out system decoration areas such as a navigation bar. On API 14 to 16 it overrides those values
 * with getRawWidth and getRawHeight called by reflection, and on API 17 and later with
 * getRealSize. A reflection failure is swallowed and leaves the earlier values in place. A null
 * activity yields 0 by 0.
 */
package ru.welsavia.channelone.tv1player.util

import android.app.Activity
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display

object ScreenResolutionUtils {

    fun detectScreenResolution(activity: Activity?): ScreenResolution {
        // Without an activity there is no window manager, so callers receive 0 by 0.
        val windowManager = activity?.windowManager
            ?: return ScreenResolution(0, 0)
        val display: Display = windowManager.defaultDisplay

        val metrics = DisplayMetrics()
        display.getMetrics(metrics)

        var realWidth = metrics.widthPixels
        var realHeight = metrics.heightPixels
        // This covers API levels 14 through 16, where the raw-size getters are not public API and
        // must be looked up by name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //for devices from ICS to Jelly bean 4.2
            try {
                val widthGetter = Display::class.java.getMethod("getRawWidth")
                // If invoke returns something that is not an Int, the cast throws and is caught,
                // and the metrics values stay.
                realWidth = widthGetter.invoke(display) as Int

                val heightGetter = Display::class.java.getMethod("getRawHeight")
                realHeight = heightGetter.invoke(display) as Int
            } catch (ignored: Exception) {
                //do nothing
            }
        }
        // getRealSize fills the passed Point in place, so its x and y are read after the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //for devices from jelly bean 4.2
            //new way
            try {
                val realSize = Point()
                val getRealSize = Display::class.java.getMethod("getRealSize", Point::class.java)
                getRealSize.invoke(display, realSize)
                realWidth = realSize.x
                realHeight = realSize.y
            } catch (ignored: Exception) {
                //do nothing
            }
        }

        return ScreenResolution(realWidth, realHeight)
    }

    /**
     * Both values are 0 when no activity was available.
     */
    data class ScreenResolution(
        val widthPixels: Int,
        val heightPixels: Int
    )
}
