/*
 * Wraps one heartbeat URL; the factory builds an instance with an empty URL.
 */
package ru.welsavia.channelone.tv1player.api.model

data class OrbitTrackingData(val tnsHeartbeatUrl: String) {
    companion object {
        fun createEmptyOrbitTrackingData() = OrbitTrackingData("")
    }
}
