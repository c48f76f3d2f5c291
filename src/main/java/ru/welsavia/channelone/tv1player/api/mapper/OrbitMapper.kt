/*
 * Converts an OrbitApiModel into an Orbit. Each missing string becomes an empty string, and the
 * timezone list keeps only its non-null entries.
 */
package ru.welsavia.channelone.tv1player.api.mapper

import ru.welsavia.channelone.tv1player.api.model.Orbit
import ru.welsavia.channelone.tv1player.api.model.OrbitApiModel

object OrbitMapper {

    @JvmStatic
    fun map(orbitApiModel: OrbitApiModel): Orbit {
        return Orbit(
            orbitApiModel.restrictionsApiUrl ?: "",
            mapTimezones(orbitApiModel.timezones),
            orbitApiModel.adInjectionsUrl ?: "",
            orbitApiModel.epgApiUrl ?: "",
            orbitApiModel.streamsApiUrl ?: "",
            orbitApiModel.title ?: ""
        )
    }

    /**
     * A null list yields an empty list, and ["A", null] yields ["A"].
     */
    private fun mapTimezones(timezones: List<String?>?): List<String> {
        return timezones?.filterNotNull() ?: ArrayList()
    }
}
