package ru.welsavia.channelone.tv1player.api

import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.api.model.OrbitTrackingData
import ru.welsavia.channelone.tv1player.player.model.OrbitInfo

/**
 * Receives the stream data of the chosen orbit, or of the config when no orbit is chosen.
 */
interface StreamDataCallback {
    fun collectStreamData(
        liveStreamApiDataSource: LiveStreamApiDataSource,
        orbitTrackingData: OrbitTrackingData
    )

    fun sendSelectedOrbit(orbitInfo : OrbitInfo)
}
