/*
 * Pairs geo and country strings; createEmptyGeoInfo fills both fields with the NO_DATA string.
 */
package ru.welsavia.channelone.tv1player.player.model

data class GeoInfo(
    val geo: String,
    val country: String
) {
    companion object {
        const val NO_DATA = "no_data"

        fun createEmptyGeoInfo() = GeoInfo(NO_DATA, NO_DATA)
    }
}
