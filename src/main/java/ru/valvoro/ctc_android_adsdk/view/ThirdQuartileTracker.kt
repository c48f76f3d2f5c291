/*
 * Callback that records the third-quartile tracking event on the player item, then multicasts
 * onAdThirdQuartile to the view's listeners.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.launch
import ru.valvoro.models.TrackingEvent

internal class ThirdQuartileTracker(
    private val item: VASTVideoView.PlayerItem,
    private val view: VASTVideoView
) : () -> Unit {

    override fun invoke() {
        item.track(
                TrackingEvent.EventType.thirdQuartile
        )
        // Listeners are notified in a coroutine launched on the view, so invoke returns without
        // waiting for them.
        view.launch {
            view.multicast {
                it.onAdThirdQuartile(view)
            }
        }

    }

}
