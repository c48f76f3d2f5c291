/*
 * Holds a set of tracking event URLs and two heartbeat periods in milliseconds; replaceData passes
 * orbit tracking data to the events object so it can replace its URLs.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import ru.welsavia.channelone.tv1player.api.model.OrbitTrackingData

internal data class TrackingInfo(
    val events: EventsInfo,
    val heartbeatPeriodMs: Long,
    val heartbeatTnsPeriodMs: Long
) {
    fun replaceData(orbitTrackingData: OrbitTrackingData) {
        events.replaceEventUrls(orbitTrackingData)
    }

    companion object {
        const val NOT_VALID_VALUE = -1L
    }
}
