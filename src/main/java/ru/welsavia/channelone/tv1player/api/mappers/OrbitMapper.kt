/*
 * Builds an Orbit from an OrbitApiModel and gives each field a non-null value: absent strings
 * become empty, absent lists become empty with nulls inside them dropped, and a missing epgId
 * becomes Orbit.UNKNOWN_EPG_ID.
 */
package ru.welsavia.channelone.tv1player.api.mappers

import ru.welsavia.channelone.tv1player.api.model.OrbitApiModel
import ru.welsavia.channelone.tv1player.api.model.Orbit

object OrbitMapper {
    @JvmStatic
    fun map(orbitApiModel: OrbitApiModel): Orbit {
        return Orbit(
            restrictionsApiUrl = orbitApiModel.restrictionsApiUrl.orEmpty(),
            timezones = orbitApiModel.timezones.mapStrings(),
            regionIsoCode = orbitApiModel.regionIsoCode.mapStrings(),
            geoNameIds = orbitApiModel.geoNameIds.mapInts(),
            adInjectionsUrl = orbitApiModel.adInjectionsUrl.orEmpty(),
            epgApiUrl = orbitApiModel.epgApiUrl.orEmpty(),
            streamsApiUrl = orbitApiModel.streamsApiUrl.orEmpty(),
            streamsApiV2Url = orbitApiModel.streamsApiV2Url.orEmpty(),
            title = orbitApiModel.title.orEmpty(),
            tnsHeartbeatUrl = orbitApiModel.tnsHeartbeatUrl.orEmpty(),
            epgId = orbitApiModel.epgId ?: Orbit.UNKNOWN_EPG_ID,
        )
    }

    /**
     * Drops null elements and turns a null list into an empty one, so ["a", null] becomes ["a"].
     */
    private fun List<String?>?.mapStrings(): List<String> {
        return this?.filterNotNull() ?: emptyList()
    }

    /**
     * Same null handling as mapStrings, for Int lists.
     */
    private fun List<Int?>?.mapInts(): List<Int> = this?.filterNotNull() ?: emptyList()
}
