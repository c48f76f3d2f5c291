/*
 * Callback that records the first-quartile tracking event on the player item, then multicasts
 * onAdFirstQuartile to the view's listeners.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.launch
import ru.valvoro.models.TrackingEvent

internal class FirstQuartileTracker(
    private val item: VASTVideoView.PlayerItem,
    private val view: VASTVideoView
) : () -> Unit {

    override fun invoke() {
        item.track(
                TrackingEvent.EventType.firstQuartile
        )
        // Listeners are notified in a coroutine launched on the view, so invoke returns without
        // waiting for them.
        view.launch {
            view.multicast {
                it.onAdFirstQuartile(view)
            }
        }
    }

}
