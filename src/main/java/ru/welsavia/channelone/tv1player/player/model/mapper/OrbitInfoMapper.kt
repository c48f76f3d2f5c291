/*
 * Converts an API Orbit into OrbitInfo, copying timezones, region ISO codes and geo name ids into
 * new ArrayLists so the result does not share list instances with the source.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.model.Orbit
import ru.welsavia.channelone.tv1player.player.model.OrbitInfo

internal object OrbitInfoMapper {
    fun map(orbit: Orbit) = OrbitInfo(
        timezones = ArrayList(orbit.timezones),
        regionIsoCode = ArrayList(orbit.regionIsoCode),
        geoNameIds = ArrayList(orbit.geoNameIds),
        epgId = orbit.epgId
    )
}
