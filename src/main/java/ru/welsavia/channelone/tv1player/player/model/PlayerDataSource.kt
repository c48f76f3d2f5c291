/*
 * Bundles every setting that one playback session needs: media source, DRM, start position, ad
 * roll lists, ad and restriction repositories, timing values, geo data and restriction API
 * settings. The player reads these fields, and the only logic here passes the restriction-config
 * check on to restrictionsApiInfo.
 */
package ru.welsavia.channelone.tv1player.player.model

import ru.welsavia.channelone.tv1player.player.DefaultValues

import java.util.ArrayList

import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.api.model.RestrictionsApiInfo
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.util.AdvertInjectionsRepository
import ru.welsavia.channelone.tv1player.util.PlaybackPosition
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

data class PlayerDataSource @JvmOverloads constructor(
    var sourceInfo: SourceInfo,
    val drmInfo: DrmInfo? = null,
    var videoId: Int = 0,
    val title: String,
    val videoPlaybackPosition: PlaybackPosition = PlaybackPosition.getEmptyPlaybackPosition(),
    val isAutoPlaybackMainVideo: Boolean,
    val pauseRollDelay: Int,
    val tvisServerUrl: String,
    val tvisDisplayAtMaxGapSec: Int,
    val preRollUrls: ArrayList<AdObject>,
    val pauseRollUrls: ArrayList<AdObject>,
    val midRollUrls: ArrayList<AdObject>,
    @Deprecated("Вероятно, в этой переменной нет смысла") val isUsingAdInjections: Boolean = false,
    val isAdSendCookies: Boolean,
    val isPlayingInBackground: Boolean,
    val needToShowPreRollSlot: Boolean,
    val needToShowProgressBar: Boolean,
    val adfoxGetIdUrl: String,
    val advertInjectionsRepository: AdvertInjectionsRepository? = null,
    val restrictionsRepository: RestrictionsRepository? = null,
    val adScheduleRefreshPeriod: Int = DefaultValues.DEFAULT_AD_SCHEDULE_REFRESH_PERIOD,
    val adMidrollTimeout: Long = DefaultValues.DEFAULT_MIDROLL_TIMEOUT,
    val geoInfo: GeoInfo = GeoInfo.createEmptyGeoInfo(),
    val restrictionsApiInfo: RestrictionsApiInfo,
    val loadControlsProperties: LoadControlsProperties,
    val isEnableTnsHeartbeatDuringAds: Boolean,
    val isAdGoToWarningEnabled: Boolean = true,
    val useTvisModule: Boolean = true
) {
    /**
     * The result depends only on restrictionsApiInfo; no other field is checked.
     */
    fun isValidRestrictionApiConfigData(): Boolean {
        return restrictionsApiInfo.isValid()
    }
}
