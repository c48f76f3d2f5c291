/*
 * Wraps a view as a function that calls onAdError with it on any listener passed in.
 */
package ru.valvoro.ctc_android_adsdk.view

class PlayerItemErrorListener(
    private val view: VASTVideoView
) : Function1<AdViewListener, Unit> {
    override fun invoke(listener: AdViewListener) {
        listener.onAdError(view)
    }
}
