package ru.welsavia.channelone.tv1player.api

import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.api.model.OrbitTrackingData
import ru.welsavia.channelone.tv1player.player.model.OrbitInfo

/**
 * Receives stream data; either source may be null when it was not obtained.
 */
interface StreamDataCallback {
    fun collectStreamData(
        liveStreamApiDataSource: LiveStreamApiDataSource?,
        orbitTrackingData: OrbitTrackingData?
    )

    fun sendSelectedOrbit(orbitInfo : OrbitInfo)
}
