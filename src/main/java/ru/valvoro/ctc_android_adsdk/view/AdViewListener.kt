/*
 * Ad lifecycle and quartile callbacks; each has an empty default body, so implementers override
 * only those they need.
 */
package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.interfaces.AdView

interface AdViewListener {

    fun onAdStart(view: AdView) {}

    fun onAdFinished(view: AdView) {}

    fun onAdError(view: AdView) {}

    fun onAdFirstQuartile(view: AdView) {}

    fun onAdMidpoint(view: AdView) {}

    fun onAdThirdQuartile(view: AdView) {}
}
