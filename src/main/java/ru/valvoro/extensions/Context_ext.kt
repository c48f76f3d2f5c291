/*
 * Converts between dp and pixels using the screen density, and reads a raw resource into one
 * string.
 */
package ru.valvoro.extensions

import android.content.Context
import androidx.annotation.RawRes

/**
 * With a density of 2.0, 8 dp gives 16f.
 */
fun Context.dp2Px(dp: Int): Float = dp * resources.displayMetrics.density

fun Context.px2Dp(px: Int): Float = px / resources.displayMetrics.density

fun Context.readRaw(@RawRes resourceId: Int): String =
        resources.openRawResource(resourceId).bufferedReader().use { it.readText() }
