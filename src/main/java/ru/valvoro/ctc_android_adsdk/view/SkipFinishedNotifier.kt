/*
 * Per-listener action that reports onAdFinished for the stored view to one listener.
 */
package ru.valvoro.ctc_android_adsdk.view

internal class SkipFinishedNotifier(
    private val view: VASTVideoView
) : (AdViewListener) -> Unit {
    override fun invoke(it: AdViewListener) {
        it.onAdFinished(view)
    }

}
