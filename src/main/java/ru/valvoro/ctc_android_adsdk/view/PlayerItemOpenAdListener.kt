/*
 * Wraps a view as a function that calls onAdFinished with it on any listener passed in.
 */
package ru.valvoro.ctc_android_adsdk.view

class PlayerItemOpenAdListener(
    private val view: VASTVideoView
) : Function1<AdViewListener, Unit> {
    override fun invoke(listener: AdViewListener) {
        listener.onAdFinished(view)
    }
}
