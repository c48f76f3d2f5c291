/*
 * Holds the player's settings, most of which are copied in one pass from a RemoteConfig by
 * populateWithRemoteConfig. Fields with private setters can only be changed by that method or by
 * isTv and setConfigurationComplete, while the rest stay publicly writable by callers. Instances
 * come only from createConfiguration, because the constructor is private. configurationState
 * starts as IN_PROGRESS and changes only when setConfigurationComplete is called; nothing here
 * checks that populateWithRemoteConfig ran first.
 */
package ru.welsavia.channelone.tv1player.player

import java.util.concurrent.TimeUnit
import ru.welsavia.channelone.tv1player.api.entries.AdvertStream
import ru.welsavia.channelone.tv1player.api.entries.MidrollSlotDurationBehaviour
import ru.welsavia.channelone.tv1player.api.entries.RemoteConfig
import ru.welsavia.channelone.tv1player.api.entries.TeleportConfigEntry
import ru.welsavia.channelone.tv1player.api.entries.Tracking
import ru.welsavia.channelone.tv1player.api.model.Orbit
import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.player.model.VideoType

/**
 * The private constructor forces creation through the companion's createConfiguration.
 */
class PlayerConfiguration private constructor() {
    var customCdnDomain: String? = null
    var tvisServerUrl: String? = null
    /**
     * Keeps 2 unless the remote config supplies a non-null gap, because populateWithRemoteConfig
     * only assigns it inside let.
     */
    var tvisDisplayAtMaxGapSec = 2
    var apiUrl: String? = null
    var apiV2Url: String? = null
    var apiAdUrl: String? = null
    var adfoxGetIdUrl: String? = null
    /**
     * The four buffer fields read 0 before populateWithRemoteConfig runs and -1 after it when the
     * remote config leaves them null.
     */
    var minBufferMs: Int = 0
        private set
    var errorIfNoFirstPlayOrAdAfterMsec: Int? = null
    var messageIfNoFirstPlayOrAdText: String? = null
    var maxBufferMs: Int = 0
        private set
    var bufferForPlaybackMs: Int = 0
        private set
    var bufferAfterRebufferMs: Int = 0
        private set
    var isEnableTnsHeartbeatDuringAds: Boolean = false
        private set
    var advertStream: AdvertStream? = null
        private set
    var isTvPlayer: Boolean = false
        private set
    var teleportConfigEntry: TeleportConfigEntry? = null
        private set
    var hlsSessionUrl: String? = null
    /**
     * Stored in milliseconds, converted from the remote value in seconds, so a remote 5 becomes
     * 5000.
     */
    private var midRollOnStartTimeout = 0L

    // Secure shit
    var apiSecureUrl: String = ""

    // Ad shit
    var isAdSendCookies = false
    var pauseRollDelay: Int = 0
    /**
     * END_SLOT stays in place whenever the remote config's behaviour is null.
     */
    var midrollSlotDurationBehaviour: MidrollSlotDurationBehaviour =
        MidrollSlotDurationBehaviour.END_SLOT
        private set

    //epg
    private var epgUrl: String = ""
    private var epgId: String = ""
    /**
     * The EpgProvider defaults apply only until populateWithRemoteConfig runs, which overwrites
     * both EPG periods without a null or zero check.
     */
    private var epgApiRequestRepeatMs: Long = EpgProvider.DEFAULT_API_REFRESH_PERIOD
    private var epgRefreshRepeatMs: Long = EpgProvider.DEFAULT_EPG_REFRESH_PERIOD

    // Timezone
    var clientSelectedTimezone: String? = null
    private var defaultTimezone: String? = null
    private var timezoneApiUrl: String? = null

    var videoTitle: String? = null

    /**
     * Moves one way, to COMPLETE, through setConfigurationComplete; no method here sets it back to
     * IN_PROGRESS.
     */
    var configurationState = ConfigurationState.IN_PROGRESS
        private set

    var isUsingAdInjections: Boolean = false

    var isMidrollSkipDisabled: Boolean = false

    var isCloseActivityWhenNegative = true

    var isAdGoToWarningEnabled = true
        private set

    var userAgent = ""

    var resLiveStreamControls = 0

    /**
     * populateWithRemoteConfig never assigns this, so it stays Int.MAX_VALUE unless a caller sets
     * it.
     */
    var initialBitrate: Int = Int.MAX_VALUE

    var orbits: List<Orbit> = emptyList()
        private set

    var isLogoVisible = true

    var isProgressBarVisible = true

    var isProgramTitleVisible = true

    fun getEpgId(): String {
        return this.epgId
    }

    var apiUrls: List<String> = emptyList()
        private set

