/*
 * Callback that passes each counter value, with the model's creative duration, to the view's
 * updateCounter.
 */
package ru.valvoro.ctc_android_adsdk.view

internal class CounterUpdater(private val videoView: VASTVideoView) : (Double) -> Unit {
    override fun invoke(cnt: Double) {
        videoView.updateCounter(cnt, videoView.model.creativeDuration)
    }
}
