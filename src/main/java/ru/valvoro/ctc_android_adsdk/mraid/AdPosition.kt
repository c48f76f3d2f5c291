/*
 * Holds an ad's left and top offset and its size, which the MRAID position setters use.
 */
package ru.valvoro.ctc_android_adsdk.mraid

import android.util.Size

data class AdPosition(
    val left: Int,
    val top: Int,
    val size: Size
)
