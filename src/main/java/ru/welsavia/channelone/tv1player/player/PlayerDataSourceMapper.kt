/*
 * Builds the PlayerDataSource for a live stream from the player configuration, the optional
 * live-stream resolver and the orbit-dependent URLs. mapDataToLivePlayerDataSource first derives
 * the restriction API info. It then creates one Retrofit client with the configured connect and
 * read timeouts, and both the ad-injection and the restrictions repository are built on that
 * client. Ad lists are filled from two sources: the configured ad positions first, then the
 * resolver's URLs appended after them. Missing optional strings are replaced by empty strings and
 * a missing GeoInfo by an empty one, so those values never arrive as null.
 */
package ru.welsavia.channelone.tv1player.player

import retrofit2.Retrofit

import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.mappers.toAdObject
import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.api.model.RestrictionsApiInfo
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties
import ru.welsavia.channelone.tv1player.player.model.OrbitDependentlyDataSource
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.util.AdvertInjectionsRepository
import ru.welsavia.channelone.tv1player.util.CollectionUtils
import ru.welsavia.channelone.tv1player.util.PlaybackPosition
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

object PlayerDataSourceMapper {

    @JvmStatic
    fun mapDataToLivePlayerDataSource(
        liveStreamInfoResolver: LiveStreamInfoResolver?,
        sourceInfo: SourceInfo,
        drmInfo: DrmInfo?,
        playerConfiguration: PlayerConfiguration,
        isAutoPlaybackMainVideo: Boolean,
        geoInfo: GeoInfo?,
        orbitDependentlyDataSource: OrbitDependentlyDataSource?,
        secondaryApiErrorListener: SecondaryApiErrorListener,
        needToShowPreRollSlot: Boolean
    ): PlayerDataSource {
        // Computed first because both the restrictions repository and the data source itself take
        // this same object.
        val restrictionsApiInfo = mapRestrictionsApiInfo(playerConfiguration, orbitDependentlyDataSource)
        val retrofitClient = RetrofitOkHttpClient.getClient(
            ValvoroSDK.getInstance(),
            playerConfiguration.connectTimeout.toLong(),
            playerConfiguration.readTimeout.toLong()
        )
        // These three lists are filled in two passes, configured positions and then resolver
        // entries, so configured ads always come first in each list.
        val preRolls = ArrayList<AdObject>()
        val midrolls = ArrayList<AdObject>()
        val pauserolls = ArrayList<AdObject>()
        // Only non-null positions of type "ad_position" are used, and null ads inside a position
        // are dropped. A position name other than the three handled below is silently ignored. For
        // example, a "midroll" position with ads [a, null, b] adds two AdObjects to midrolls.
        playerConfiguration.advertStream?.adPositions?.filterNotNull()?.filter { it.type == "ad_position" }?.forEach { position ->
            val list = position.ads.mapNotNull { it?.toAdObject() }
            when (position.position) {
                "preroll" -> preRolls.addAll(list)
                "midroll" -> midrolls.addAll(list)
                "pauseroll" -> pauserolls.addAll(list)
            }
        }
        // A null resolver adds nothing; otherwise its URLs are appended after the configured ads.
        preRolls.addAll(liveStreamInfoResolver?.getPreRollUrls() ?: emptyList())
        midrolls.addAll(liveStreamInfoResolver?.getMidRollUrls() ?: emptyList())
        pauserolls.addAll(liveStreamInfoResolver?.getPauseRollUrls() ?: emptyList())
        // The arguments are positional, so their order must match the PlayerDataSource
        // constructor. The restrictions repository passed here is null when the restriction info
        // is not valid.
        return PlayerDataSource(
            sourceInfo,
            drmInfo,
            0,
            playerConfiguration.videoTitle ?: "",
            PlaybackPosition.getEmptyPlaybackPosition(),
            isAutoPlaybackMainVideo,
            playerConfiguration.pauseRollDelay,
            playerConfiguration.tvisServerUrl ?: "",
            playerConfiguration.tvisDisplayAtMaxGapSec,
            preRolls,
            pauserolls,
            midrolls,
            playerConfiguration.isUsingAdInjections,
            playerConfiguration.isAdSendCookies,
            playerConfiguration.isPlayingInBackground,
            needToShowPreRollSlot,
            playerConfiguration.isProgressBarVisible,
            playerConfiguration.adfoxGetIdUrl ?: "",
            getAdvertInjectionsRepository(retrofitClient, orbitDependentlyDataSource, secondaryApiErrorListener),
            getRestrictionsRepository(retrofitClient, restrictionsApiInfo, secondaryApiErrorListener),
            playerConfiguration.scheduleRefreshPeriod,
            playerConfiguration.getMidrollOnStartTimeout(),
            geoInfo ?: GeoInfo.createEmptyGeoInfo(),
            restrictionsApiInfo,
            mapLoadControlSettings(playerConfiguration),
            playerConfiguration.isEnableTnsHeartbeatDuringAds,
            playerConfiguration.isAdGoToWarningEnabled,
            playerConfiguration.useTvisModule
        )
    }

