/*
 * Holds orbit timezones, region codes, geo ids and an EPG id, with a factory for values built from
 * a timezone alone.
 */
package ru.welsavia.channelone.tv1player.player.model

data class OrbitInfo(
    val timezones: List<String>,
    val regionIsoCode: List<String>,
    val geoNameIds: List<Int>,
    val epgId: Int
) {
    companion object {
        /**
         * A null timeZone gives an empty timezones list, and epgId is always set to -1.
         */
        fun createOrbitInfoFromTimeZone(timeZone: String?): OrbitInfo {
            return OrbitInfo(
                timezones = timeZone?.let { listOf(it) } ?: listOf(),
                regionIsoCode = listOf(),
                geoNameIds = listOf(),
                epgId = -1
            )
        }
    }
}
