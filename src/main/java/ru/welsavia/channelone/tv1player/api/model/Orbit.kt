/*
 * Immutable data holder for an orbit's service URLs, region and timezone lists, title and EPG id.
 */
package ru.welsavia.channelone.tv1player.api.model

data class Orbit(
    val restrictionsApiUrl: String,
    val timezones: List<String>,
    val regionIsoCode: List<String>,
    val geoNameIds: List<Int>,
    val adInjectionsUrl: String,
    val epgApiUrl: String,
    val streamsApiUrl: String,
    val streamsApiV2Url: String?,
    val title: String,
    val tnsHeartbeatUrl: String,
    val epgId: Int
) {

    companion object {
        /**
         * Negative sentinel that epgId can hold in place of a real id.
         */
        const val UNKNOWN_EPG_ID = -1
    }
}
