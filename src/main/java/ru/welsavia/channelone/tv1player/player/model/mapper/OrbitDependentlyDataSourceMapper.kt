/*
 * Copies the ad injection schedule url and the ad restrictions API url from the API data source
 * into an OrbitDependentlyDataSource, field by field, with no checks or defaults.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.player.model.OrbitDependentlyDataSource

object OrbitDependentlyDataSourceMapper {

    @JvmStatic
    fun map(liveStreamApiDataSource: LiveStreamApiDataSource): OrbitDependentlyDataSource =
        OrbitDependentlyDataSource(
            adInjectionsScheduleUrl = liveStreamApiDataSource.adInjectionsScheduleUrl,
            adRestrictionsApiUrl = liveStreamApiDataSource.adRestrictionsApiUrl
        )
}