    /**
     * The repository is created even without orbit data; in that case the schedule URL passed on
     * is null.
     */
    private fun getAdvertInjectionsRepository(
        retrofitClient: Retrofit,
        orbitDependentlyDataSource: OrbitDependentlyDataSource?,
        secondaryApiErrorListener: SecondaryApiErrorListener
    ): AdvertInjectionsRepository {
        return AdvertInjectionsRepository.createInstance(
            retrofitClient,
            orbitDependentlyDataSource?.adInjectionsScheduleUrl,
            secondaryApiErrorListener
        )
    }

    /**
     * Returns null when restrictionsApiInfo.isValid() is false. RestrictionsResolver copes with a
     * null repository by never fetching and never rescheduling its checks.
     */
    private fun getRestrictionsRepository(
        retrofitClient: Retrofit,
        restrictionsApiInfo: RestrictionsApiInfo,
        secondaryApiErrorListener: SecondaryApiErrorListener
    ): RestrictionsRepository? {
        return if (restrictionsApiInfo.isValid()) {
            RestrictionsRepository.createInstance(
                retrofitClient,
                CollectionUtils.createValidList(
                    restrictionsApiInfo.restrictionsApiUrl,
                    restrictionsApiInfo.restrictionsApiUrls
                ).filterNotNull(),
                secondaryApiErrorListener
            )
        } else {
            null
        }
    }

    private fun mapRestrictionsApiInfo(
        playerConfiguration: PlayerConfiguration,
        orbitDependentlyDataSource: OrbitDependentlyDataSource?
    ): RestrictionsApiInfo {
        // A missing orbit URL or replacement URL becomes an empty string, and the URL list is
        // always empty here.
        return RestrictionsApiInfo(
            orbitDependentlyDataSource?.adRestrictionsApiUrl ?: "",
            emptyList(),
            playerConfiguration.getRestrictionsReplacementUrl() ?: "",
            getRestrictionRefreshPeriod(playerConfiguration)
        )
    }

    // Periods below 10 s fall back to the 60 s default
    private fun getRestrictionRefreshPeriod(playerConfiguration: PlayerConfiguration): Long {
        // The comparison is >=, so a period exactly equal to the minimum is kept rather than
        // replaced.
        return if (playerConfiguration.getRestrictionsRefreshPeriod() >= DefaultValues.MIN_RESTRICTIONS_SCHEDULE_PERIOD) {
            playerConfiguration.getRestrictionsRefreshPeriod()
        } else {
            DefaultValues.DEFAULT_RESTRICTIONS_SCHEDULE_PERIOD
        }
    }

    /**
     * Buffer settings are copied through unchanged, in the order min, max, for-playback,
     * after-rebuffer.
     */
    private fun mapLoadControlSettings(playerConfiguration: PlayerConfiguration): LoadControlsProperties {
        return LoadControlsProperties(
            playerConfiguration.minBufferMs,
            playerConfiguration.maxBufferMs,
            playerConfiguration.bufferForPlaybackMs,
            playerConfiguration.bufferAfterRebufferMs
        )
    }
}
