/*
 * Copies an Orbit's TNS heartbeat URL into a new OrbitTrackingData; no other Orbit field is
 * carried over.
 */
package ru.welsavia.channelone.tv1player.api.mappers

import ru.welsavia.channelone.tv1player.api.model.Orbit
import ru.welsavia.channelone.tv1player.api.model.OrbitTrackingData

object OrbitTrackingInfoMapper {

    @JvmStatic
    fun map(orbit: Orbit): OrbitTrackingData {
        return OrbitTrackingData(
            tnsHeartbeatUrl = orbit.tnsHeartbeatUrl,
        )
    }
}
