/*
 * Holds the player's remote configuration as read from JSON by Gson, keyed by the names in the
 * SerializedName annotations. Every raw field is nullable, and the computed getters below supply
 * defaults, turn second counts into milliseconds and map strings to enums. Each getter recomputes
 * its value on every access from the stored fields. So callers read the public getters and never
 * need to handle missing keys themselves.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName
import ru.welsavia.channelone.tv1player.api.mapper.OrbitMapper
import ru.welsavia.channelone.tv1player.player.model.VideoType

@Suppress("SpellCheckingInspection")
data class RemoteConfig(
    @SerializedName("timezone_api_url") val timeZoneApiUrl: String?,
    @SerializedName("api_version") val version: String?,
    @SerializedName("player_title") val title: String?,
    @SerializedName("streams_api_url") val apiUrl: String?,
    @SerializedName("streams_api_urls") val apiUrls: List<String>?,
    @SerializedName("ads_api_url") val apiAdUrl: String?,
    @SerializedName("ads_api_urls") val apiAdUrls: List<String>?,
    @SerializedName("hls_session_url") val hlsSessionUrl: String?,
    @SerializedName("hls_session_urls") val hlsSessionUrls: List<String>?,
    @SerializedName("streams_api_format") val apiFormat: ApiFormat?,
    @SerializedName("pauseroll_delay_sec") val pauseRollDelaySec: Int?,
    @SerializedName("drm_license_server_url") val apiSecureUrl: String?,
    @SerializedName("enable_ad_injections") private val _usingAdInjections: Boolean?,
    @SerializedName("ad_injections_url") val adInjectionScheduleUrl: String?,
    @SerializedName("ad_injections_urls") val adInjectionScheduleUrls: List<String>?,
    @SerializedName("orbits") private val _orbits: List<OrbitApiModel?>?,
    @SerializedName("ad_injections_refresh_sec") private val _scheduleRefreshPeriodSec: Int?,
    @SerializedName("auto_playback_after_resume") private val _autoPlaybackAfterResume: Boolean?,
    @SerializedName("connect_timeout_sec") private val _connectTimeoutSec: Int?,
    @SerializedName("read_timeout_sec") private val _readTimeoutSec: Int?,
    @SerializedName("ad_send_cookies") private val _adSendCookies: Boolean?,
    @SerializedName("adfox_getid_url") val adfoxGetIdUrl: String?,
    @SerializedName("net_useragent") val userAgent: String?,
    @SerializedName("show_debug_info") private val _showDebugInfo: Boolean?,
    @SerializedName("tracking") val tracking: Tracking?,
    @SerializedName("src_order") private val _configSourceOrder: List<String>?,
    @SerializedName("one_url_play_tries") private val _oneUrlPlayTries: Int?,
    @SerializedName("restrictions_api_url") private val _restrictionsApiUrl: String?,
    @SerializedName("restrictions_api_urls") private val _restrictionsApiUrls: List<String>?,
    @SerializedName("restrictions_replacement_url") private val _restrictionsReplacementUrl: String?,
    @SerializedName("restrictions_period_sec") private val _restrictionsRefreshPeriodSec: Int?,
    @SerializedName("whoami_urls") val proxyTypeIpList: List<String>?,
    @SerializedName("cache_stream_sec") private val _cacheTimeStreamSec: Int?,
    @SerializedName("ads_engine") private val _adsEngine: String?,
    @SerializedName("epg_api_url") private val _epgUrl: String?,
    @SerializedName("enable_tns_heartbeat_during_ads") private val _enableTnsHeartbeatDuringAds: Boolean?,
    @SerializedName("timezone") val defaultTimezone: String?,
    @SerializedName("midroll_on_start_timeout_sec") val midrollOnStartTimeoutSec: Int = 30,
    @SerializedName("caf_sender") val cafSender: CafSender?
) {
    // Converts seconds to milliseconds, so 5 becomes 5000; a missing value gives 0.
    val pauseRollDelay: Int
        get() = if (pauseRollDelaySec != null) pauseRollDelaySec * 1000 else 0

    // Uses the same rule as pauseRollDelay: an absent period gives 0 ms rather than some other
    // fallback.
    val scheduleRefreshPeriod: Int
        get() = if (_scheduleRefreshPeriodSec != null) _scheduleRefreshPeriodSec * 1000 else 0

    // Converts seconds to milliseconds, for example 15 to 15000; null gives 0.
    val readTimeout: Int
        get() = if (_readTimeoutSec != null) _readTimeoutSec * 1000 else 0

    val connectTimeout: Int
        get() = if (_connectTimeoutSec != null) _connectTimeoutSec * 1000 else 0

    val isShowDebugInfo: Boolean
        get() = _showDebugInfo ?: false

    val isAdSendCookies: Boolean
        get() = _adSendCookies ?: false

    val isAutoPlaybackAfterResume: Boolean
        get() = _autoPlaybackAfterResume ?: false

    val isUsingAdInjections: Boolean
        get() = _usingAdInjections ?: false

    // Falls back to a single try when the key is missing; a configured zero or negative value is
    // passed through unchanged.
    val maxTriesForOneUrl: Int
        get() = _oneUrlPlayTries ?: 1

    /**
     * order of trying to get a src.
     * from 1 element to n'th.
     */
    val srcOrder: List<VideoType>
        get() = sourceOrder()

    val restrictionsApiUrl: String
        get() = _restrictionsApiUrl ?: ""

    val restrictionsApiUrls: List<String>
        get() = _restrictionsApiUrls ?: emptyList()

    val restrictionsReplacementUrl: String
        get() = _restrictionsReplacementUrl ?: ""

    // Multiplies in Long, so 90 becomes 90000L; when the key is absent the period falls back to
    // one minute, 60000 ms.
    val restrictionsRefreshPeriod: Long
        get() = _restrictionsRefreshPeriodSec?.let { it * 1000L } ?: 1000L * 60L

    // Unlike the other durations this stays null when the key is absent, which lets callers tell
    // "not configured" apart from zero.
    val cacheTimeStream: Int?
        get() = _cacheTimeStreamSec?.times(1000)

    val adsEngine: AdsSdkType
        get() = adsType()

    val isEnableTnsHeartbeatDuringAds: Boolean
        get() = _enableTnsHeartbeatDuringAds ?: false

    val epgUrl: String
        get() = _epgUrl ?: ""

    // Drops null entries before each one is mapped through OrbitMapper; a missing list yields a
    // new empty list, and every access builds a new list.
    val orbits: List<Orbit>
        get() = _orbits?.filterNotNull()?.map {
            OrbitMapper.map(it)
        } ?: arrayListOf()

    // Only a version beginning with "1." counts as actual: "1.4" gives true, while "2.0", "10.1"
    // and null give false.
    val isActual: Boolean
        get() {
            return version?.startsWith("1.") ?: false
        }

    // An absent or empty list falls back to the default order. Otherwise each entry is matched
    // against the enum names ignoring case, and unmatched entries become UNKNOWN in place, so
    // ["hls", "dash"] gives [HLS, UNKNOWN] and the result has the same length as the configured
    // list.
    private fun sourceOrder(): List<VideoType> {
        return when {
            _configSourceOrder == null || _configSourceOrder.isEmpty() -> {
                defaultSourceOrder()
            }
            else -> {
                _configSourceOrder.map {
                    when {
                        it.equals(VideoType.MPDP.name, ignoreCase = true) -> VideoType.MPDP
                        it.equals(VideoType.MPD.name, ignoreCase = true) -> VideoType.MPD
                        it.equals(VideoType.HLS.name, ignoreCase = true) -> VideoType.HLS
                        else -> VideoType.UNKNOWN
                    }
                }
            }
        }
    }

    // The order used when the config gives none: MPDP first, then MPD, then HLS.
    private fun defaultSourceOrder(): List<VideoType> {
        return listOf(
            VideoType.MPDP,
            VideoType.MPD,
            VideoType.HLS
        )
    }

    // The match is exact and case-sensitive, so only "modern" selects ADS_MODERN; "Modern", any
    // other text and null all fall back to ADS_LEGACY.
    private fun adsType(): AdsSdkType {
        return when (_adsEngine) {
            "modern" -> AdsSdkType.ADS_MODERN
            "legacy" -> AdsSdkType.ADS_LEGACY
            else -> AdsSdkType.ADS_LEGACY
        }
    }
}
