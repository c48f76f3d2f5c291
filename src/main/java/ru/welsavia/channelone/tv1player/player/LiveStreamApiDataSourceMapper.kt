/*
 * Builds a LiveStreamApiDataSource in one of two ways: wholly from a PlayerConfiguration, or from
 * an Orbit. In the Orbit case, the Orbit supplies the streams API, EPG, ad injection and
 * restrictions URLs, while the ad, HLS session and proxy settings still come from the
 * configuration. Single ad and session URLs pass through orEmpty, so a null one becomes an empty
 * string.
 */
package ru.welsavia.channelone.tv1player.player

import kotlin.jvm.JvmStatic
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.api.model.Orbit

object LiveStreamApiDataSourceMapper {

    @JvmStatic
    fun mapFromPlayerConfig(playerConfiguration: PlayerConfiguration): LiveStreamApiDataSource {
        // A non-null apiV2Url wins over apiUrl even when it is empty, unlike getCorrectApiUrl. If
        // both are null, the URL is empty.
        return LiveStreamApiDataSource(
            playerConfiguration.apiV2Url ?: playerConfiguration.apiUrl.orEmpty(),
            playerConfiguration.apiUrls,
            playerConfiguration.apiAdUrl.orEmpty(),
            playerConfiguration.apiAdUrls,
            playerConfiguration.hlsSessionUrl.orEmpty(),
            playerConfiguration.hlsSessionUrls,
            playerConfiguration.getProxyTypeIpList(),
            playerConfiguration.getEpgUrl(),
            playerConfiguration.adInjectionScheduleUrl,
            playerConfiguration.getRestrictionsApiUrl()
        )
    }

    @JvmStatic
    fun mapFromOrbit(playerConfiguration: PlayerConfiguration, orbit: Orbit): LiveStreamApiDataSource {
        return LiveStreamApiDataSource(
            getCorrectApiUrl(orbit),
            emptyList(),
            playerConfiguration.apiAdUrl.orEmpty(),
            playerConfiguration.apiAdUrls,
            playerConfiguration.hlsSessionUrl.orEmpty(),
            playerConfiguration.hlsSessionUrls,
            playerConfiguration.getProxyTypeIpList(),
            orbit.epgApiUrl,
            orbit.adInjectionsUrl,
            orbit.restrictionsApiUrl
        )
    }

    /**
     * Example: with streamsApiV2Url null or empty and streamsApiUrl set, the result is
     * streamsApiUrl. When both are empty, the result is an empty string.
     */
    private fun getCorrectApiUrl(orbit: Orbit): String {
        return when {
            !orbit.streamsApiV2Url.isNullOrEmpty() -> orbit.streamsApiV2Url!!
            orbit.streamsApiUrl.isNotEmpty() -> orbit.streamsApiUrl
            else -> ""
        }
    }
}