    var hlsSessionUrls: List<String> = emptyList()
        private set

    var apiAdUrls: List<String> = emptyList()
        private set

    var backgroundColor = 0

    var isPlayingInBackground = false

    var isPlayAfterInit = true

    private var tracking: Tracking? = null

    var adInjectionScheduleUrl: String? = null

    /**
     * Filled only when isUsingAdInjections is true during populateWithRemoteConfig; otherwise it
     * keeps its earlier value, an empty list on the first call.
     */
    private var adInjectionScheduleUrls: List<String> = emptyList()

    var scheduleRefreshPeriod: Int = 0

    var connectTimeout = 0

    var readTimeout = 0

    var oneUrlMaxTries = 0

    var srcOrder: List<VideoType> = listOf()

    private var restrictionsApiUrl: String = ""

    private var restrictionsApiUrls: List<String> = emptyList()

    private var restrictionsReplacementUrl: String = ""

    private var restrictionsRefreshPeriod: Long = 0

    private var abilityToChangeTargetRegionInPartnerApp: Boolean = false

    private var proxyTypeIpList: List<String> = listOf()
    var useTvisModule: Boolean = true

    fun getAdInjectionScheduleUrls(): List<String> {
        return this.adInjectionScheduleUrls
    }

    fun getMidrollOnStartTimeout(): Long {
        return this.midRollOnStartTimeout
    }

    fun getDefaultTimezone(): String? {
        return this.defaultTimezone
    }

    fun getTimezoneApiUrl(): String? {
        return this.timezoneApiUrl
    }

    fun getEpgUrl(): String {
        return this.epgUrl
    }

    fun getEpgApiRequestRepeatMs(): Long {
        return this.epgApiRequestRepeatMs
    }

    fun getEpgRefreshRepeatMs(): Long {
        return this.epgRefreshRepeatMs
    }

    fun getAbilityToChangeTargetRegionInPartnerApp(): Boolean = this.abilityToChangeTargetRegionInPartnerApp

    fun getTracking(): Tracking? {
        return this.tracking
    }

    fun getRestrictionsApiUrl(): String = this.restrictionsApiUrl
    fun getRestrictionsApiUrls(): List<String> = this.restrictionsApiUrls
    fun getRestrictionsReplacementUrl(): String = this.restrictionsReplacementUrl
    fun getRestrictionsRefreshPeriod(): Long = this.restrictionsRefreshPeriod

    fun getProxyTypeIpList(): List<String> = this.proxyTypeIpList

    /**
     * The only way to change isTvPlayer from outside, since its setter is private;
     * populateWithRemoteConfig leaves it untouched.
     */
    fun isTv(isTvPlayer: Boolean) {
        this.isTvPlayer = isTvPlayer
    }

    /**
     * Call this once configuration has finished; it is the only path to COMPLETE.
     */
    fun setConfigurationComplete() {
        configurationState = ConfigurationState.COMPLETE
    }

