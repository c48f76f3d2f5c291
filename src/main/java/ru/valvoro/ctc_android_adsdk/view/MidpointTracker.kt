/*
 * Callback that records the midpoint tracking event on the player item, then multicasts
 * onAdMidpoint to the view's listeners.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.launch
import ru.valvoro.models.TrackingEvent

internal class MidpointTracker(
    private val item: VASTVideoView.PlayerItem,
    private val view: VASTVideoView
) : () -> Unit {

    override fun invoke() {
        item.track(
                TrackingEvent.EventType.midpoint
        )
        // Listeners are notified in a coroutine launched on the view, so invoke returns without
        // waiting for them.
        view.launch {
            view.multicast {
                it.onAdMidpoint(view)
            }
        }
    }

}
