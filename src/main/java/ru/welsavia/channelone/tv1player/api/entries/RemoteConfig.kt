/*
 * Holds the player's remote configuration as Gson parses it from JSON, with each constructor field
 * bound to a snake_case key through SerializedName. Every field is nullable, so a missing key
 * parses to null instead of failing. Raw values that need units or defaults are kept private and
 * read through computed properties. Those properties recompute on every read: they turn second
 * counts into milliseconds, fill absent values from fixed literals or from constants in
 * DefaultValues and EpgProvider, turn source names into VideoType values and map orbit models
 * through OrbitMapper.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName
import ru.welsavia.channelone.tv1player.api.mappers.OrbitMapper
import ru.welsavia.channelone.tv1player.api.model.Orbit
import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.player.DefaultValues
import ru.welsavia.channelone.tv1player.api.model.OrbitApiModel
import ru.welsavia.channelone.tv1player.player.model.VideoType
import ru.welsavia.channelone.tv1player.util.TimeUtils

/**
 * Being a data class, equals, hashCode and copy cover every constructor field, including the
 * private underscore fields. Two configs that parse from the same JSON therefore compare equal.
 */
data class RemoteConfig(

    @SerializedName("timezone_api_url")
    val timeZoneApiUrl: String?,

    @SerializedName("player_title")
    val title: String?,

    @SerializedName("streams_api_url")
    val apiUrl: String?,

    @SerializedName("streams_api_v2_url")
    val apiV2Url: String?,

    @SerializedName("streams_api_urls")
    val apiUrls: List<String>?,

    @SerializedName("ads_api_url")
    val apiAdUrl: String?,

    @SerializedName("tvis_url")
    val tvisServerUrl: String?,

    @SerializedName("tvis_display_at_max_gap_sec")
    val tvisDisplayAtMaxGapSec: Int?,

    @SerializedName("ads_api_urls")
    val apiAdUrls: List<String>?,

    @SerializedName("hls_session_url")
    val hlsSessionUrl: String?,

    @SerializedName("hls_session_urls")
    val hlsSessionUrls: List<String>?,

    @SerializedName("pauseroll_delay_sec")
    val pauseRollDelaySec: Int?,

    @SerializedName("drm_license_server_url")
    val apiSecureUrl: String?,

    @Suppress("PropertyName")
    @SerializedName("enable_ad_injections")
    private val _usingAdInjections: Boolean?,

    @SerializedName("ad_injections_url")
    val adInjectionScheduleUrl: String?,

    @SerializedName("ad_injections_urls")
    val adInjectionScheduleUrls: List<String>?,

    @Suppress("PropertyName")
    @SerializedName("orbits")
    private val _orbits: List<OrbitApiModel?>?,

    @Suppress("PropertyName")
    @SerializedName("ad_injections_refresh_sec")
    private val _scheduleRefreshPeriodSec: Int?,

    @Suppress("PropertyName")
    @SerializedName("connect_timeout_sec")
    private val _connectTimeoutSec: Int?,

    @Suppress("PropertyName")
    @SerializedName("read_timeout_sec")
    private val _readTimeoutSec: Int?,

    @Suppress("PropertyName")
    @SerializedName("ad_send_cookies")
    private val _adSendCookies: Boolean?,

    @SerializedName("adfox_getid_url")
    val adfoxGetIdUrl: String?,

    @SerializedName("net_useragent")
    val userAgent: String?,

    @SerializedName("tracking")
    val tracking: Tracking?,

    @Suppress("PropertyName")
    @SerializedName("src_order")
    private val _configSourceOrder: List<String?>?,

    @Suppress("PropertyName")
    @SerializedName("one_url_play_tries")
    private val _oneUrlPlayTries: Int?,

    @Suppress("PropertyName")
    @SerializedName("restrictions_api_url")
    private val _restrictionsApiUrl: String?,

    @Suppress("PropertyName")
    @SerializedName("restrictions_api_urls")
    private val _restrictionsApiUrls: List<String?>?,

    @Suppress("PropertyName")
    @SerializedName("restrictions_replacement_url")
    private val _restrictionsReplacementUrl: String?,

    @Suppress("PropertyName")
    @SerializedName("restrictions_period_sec")
    private val _restrictionsRefreshPeriodSec: Int?,

    @SerializedName("whoami_urls")
    val proxyTypeIpList: List<String?>?,

    @Suppress("PropertyName")
    @SerializedName("min_buffer_sec")
    private val _minBufferSec: Int?,

    @Suppress("PropertyName")
    @SerializedName("max_buffer_sec")
    private val _maxBufferSec: Int?,

    @Suppress("PropertyName")
    @SerializedName("buffer_for_playback_sec")
    private val _maxBufferForPlayback: Int?,

    @Suppress("PropertyName")
    @SerializedName("buffer_for_playback_after_rebuffer_sec")
    private val _bufferForPlaybackAfterRebuffer: Int?,

    @Suppress("PropertyName")
    @SerializedName("epg_api_url")
    private val _epgUrl: String?,

    @Suppress("PropertyName")
    @SerializedName("enable_tns_heartbeat_during_ads")
    private val _enableTnsHeartbeatDuringAds: Boolean?,

    @SerializedName("timezone")
    val defaultTimezone: String?,

    @SerializedName("midroll_on_start_timeout_sec")
    val _midRollOnStartTimeoutSec: Int?,

    @SerializedName("caf_sender")
    val cafSender: CafSender?,

    @SerializedName("ads_config_object")
    val advertStream: AdvertStream?,

    @SerializedName("teleport_config")
    val teleportConfigEntry: TeleportConfigEntry?,

    @SerializedName("isMidrollSkipDisabled")
    private val _isMidrollSkipDisabled: Boolean?,

    @SerializedName("midroll_slot_duration_behaviour")
    val midrollSlotDurationBehaviour: MidrollSlotDurationBehaviour?,

    @Suppress("PropertyName")
    @SerializedName("message_if_no_first_play_or_ad_after_msec")
    private val _errorIfNoFirstPlayOrAdAfterMsec: Int?,

    @Suppress("PropertyName")
    @SerializedName("message_if_no_first_play_or_ad_text")
    private val _messageIfNoFirstPlayOrAdText: String?,

    @Suppress("PropertyName")
    @SerializedName("isAdGoToWarningEnabled")
    private val _isAdGoToWarningEnabled: Boolean?,

    @Suppress("PropertyName")
    @SerializedName("ability_to_change_target_region_in_partner_app")
    private val _abilityToChangeTargetRegionInPartnerApp: Boolean?,

    @SerializedName("epg_api_request_repeat_sec")
    private val _epgApiRequestRepeatSec: Long?,

    @SerializedName("epg_refresh_repeat_sec")
    private val _epgRefreshRepeatSec: Long?,

    @SerializedName("master_epg_id")
    private val _masterEpgId: Int?,

    @SerializedName("use_tvis_module")
    private val _useTvisModule: Boolean?,
) {

    // Passes the raw text through unchanged, so it is null when the key is absent.
    val messageIfNoFirstPlayOrAdText: String?
        get() = _messageIfNoFirstPlayOrAdText

    // Converts seconds to milliseconds and uses 0 when the key is absent. For example, 5 becomes
    // 5000.
    val pauseRollDelay: Int
        get() {
            return if (pauseRollDelaySec != null) pauseRollDelaySec * 1000 else 0
        }

    // Unlike its neighbours, this value stays in seconds and falls back to 30.
    val midRollOnStartTimeoutSec: Int
        get() = _midRollOnStartTimeoutSec ?: 30

    // This is in milliseconds and falls back to 0 when absent. For example, 60 s becomes 60000.
    val scheduleRefreshPeriod: Int
        get() {
            return _scheduleRefreshPeriodSec?.times(1000) ?: 0
        }

    // Read and connect timeouts are both milliseconds and both fall back to 0 when their keys are
    // absent.
    val readTimeout: Int
        get() = _readTimeoutSec?.times(1000) ?: 0

    val connectTimeout: Int
        get() {
            return _connectTimeoutSec?.times(1000) ?: 0
        }

    // Boolean flags without a key default to false here. isAdGoToWarningEnabled and useTvisModule
    // are the exceptions.
    val isAdSendCookies: Boolean
        get() = _adSendCookies ?: false

    val isUsingAdInjections: Boolean
        get() = _usingAdInjections ?: false

    // Falls back to a single attempt per URL when the key is absent.
    val maxTriesForOneUrl: Int
        get() = _oneUrlPlayTries ?: 1

    // This is not cached: each read runs getSourceOrder again and returns a new list.
    val srcOrder: List<VideoType>
        get() = getSourceOrder()

    // Never null. A missing key yields an empty string instead.
    val restrictionsApiUrl: String
        get() = _restrictionsApiUrl ?: ""

    // Null entries inside the list are kept as they are. Only a missing list is replaced by an
    // empty one.
    val restrictionsApiUrls: List<String?>
        get() = _restrictionsApiUrls ?: emptyList()

    val restrictionsReplacementUrl: String
        get() = _restrictionsReplacementUrl ?: ""

    // Multiplying by the Long 1000L makes the product a Long. For example, 3600 s becomes 3600000
    // ms. A missing key falls back to DefaultValues.DEFAULT_RESTRICTIONS_SCHEDULE_PERIOD.
    val restrictionsRefreshPeriod: Long
        get() = _restrictionsRefreshPeriodSec?.let { (it * 1000L) } ?: DefaultValues.DEFAULT_RESTRICTIONS_SCHEDULE_PERIOD

    // This and the three buffer values below are milliseconds. They stay
    // null when absent so the caller can keep its own defaults. Int multiplication can overflow
    // for inputs above about 2 147 483 s.
    val minBufferMs: Int?
        get() = _minBufferSec?.times(1000)

    val maxBufferMs: Int?
        get() = _maxBufferSec?.times(1000)

    val bufferForPlayback: Int?
        get() = _maxBufferForPlayback?.times(1000)

    val bufferForPlaybackAfterRebuffer: Int?
        get() = _bufferForPlaybackAfterRebuffer?.times(1000)

    val isEnableTnsHeartbeatDuringAds: Boolean
        get() = _enableTnsHeartbeatDuringAds ?: false

    val epgUrl: String
        get() = _epgUrl ?: ""

    val isMidrollSkipDisabled: Boolean
        get() = _isMidrollSkipDisabled ?: false

    // A null or empty list falls back to the default order. Otherwise the output has the same
    // length and order as the input, with duplicates kept. Matching is case-insensitive and exact.
    // Names that match no type, and null entries, become UNKNOWN rather than being dropped. For
    // example, ["hls", "Mpd", "x"] gives [HLS, MPD, UNKNOWN].
    private fun getSourceOrder(): List<VideoType> {
        return if (_configSourceOrder.isNullOrEmpty()) {
            getDefaultSourceOrder()
        } else {
            _configSourceOrder.map {
                when {
                    // The nullable String equals extension returns false for a null entry, so a
                    // null entry falls through to UNKNOWN and throws nothing.
                    it.equals(VideoType.MPDP.name, ignoreCase = true) -> VideoType.MPDP
                    it.equals(VideoType.MPD.name, ignoreCase = true) -> VideoType.MPD
                    it.equals(VideoType.HLS.name, ignoreCase = true) -> VideoType.HLS
                    else -> VideoType.UNKNOWN
                }
            }
        }
    }

    private fun getDefaultSourceOrder(): List<VideoType> {
        // The default priority is MPDP first, then MPD, then HLS.
        return listOf(VideoType.MPDP, VideoType.MPD, VideoType.HLS)
    }

    // Null entries are dropped before mapping, so the result can be shorter than the JSON array. A
    // missing key gives an empty list. Each read maps the entries again through OrbitMapper.
    val orbits: List<Orbit>
        get() {
            return if (_orbits != null) {
                _orbits.filterNotNull().map { OrbitMapper.map(it) }
            } else {
                ArrayList()
            }
        }

    // The raw value is multiplied by 1000 and stays null when absent, so callers can tell absence
    // apart from a value. For example, 8 becomes 8000.
    val errorIfNoFirstPlayOrAdAfterMsec: Int?
        get() = _errorIfNoFirstPlayOrAdAfterMsec?.times(1000)

    // Defaults to true when the key is absent, unlike most flags in this class.
    val isAdGoToWarningEnabled: Boolean
        get() = _isAdGoToWarningEnabled ?: true

    // Defaults to false when the key is absent.
    val abilityToChangeTargetRegionInPartnerApp: Boolean
        get() = _abilityToChangeTargetRegionInPartnerApp ?: false

    // In milliseconds. The default is 10 s, which is 10 000 ms.
    val epgRefreshRepeatMs: Long
        get() = _epgRefreshRepeatSec?.let { with(TimeUtils) { it.secondsToMs() } } ?: EpgProvider.DEFAULT_EPG_REFRESH_PERIOD

    // The conversion goes through the secondsToMs extension on Long from TimeUtils. A missing key
    // falls back to EpgProvider.DEFAULT_API_REFRESH_PERIOD.
    val epgApiRequestRepeatMs: Long
        get() = _epgApiRequestRepeatSec?.let { with(TimeUtils) { it.secondsToMs() } } ?: EpgProvider.DEFAULT_API_REFRESH_PERIOD

    // The numeric id is rendered as decimal text, for example 42 becomes "42", and a missing key
    // gives an empty string.
    val masterEpgId: String
        get() = _masterEpgId?.toString() ?: ""

    // Defaults to true when the key is absent, so the module is used unless the config turns it
    // off.
    val useTvisModule: Boolean
        get() = _useTvisModule ?: true

}