    /**
     * Any field not assigned here, such as isTvPlayer, backgroundColor or initialBitrate, keeps
     * its current value, so calling this again only refreshes the remote-driven settings.
     */
    fun populateWithRemoteConfig(remoteConfig: RemoteConfig) {
        // Falls back from the remote user agent to the JVM's http.agent system property and then
        // to an empty string, so userAgent is never null.
        userAgent = remoteConfig.userAgent ?: System.getProperty("http.agent") ?: ""

        isAdSendCookies = remoteConfig.isAdSendCookies
        adfoxGetIdUrl = remoteConfig.adfoxGetIdUrl
        orbits = remoteConfig.orbits
        videoTitle = remoteConfig.title
        apiUrl = remoteConfig.apiUrl
        apiV2Url = remoteConfig.apiV2Url
        // A null URL list from the remote config becomes an empty list, so readers never have to
        // handle null.
        apiUrls = remoteConfig.apiUrls ?: mutableListOf()
        apiAdUrl = remoteConfig.apiAdUrl
        tvisServerUrl = remoteConfig.tvisServerUrl
        remoteConfig.tvisDisplayAtMaxGapSec?.let { tvisDisplayAtMaxGapSec = it }
        apiAdUrls = remoteConfig.apiAdUrls ?: mutableListOf()
        advertStream = remoteConfig.advertStream
        remoteConfig.midrollSlotDurationBehaviour?.let { midrollSlotDurationBehaviour = it }
        teleportConfigEntry = remoteConfig.teleportConfigEntry
        hlsSessionUrl = remoteConfig.hlsSessionUrl
        hlsSessionUrls = remoteConfig.hlsSessionUrls ?: mutableListOf()
        apiSecureUrl = remoteConfig.apiSecureUrl ?: ""
        pauseRollDelay = remoteConfig.pauseRollDelay
        isUsingAdInjections = remoteConfig.isUsingAdInjections
        // For example, a remote value of 30 seconds becomes 30000 milliseconds through TimeUnit.
        midRollOnStartTimeout = TimeUnit.SECONDS.toMillis(remoteConfig.midRollOnStartTimeoutSec.toLong())
        // When injections are off, the schedule URL, URL list and refresh period are not reset, so
        // values from an earlier call survive.
        if (isUsingAdInjections) {
            adInjectionScheduleUrl = remoteConfig.adInjectionScheduleUrl
            adInjectionScheduleUrls = remoteConfig.adInjectionScheduleUrls ?: mutableListOf()
            // A remote 0 counts as unset, so 0 becomes 20000 milliseconds, while a remote 5000 is
            // kept as it is.
            scheduleRefreshPeriod =
                if (remoteConfig.scheduleRefreshPeriod != 0) remoteConfig.scheduleRefreshPeriod else DEFAULT_SCHEDULE_REFRESH_PERIOD_MS
        }
        // The same zero-means-default rule applies to both timeouts: a remote connectTimeout of 0
        // gives 10000 and a readTimeout of 0 gives 15000.
        connectTimeout =
            if (remoteConfig.connectTimeout != 0) remoteConfig.connectTimeout else DEFAULT_CONNECT_TIMEOUT
        readTimeout =
            if (remoteConfig.readTimeout != 0) remoteConfig.readTimeout else DEFAULT_READ_TIMEOUT
        tracking = remoteConfig.tracking
        srcOrder = remoteConfig.srcOrder
        oneUrlMaxTries = remoteConfig.maxTriesForOneUrl
        restrictionsApiUrl = remoteConfig.restrictionsApiUrl
        // filterNotNull drops null entries from the list, so for example [a, null, b] becomes [a,
        // b].
        restrictionsApiUrls = remoteConfig.restrictionsApiUrls.filterNotNull()
        restrictionsReplacementUrl = remoteConfig.restrictionsReplacementUrl
        restrictionsRefreshPeriod = remoteConfig.restrictionsRefreshPeriod
        // A null list becomes empty, and null entries inside a present list are dropped.
        proxyTypeIpList = remoteConfig.proxyTypeIpList?.filterNotNull() ?: emptyList()
        // A missing buffer value is recorded as -1, which callers can tell apart from an explicit
        // remote value.
        minBufferMs = remoteConfig.minBufferMs ?: -1
        maxBufferMs = remoteConfig.maxBufferMs ?: -1
        bufferForPlaybackMs = remoteConfig.bufferForPlayback ?: -1
        bufferAfterRebufferMs =
            remoteConfig.bufferForPlaybackAfterRebuffer ?: -1
        isEnableTnsHeartbeatDuringAds = remoteConfig.isEnableTnsHeartbeatDuringAds
        timezoneApiUrl = remoteConfig.timeZoneApiUrl
        defaultTimezone = remoteConfig.defaultTimezone
        epgUrl = remoteConfig.epgUrl
        isMidrollSkipDisabled = remoteConfig.isMidrollSkipDisabled
        errorIfNoFirstPlayOrAdAfterMsec = remoteConfig.errorIfNoFirstPlayOrAdAfterMsec
        messageIfNoFirstPlayOrAdText = remoteConfig.messageIfNoFirstPlayOrAdText
        isAdGoToWarningEnabled = remoteConfig.isAdGoToWarningEnabled
        abilityToChangeTargetRegionInPartnerApp = remoteConfig.abilityToChangeTargetRegionInPartnerApp
        epgRefreshRepeatMs = remoteConfig.epgRefreshRepeatMs
        epgApiRequestRepeatMs = remoteConfig.epgApiRequestRepeatMs
        // The EPG id comes from the remote masterEpgId field.
        epgId = remoteConfig.masterEpgId
        useTvisModule = remoteConfig.useTvisModule
    }

    enum class ConfigurationState {
        IN_PROGRESS,
        COMPLETE,
    }

    companion object {
        /**
         * Fallbacks used only when the remote timeout fields are 0.
         */
        private const val DEFAULT_READ_TIMEOUT = 15000
        private const val DEFAULT_CONNECT_TIMEOUT = 10000

        /**
         * Used only when ad injections are enabled and the remote refresh period is 0.
         */
        private const val DEFAULT_SCHEDULE_REFRESH_PERIOD_MS = 20000

        /**
         * Each call returns a new, unpopulated instance; nothing here caches or shares one.
         */
        fun createConfiguration(): PlayerConfiguration {
            return PlayerConfiguration()
        }
    }
}
