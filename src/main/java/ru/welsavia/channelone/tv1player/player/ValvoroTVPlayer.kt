/*
 * Runs a live TV stream player on top of VideoPlayer and reports what it does to statistics,
 * heartbeat and restriction services, leaving ad playback to subclasses. The constructor wires
 * player state, buffering and subtitle events into the statistic tracker. start() then sets up the
 * trackers, ad-schedule polling, restriction observing, pre-roll preparation, the metadata
 * listener and the main video. Each metadata timestamp is shifted by the source delta and then
 * fans out to the tracker, TVIS, the restriction observer and mid-roll injection. Restriction
 * callbacks switch between a blackout stream and the main video, and stop() tears it all down.
 */
package ru.welsavia.channelone.tv1player.player

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView

import java.net.URL
import java.util.Date

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.ad.AdBracketsResolver
import ru.welsavia.channelone.tv1player.ad.AdMustacheResolver
import ru.welsavia.channelone.tv1player.api.entries.AdInjectSchedule
import ru.welsavia.channelone.tv1player.api.entries.AdInjection
import ru.welsavia.channelone.tv1player.api.mappers.toAdObject
import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.entities.Quality
import ru.welsavia.channelone.tv1player.entities.Subtitle
import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.player.model.ErrorId
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.StreamUrl
import ru.welsavia.channelone.tv1player.player.model.VideoType
import ru.welsavia.channelone.tv1player.player.model.VolumeState
import ru.welsavia.channelone.tv1player.tracker.internal.HeartbeatTracker
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker
import ru.welsavia.channelone.tv1player.tracker.internal.model.StreamType
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.PlaybackPosition
import ru.welsavia.channelone.tv1player.util.TimeUtils
import ru.welsavia.channelone.tv1player.widget.OnFullScreenChangeListener
import ru.welsavia.channelone.tv1player.widget.OnVisibilityChangeListener
import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener

/**
 * Abstract base that subclasses finish by supplying ad managers, TVIS control and
 * pre/mid/pause-roll slots. isFirstStart is true until the first play or ad is tracked, and it
 * decides how a preparing state is reported to the tracker. Callers must run start() before any
 * member that reads the lateinit fields, such as getTitle() or seekTo-driven callbacks; otherwise
 * Kotlin throws UninitializedPropertyAccessException.
 */
abstract class ValvoroTVPlayer(
    private val mVideoPanel: VideoPanel,
    protected val mUserAgent: String,
    private val mainVideoContainer: StyledPlayerView,
    private val completionCallbacksListener: CompletionCallbacks,
    private var bufferingPlayerListener: BufferingPlayerListener,
    private var adEventsListener: AdEventsListener,
    private var isFirstStart: Boolean,
    protected var isInPictureInPicture: Boolean
) : ValvoroTvPlayerApi,
    RestrictionsListener,
    ValvoroTvPlayerLifecycleBehaviour,
    AdPlayer,
    CoroutineScope {

    companion object {
        private const val TAG = "ValvoroTVPlayer"

        /**
         * Debounce window in milliseconds for counting buffering events and stamping failures. For
         * example, buffering that starts at 0 s is counted, one at 5 s is not, and one at 12 s is
         * counted again because more than 10000 ms have passed since the last counted one.
         */
        const val COUNT_GAP: Long = 10000
        const val ERROR_MESSAGE_AD_NULL_OR_EMPTY_URL = "Vast url is null or empty"
    }

    /**
     * Bound to the main looper, so anything posted through runInMainThread runs on the UI thread
     * whatever thread posts it.
     */
    private val mainThreadHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling its siblings. stop() cancels
     * only the children, so the job itself stays active.
     */
    private val job = SupervisorJob()
    /**
     * launch calls without a dispatcher run on Main, as the mid-roll timer does; the ad-schedule
     * loop switches to IO explicitly.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Wall-clock milliseconds of the last stream error, refreshed at most once per COUNT_GAP in
     * the main presenter's onError.
     */
    private var lastFailureTimestamp: Long = 0
    /**
     * Holds the wall-clock start time in milliseconds, not a duration; getSummaryWatchTime derives
     * the elapsed seconds from it.
     */
    private var summaryWatchTime: Long = 0
    /**
     * Counts updateTime callbacks from the main presenter, so it measures ticks rather than
     * milliseconds; getTimeFromStartWatching returns it as is.
     */
    private var timeUnpausedWatching: Int = 0
    /**
     * Wall-clock milliseconds of the last buffering start that was counted; see COUNT_GAP.
     */
    private var lastBufferTimestamp: Long = 0
    /**
     * Zero means no pending pause. A pause click sets it, and it goes back to zero when a
     * pause-roll attempt is made, so the same pause cannot trigger two pause rolls.
     */
    private var lastPauseTimestamp: Long = 0
    /**
     * Latest main-stream exception; trackMainContentError attaches it to every error report after
     * it.
     */
    private var lastStreamException: Exception? = null

    protected var valvoroStatisticTracker: ValvoroStatisticTracker? = null
    private var mHeartbeatTracker: HeartbeatTracker? = null

    /**
     * The listeners below default to no-op implementations, so callers never need null checks
     * before a setter has run.
     */
    private var onFullScreenChangeListener: OnFullScreenChangeListener =
        OnFullScreenChangeListener {}
    private var onVisibilityChangeListener: OnVisibilityChangeListener =
        OnVisibilityChangeListener {}
    private var onSeekAllowedChangeListener: ValvoroTvPlayerApi.OnSeekAllowedChangeListener =
        ValvoroTvPlayerApi.OnSeekAllowedChangeListener {}
    // no-op until a chromecast listener is set
    private var onChromeCastStateChangedListener: OnChromeCastStateChangedListener =
        object : OnChromeCastStateChangedListener {
            override fun onStateChanged(state: VideoPlayer.State) {}
        }
    /**
     * Reset to Empty in stop() so that late state callbacks reach no client code.
     */
    private var externalPlayerStateListener: VideoPlayer.OnStateChangedListener =
        VideoPlayer.OnStateChangedListener.Empty

    /**
     * Created in init; stop() and startDefaultBlackout() release it, but the reference is kept.
     */
    protected var mVideoPlayer: VideoPlayer? = null
    private var mVideoPanelPresenter: VideoPanelPresenter? = null
    private var restrictionsResolver: RestrictionResolverApi? = null

    /**
     * Set from outside the class. The metadata listener feeds it corrected timestamps, and stop()
     * cancels it.
     */
    var tvisService: TvisService? = null
    protected var isPlayerReleased: Boolean = false
    /**
     * True when the restriction replacement URL is empty or its playback failed. Callbacks receive
     * it to choose the blackout UI, and startMainVideo uses it to re-enable the surface that
     * startDefaultBlackout hid.
     */
    private var isNeedDefaultBlackout = false
    /**
     * Mid-roll gate. It stays false until playerDataSource.adMidrollTimeout has passed after
     * setupMidRollTimeoutTimer, so no mid-roll fires right after start.
     */
    private var canShowMidRoll = false

    protected var epgProvider: EpgProvider? = null
    /**
     * Taken from the data source in start(); subclasses read it.
     */
    protected var needToShowProgressBar: Boolean = true
    /**
     * Set when the main presenter reports completion.
     */
    protected var mMainVideoPlaybackCompleted: Boolean = false
    @Volatile
    protected var isPlayerHidden: Boolean = false

    /**
     * The IO polling loop replaces the whole list each round and metadata callbacks read it. Each
     * round assigns a new list reference rather than changing the existing one.
     */
    private var mAdInjections: List<AdInjection> = ArrayList()
    /**
     * Second at which the last handled injection window ends. Starting at -1.0 lets the first
     * injection at any non-negative timestamp pass the check in tryInjectAd.
     */
    private var lastAdInjectionTimestampSec: TimeSeconds = -1.0

    /**
     * These three are assigned in start(); reading them earlier throws.
     */
    protected lateinit var playerDataSource: PlayerDataSource
    protected lateinit var adMustacheResolver: AdMustacheResolver
    protected lateinit var adBracketResolver: AdBracketsResolver
    protected var currentAdType: AdType? = null

    /**
     * Wires the player's own events into the tracker once, before any client listener exists.
     */
    init {
        mVideoPlayer = VideoPlayer(mUserAgent)
        // setOnStateChangedListener installs this same wrapper again, so the ChromeCast listener
        // and the tracker keep receiving states after a client registers.
        mVideoPlayer!!.setOnStateChangedListener(object : VideoPlayer.OnStateChangedListener {
            override fun onStateChanged(state: VideoPlayer.State) {
                if (state == null) return
                // Fan-out order is ChromeCast listener, then the client listener, then the tracker
                // state machine.
                onChromeCastStateChangedListener.onStateChanged(state)
                externalPlayerStateListener.onStateChanged(state)
                updateTrackerState(state = state)
            }
        })
        mVideoPlayer!!.setOnBufferingChangedListener(object : VideoPlayer.OnBufferingChangedListener {
            override fun onBufferingChanged(started: Boolean) {
                // Only the count is debounced. For example, buffering that starts 3 s after a
                // counted one still updates the tracker state and the UI below, but it does not
                // increment the buffering count.
                if (started && System.currentTimeMillis() - lastBufferTimestamp > COUNT_GAP) {
                    lastBufferTimestamp = System.currentTimeMillis()
                    incrementBufferingCount()
                }
                // The tracker hears every buffering start and end, whether or not the count was
                // incremented.
                setTrackerToBufferingState(started)
                if (started) {
                    mVideoPanel.showLoading()
                    bufferingPlayerListener.bufferingStart()
                } else {
                    mVideoPanel.hideLoading()
                    bufferingPlayerListener.bufferingEnd()
                }
            }
        })
        //called when the internal player toggles subtitles
        mVideoPlayer!!.setInternalOnSubtitlesChangedListener(object : VideoPlayer.OnSubtitlesChangeListener {
            override fun onSubtitlesChange(enabled: Boolean) {
                putSubtitlesFlagIntoTracker(enabled)
            }
        })
    }

    /**
     * Maps player states onto tracker timer states. PREPARING and PREPARED map to
     * init-before-stream-start until trackFirstPlayOrAdIfNeed clears isFirstStart, and to initial
     * buffering after that. ADVERT, PAUSED, RESTRICTION and STARTED each have their own
     * transition, and any other state, such as STOPPED or NULL, clears the tracker.
     */
    private fun updateTrackerState(state: VideoPlayer.State) {
        val isPreparing = state == VideoPlayer.State.PREPARED || state == VideoPlayer.State.PREPARING
        when {
            isFirstStart && isPreparing -> setTrackerToInitBeforeStreamStart()
            isPreparing -> setTrackerToInitialBuffering()
            state == VideoPlayer.State.ADVERT -> setTrackerToAdState()
            state == VideoPlayer.State.PAUSED -> setTrackerToPausedState()
            state == VideoPlayer.State.RESTRICTION -> setTrackerToBlackoutState()
            state == VideoPlayer.State.STARTED -> setTrackerToMainContentState()
            else -> setTrackerClearState()
        }
    }

    /**
     * Order matters here. Fields and trackers are assigned first because every later step reads
     * them. The metadata listener is installed before showMainVideo so the first timestamps are
     * not lost. The mid-roll timer starts last, so its timeout counts from the moment the main
     * video is requested.
     */
    override fun start(
        playerDataSource: PlayerDataSource,
        isPlayerHidden: Boolean,
        valvoroStatisticTracker: ValvoroStatisticTracker?,
        epgProvider: EpgProvider?
    ) {
        this.isPlayerHidden = isPlayerHidden
        this.epgProvider = epgProvider
        this.needToShowProgressBar = playerDataSource.needToShowProgressBar
        this.playerDataSource = playerDataSource
        adMustacheResolver = AdMustacheResolver(epgProvider = epgProvider)
        adBracketResolver = AdBracketsResolver()
        this.valvoroStatisticTracker = valvoroStatisticTracker
        this.mHeartbeatTracker = HeartbeatTracker(valvoroStatisticTracker)
        trackInitPlayerComplete()
        presetStartWatchingTime()
        // Schedule polling runs only when injections are enabled; otherwise mAdInjections stays
        // empty and tryInjectAd returns early.
        if (playerDataSource.isUsingAdInjections) {
            mAdInjections = ArrayList()
            setupAdScheduleUpdate(adScheduleRefreshPeriod = playerDataSource.adScheduleRefreshPeriod.toLong())
        }
        setupRestrictionObserve(playerDataSource)
        // EPG ad data takes precedence over the data source. If currentAd is non-null, only
        // entries with type "ad_position" and position "preroll" are prepared, and the last such
        // entry's result wins. Non-null data without a preroll entry gives false, and preRollUrls
        // is not used in that case.
        val ads = epgProvider?.currentAd
        val isPreRollsPresent = if (ads != null) {
            var prepared = false
            ads.filterNotNull().filter { it.type == "ad_position" }.forEach {
                val list = it.ads.filterNotNull().mapNotNull { ad -> ad.toAdObject() }
                when(it.position) {
                    "preroll" -> prepared = preparePreRolls(preRollUrls = list)
                }
            }
            prepared
        } else {
            preparePreRolls(playerDataSource.preRollUrls)
        }
        setupMetadataListener(isUsingAdInjections = playerDataSource.isUsingAdInjections)
        showMainVideo(playerDataSource.isAutoPlaybackMainVideo, false)
        // The pre-roll slot opens only when pre-rolls were prepared, the current EPG program
        // allows adverts and the data source asks for the slot.
        if (isPreRollsPresent && isAdsAllowedFromEpg() && playerDataSource.needToShowPreRollSlot) {
            tryShowPreRollSlot()
        }
        setupMidRollTimeoutTimer()
        putStreamFormatIntoTrackers(streamFormat = getPlayingVideoFormat())
        // Any parse failure is logged and ends this block, so the CDN domain and the stream path
        // stay unset in the trackers. For example, a cdn value without a scheme makes URL throw
        // MalformedURLException.
        try {
            //the "cdn" query parameter, when present, names the cdn; otherwise the stream host is used
            val uri = Uri.parse(playerDataSource.sourceInfo.videoUrl.raw)
            val domain = if (uri.queryParameterNames.contains("cdn")) {
                URL(uri.getQueryParameter("cdn")).host
            } else {
                uri.host ?: ""
            }
            putCdnDomainIntoTrackers(cdnDomain = domain)
            putStreamPathIntoTrackers(streamPath = uri.path ?: "")
        } catch (e: Exception) {
            Loggi.e("CANNOT_PARSE_STREAM_URL", e)
        }
    }

    /**
     * Polls the injection repository on the IO dispatcher every adScheduleRefreshPeriod
     * milliseconds until stop() cancels the scope's children. A null repository yields the empty
     * schedule. Assigning the two flags runs their setters on this IO thread, so stopAdIfNeed and
     * the TVIS start and stop calls can run off the main thread.
     */
    private fun setupAdScheduleUpdate(adScheduleRefreshPeriod: Long) {
        launch(Dispatchers.IO) {
            while (isActive) {
                val adSchedule = playerDataSource.advertInjectionsRepository?.schedule()
                    ?: AdInjectSchedule.emptyAdInjectSchedule()

                mAdInjections = adSchedule.adInjections ?: ArrayList<AdInjection>()
                isLinearAdvertisementAllowed = adSchedule.linearAdvertisementAllowed
                isTvisAllowed = adSchedule.tvisAllowed
                delay(adScheduleRefreshPeriod)
            }
        }
    }

    /**
     * A missing provider or current program falls back to Program.emptyProgram(), so the result is
     * then whatever flag that empty program carries. The value is logged on every call, and
     * tryInjectAd calls it on each eligible metadata tick.
     */
    protected fun isAdsAllowedFromEpg(): Boolean {
        val program = epgProvider?.getCurrentProgram() ?: Program.emptyProgram()
        Loggi.w("CURRENT_PROGRAM", program.toString())
        if (!program.isAdvertsAllowed) {
            Loggi.w("EPG_ADVERTISMENT is disabled, skip ads")
        }
        return program.isAdvertsAllowed
    }

    /**
     * Observing starts only with a valid restriction config. Otherwise restrictionsResolver stays
     * null, and every restriction helper in this class does nothing.
     */
    private fun setupRestrictionObserve(playerDataSource: PlayerDataSource) {
        if (playerDataSource.isValidRestrictionApiConfigData()) {
            Loggi.w("RESTRICTIONS_IS_CONFIGURED ", "Try to start to observe restrictions")
            restrictionsResolver = RestrictionsResolver(
                restrictionsListener = this,
                refreshPeriod = playerDataSource.restrictionsApiInfo.restrictionsRefreshPeriod,
                restrictionsRepository = playerDataSource.restrictionsRepository,
                geoInfo = playerDataSource.geoInfo
            )
            restrictionsResolver!!.startObserveRestrictions()
        } else {
            Loggi.w("RESTRICTIONS_IS_NOT_CONFIGURED ", "Restrictions api config is not valid")
        }
    }

    /**
     * Resets the gate and then reopens it after adMidrollTimeout milliseconds on Main. Each call
     * launches its own timer coroutine.
     */
    protected fun setupMidRollTimeoutTimer() {
        canShowMidRoll = false
        launch {
            delay(playerDataSource.adMidrollTimeout)
            canShowMidRoll = true
        }
    }

    private fun startRestrictionObserve() {
        restrictionsResolver?.startObserveRestrictions()
    }

    private fun stopRestrictionObserve() {
        restrictionsResolver?.stopObserveRestrictions()
    }

    private fun putTimestampIntoRestrictionObserver(timeStamp: TimeMs) {
        restrictionsResolver?.setStreamTimeStamp(timeStamp)
    }

    /**
     * Handles every metadata timestamp. The tracker, TVIS, the restriction observer and mid-roll
     * injection get the delta-corrected time; the bracket resolver gets the raw one. Bitrate is
     * reported divided by 1000, so 2500000 becomes 2500. A later call to
     * setOnMetadataChangeListener passes its listener to the same player setter.
     */
    private fun setupMetadataListener(isUsingAdInjections: Boolean) {
        mVideoPlayer?.setOnMetadataChangeListener(object : VideoPlayer.OnMetadataChangeListener {
            override fun onMetadataChanged(timestamp: TimeMs) {
                val correctTimestamp = orbitCorrection(timestamp)
                putTimestampIntoTracker(correctTimestamp)
                mVideoPlayer?.bitrate?.run {
                    putBitrateIntoTracker(this.div(1000))
                }
                playerDataSource.drmInfo?.drmScheme?.let {
                    putDrmSystemIntoTracker(it)
                }
                // Deliberately uses the raw, uncorrected timestamp, unlike the other consumers in
                // this callback.
                adBracketResolver.setFrameTimestamp(timestamp)
                tvisService?.act(correctTimestamp)
                putTimestampIntoRestrictionObserver(correctTimestamp)
                checkTimestampAndStartMidRollIfNeed(
                    correctTimestamp,
                    isUsingAdInjections = isUsingAdInjections
                )
            }
        })
    }

    /**
     * A zero timestamp is skipped. Injection also needs the mid-roll gate open and injections
     * enabled for this source.
     */
    private fun checkTimestampAndStartMidRollIfNeed(timestamp: TimeMs, isUsingAdInjections: Boolean) {
        if (timestamp != 0L && canShowMidRoll && isUsingAdInjections) {
            tryInjectAd(timestamp.toDouble(), mAdInjections)
        }
    }

    /**
     * Adds the source's timestampDelta; with a delta of -3000, a frame stamped 1000000 ms becomes
     * 997000 ms.
     */
    private fun orbitCorrection(timeStamp: TimeMs): TimeMs {
        val delta = playerDataSource.sourceInfo.timestampDelta
        return timeStamp + delta
    }

    protected fun trackCreativeRequest(placementType: AdType) {
        valvoroStatisticTracker?.creativeRequest(placementType)
    }

    /**
     * If there is no tracker, the callback is never invoked, so callers should not rely on it
     * running.
     */
    internal suspend fun measureAdLoadingTime(calculationFinishedCallBack: suspend () -> Unit) {
        valvoroStatisticTracker?.measureAdLoadingTime(calculationFinishedCallBack)
    }

    private fun trackInitPlayerComplete() {
        valvoroStatisticTracker?.playerInitComplete()
    }

    protected fun trackCreativeEnd(placementType: AdType) {
        valvoroStatisticTracker?.creativeEnd(placementType)
    }

    protected fun trackAdSlotComplete(placementType: AdType) {
        valvoroStatisticTracker?.adSlotEnd(placementType)
    }

    protected fun trackAdvertClick(placementType: AdType) {
        valvoroStatisticTracker?.advertClick(placementType)
    }

    internal fun trackCreativeError(placementType: AdType, error: Throwable) {
        valvoroStatisticTracker?.creativeError(placementType, error)
    }

    fun trackMainContentError(errorMessage: String?, individualErrorCode: String?, errorId: ErrorId?) {
        valvoroStatisticTracker?.mainContentError(errorMessage, lastStreamException, individualErrorCode, errorId)
    }

    private fun trackMainContentPauseStart() {
        valvoroStatisticTracker?.mainContentPauseStart()
    }

    private fun trackMainContentPauseEnd() {
        valvoroStatisticTracker?.mainContentPauseEnd()
    }

    /**
     * Reports main-content end only while the state is STARTED or RESTRICTION. Pause clicks pass
     * false so heartbeats keep running while the content is paused.
     */
    protected fun ifNeedTrackMainContentEnd(needToStopHeartbeats: Boolean = true) {
        val currentState = getState()
        if (currentState == VideoPlayer.State.STARTED ||
            currentState == VideoPlayer.State.RESTRICTION
        ) {
            if (needToStopHeartbeats) stopHeartbeat()
            valvoroStatisticTracker?.mainContentEnd()
        }
    }

    protected fun trackCreativeSkip(placementType: AdType) {
        valvoroStatisticTracker?.creativeSkip(placementType)
    }

    protected fun trackCreativeStart(placementType: AdType) {
        valvoroStatisticTracker?.creativeStart(placementType)
    }

    private fun trackBlackoutStart() {
        valvoroStatisticTracker?.blackoutStart()
    }

    /**
     * One-shot. The first call notifies the listener and the tracker and clears isFirstStart, so
     * from then on a preparing state maps to initial buffering in updateTrackerState.
     */
    protected fun trackFirstPlayOrAdIfNeed() {
        if (isFirstStart) {
            isFirstStart = false
            completionCallbacksListener.onFirstPlayOrAdTracked()
            valvoroStatisticTracker?.firstPlayOrAd()
        }
    }

    private fun streamFail(exception: Exception) {
        valvoroStatisticTracker?.streamFail(exception)
    }

    private fun putTimestampIntoTracker(streamTimestamp: TimeMs) {
        valvoroStatisticTracker?.setActualTimestamp(streamTimestamp)
    }

    private fun putBitrateIntoTracker(bitrate: Int) {
        valvoroStatisticTracker?.setBitrate(bitrate)
    }

    private fun putDrmSystemIntoTracker(system: String) {
        valvoroStatisticTracker?.setDrmSystem(system)
        valvoroStatisticTracker?.hasDrm(true)
    }

    private fun putSubtitlesFlagIntoTracker(isSubtitlesEnabled: Boolean) {
        valvoroStatisticTracker?.setSubtitlesEnabled(isSubtitlesEnabled = isSubtitlesEnabled)
    }

    private fun putBlackoutFlagIntoTracker(flag: StreamType) {
        valvoroStatisticTracker?.setBlackoutFlag(flag)
    }

    private fun putStreamFormatIntoTrackers(streamFormat: String) {
        valvoroStatisticTracker?.setStreamFormat(streamFormat)
    }

    private fun putCdnDomainIntoTrackers(cdnDomain: String) {
        valvoroStatisticTracker?.setCdnDomain(cdnDomain)
    }

    private fun putStreamPathIntoTrackers(streamPath: String) {
        valvoroStatisticTracker?.setStreamPath(path = streamPath)
    }

    protected fun stopHeartbeat() {
        mHeartbeatTracker?.stopHeartbeat()
    }

    protected fun stopHeartbeatTns() {
        mHeartbeatTracker?.stopHeartbeatTns()
    }

    /**
     * Stops both heartbeat kinds, TNS first; startHeartbeats below starts them in the same order.
     */
    private fun stopHeartbeats() {
        mHeartbeatTracker?.stopHeartbeatTns()
        mHeartbeatTracker?.stopHeartbeat()
    }

    private fun startHeartbeat() {
        mHeartbeatTracker?.startHeartbeat()
    }

    protected fun startHeartbeatTns() {
        mHeartbeatTracker?.startHeartbeatTns()
    }

    protected fun startHeartbeats() {
        mHeartbeatTracker?.startHeartbeatTns()
        mHeartbeatTracker?.startHeartbeat()
    }

    private fun setTrackerToInitBeforeStreamStart() {
        valvoroStatisticTracker?.getTrackerTimerStateChanger()?.onPlayerInitBeforeStreamStart()
    }

    private fun setTrackerToInitialBuffering() {
        valvoroStatisticTracker?.getTrackerTimerStateChanger()?.onInitialBuffering()
    }

    private fun setTrackerToAdState() {
        valvoroStatisticTracker?.getTrackerTimerStateChanger()?.onAdStarted()
    }

    private fun setTrackerToMainContentState() {
        valvoroStatisticTracker?.getTrackerTimerStateChanger()?.onMainContentStarted()
    }

    private fun setTrackerToPausedState() {
        valvoroStatisticTracker?.getTrackerTimerStateChanger()?.onPaused()
    }

    private fun setTrackerToBlackoutState() {
        valvoroStatisticTracker?.getTrackerTimerStateChanger()?.onBlackoutStarted()
    }

    private fun setTrackerToBufferingState(isBuffering: Boolean) {
        valvoroStatisticTracker?.getTrackerTimerStateChanger()?.onBuffering(isBuffering)
    }

    private fun setTrackerClearState() {
        valvoroStatisticTracker?.getTrackerTimerStateChanger()?.onClear()
    }

    private fun setTrackerOnBackground() {
        valvoroStatisticTracker?.getTrackerTimerStateChanger()?.onGoToBackground()
    }

    private fun setTrackerOnResume() {
        valvoroStatisticTracker?.getTrackerTimerStateChanger()?.onResume()
    }

    private fun incrementBufferingCount() {
        valvoroStatisticTracker?.incrementBufferingCount()
    }

    /**
     * A player in ADVERT or PAUSED is restarted and the play click is reported; any other state
     * only restarts the main heartbeat. The TNS heartbeat restarts in every case.
     */
    override fun resume() {
        when {
            getState() == VideoPlayer.State.ADVERT || getState() == VideoPlayer.State.PAUSED -> {
                mVideoPlayer?.start()
                completionCallbacksListener.onPlayClick()
            }
            else -> {
                startHeartbeat()
            }
        }
        startHeartbeatTns()
    }

    /**
     * Pauses only a playing or preparing player; in any other state, nothing happens and no pause
     * click is reported.
     */
    override fun pause() {
        val tempState = mVideoPlayer?.currentState
        if (tempState == VideoPlayer.State.STARTED ||
            tempState == VideoPlayer.State.PREPARING ||
            tempState == VideoPlayer.State.PREPARED) {
            mVideoPlayer?.pause()
            completionCallbacksListener.onPauseClick()
        }
    }

    /**
     * The tracker is cleared before being released, so its timer leaves the current state first.
     * Resolver, heartbeat tracker and statistic tracker are nulled so later calls through them do
     * nothing. Listeners are reset to Empty so late callbacks reach no clients. cancelChildren
     * ends the schedule loop and any pending mid-roll timer.
     */
    override fun stop() {
        setTrackerClearState()
        restrictionsResolver?.stopObserveRestrictions()
        restrictionsResolver = null
        mHeartbeatTracker?.stopHeartbeats()
        mHeartbeatTracker = null
        valvoroStatisticTracker?.releaseTracker()
        valvoroStatisticTracker = null
        mVideoPlayer?.setState(VideoPlayer.State.STOPPED)
        mVideoPlayer?.setDisplay(null)
        mVideoPlayer?.release()
        mVideoPanelPresenter?.stop()
        releaseAdManagers()
        isPlayerReleased = true
        bufferingPlayerListener = BufferingPlayerListener.Empty
        externalPlayerStateListener = VideoPlayer.OnStateChangedListener.Empty
        tvisService?.cancel()
        coroutineContext.cancelChildren()
    }

    override fun setDisplay(display: StyledPlayerView) {
        mVideoPlayer?.setDisplay(display)
    }

    override fun setVolumeEnabled(volumeEnabled: Boolean) {
        mVideoPlayer?.setVolumeEnabled(volumeEnabled)
    }

    override fun seekTo(milliseconds: TimeMs) {
        mVideoPlayer?.seekTo(milliseconds)
    }

    /**
     * -1 is the sentinel when no player exists, here and in getCurrentWindowIndex, getDuration and
     * getBitrate.
     */
    override fun getCurrentPlaybackPosition(): TimeMs {
        return mVideoPlayer?.currentPosition ?: -1
    }

    override fun getCurrentWindowIndex(): Int {
        return mVideoPlayer?.currentWindowIndex ?: -1
    }

    override fun getState(): VideoPlayer.State {
        return mVideoPlayer?.currentState ?: VideoPlayer.State.NULL
    }

    /**
     * Returns the device's current UTC time, not a stream position.
     */
    override fun getCurrentTime(): Date? {
        return TimeUtils.getUTCdatetimeAsDate()
    }

    override fun getDuration(): TimeMs {
        return mVideoPlayer?.duration ?: -1
    }

    override fun getVolumeState(): VolumeState {
        // Reports ENABLED when no player exists.
        return mVideoPlayer?.volumeState ?: VolumeState.ENABLED
    }

    override fun setQuality(quality: Quality?): Boolean {
        return mVideoPlayer?.setQuality(quality) ?: false
    }

    override fun enableSubtitles(subtitles: Subtitle?): Boolean {
        return mVideoPlayer?.enableSubtitles(subtitles = subtitles) ?: false
    }

    override fun disableSubtitles(): Boolean {
        return mVideoPlayer?.disableSubtitles() ?: false
    }

    override fun getQuality(): Quality? {
        return mVideoPlayer?.quality
    }

    /**
     * Stores the client listener and reinstalls the same wrapper that init uses, so the client
     * receives states without bypassing the ChromeCast listener and the tracker.
     */
    override fun setOnStateChangedListener(listener: VideoPlayer.OnStateChangedListener) {
        this.externalPlayerStateListener = listener
        mVideoPlayer?.setOnStateChangedListener(object : VideoPlayer.OnStateChangedListener {
            override fun onStateChanged(state: VideoPlayer.State) {
                if (state == null) return
                onChromeCastStateChangedListener.onStateChanged(state)
                externalPlayerStateListener.onStateChanged(state)
                updateTrackerState(state = state)
            }
        })
    }

    override fun setOnVolumeChangedListener(listener: VideoPlayer.OnVolumeChangedListener) {
        mVideoPlayer?.setOnVolumeChangedListener(listener)
    }

    override fun setToolbarListener(listener: ValvoroPlayerToolbarListener) {
        mVideoPanel.setToolbarControl(listener)
    }

    /**
     * Unlike setOnStateChangedListener, this and the setters below hand the listener straight to
     * the player without wrapping it.
     */
    override fun setOnBufferingChangedListener(listener: VideoPlayer.OnBufferingChangedListener) {
        mVideoPlayer?.setOnBufferingChangedListener(listener)
    }

    override fun setCallbacksListener(listener: PlayerCallbacks) {
        mVideoPlayer?.setCallbacksListener(listener)
    }

    override fun setOnMetadataChangeListener(listener: VideoPlayer.OnMetadataChangeListener) {
        mVideoPlayer?.setOnMetadataChangeListener(listener)
    }

    override fun setOnDurationChangeListener(listener: VideoPlayer.OnDurationChangeListener) {
        mVideoPlayer?.setOnDurationChangeListener(listener)
    }

    override fun setOnSeekingListener(listener: VideoPlayer.OnSeekingListener) {
        mVideoPlayer?.setOnSeekingListener(listener)
    }

    override fun setOnErrorListener(listener: VideoPlayer.OnErrorListener) {
        mVideoPlayer?.setOnErrorListener(listener)
    }

    override fun setOnQualityChangeListener(listener: VideoPlayer.OnQualityChangeListener) {
        mVideoPlayer?.setOnQualityChangeListener(listener)
    }

    override fun setOnFetchAvailableQualitiesListener(listener: VideoPlayer.OnFetchAvailableQualitiesListener?) {
        mVideoPlayer?.setOnFetchAvailableQualitiesListener(listener)
    }

    override fun setOnCaptionsChangeListener(listener: VideoPlayer.OnSubtitlesChangeListener) {
        mVideoPlayer?.setOnCaptionsChangeListener(listener = listener)
    }

    override fun setOnSubtitlesAvailableListener(listener: VideoPlayer.OnSubtitlesAvailableListener?) {
        mVideoPlayer?.setOnSubtitlesAvailableListener(listener = listener)
    }

    override fun setOnSkipNextListener(listener: VideoPlayer.OnSkipNextListener) {
        mVideoPlayer?.setOnSkipNextListener(listener = listener)
    }

    override fun setOnSkipPreviousListener(listener: VideoPlayer.OnSkipPreviousListener) {
        mVideoPlayer?.setOnSkipPreviousListener(listener = listener)
    }

    /**
     * The next three listeners are only stored here; this class never calls them.
     */
    override fun setOnFullScreenChangeListener(listener: OnFullScreenChangeListener) {
        onFullScreenChangeListener = listener
    }

    override fun setOnSeekAllowedChangeListener(listener: ValvoroTvPlayerApi.OnSeekAllowedChangeListener) {
        onSeekAllowedChangeListener = listener
    }

    override fun setOnVisibilityChangeListener(listener: OnVisibilityChangeListener) {
        onVisibilityChangeListener = listener
    }

    override fun setBufferingPlayerListener(bufferingPlayerListener: BufferingPlayerListener) {
        this.bufferingPlayerListener = bufferingPlayerListener
    }

    override fun setAdEventsListener(adEventsListener: AdEventsListener) {
        this.adEventsListener = adEventsListener
    }

    fun setOnChromeCastStateAvailableListener(listener: OnChromeCastStateChangedListener) {
        this.onChromeCastStateChangedListener = listener
    }

    override fun tryShowPreRollSlot() {
        completionCallbacksListener.onTryToShowPreRoll()
    }

    /**
     * Worked example: a timestamp converts to 3605 s, and the first injection whose hasTime
     * accepts 3605 starts at 3600 with durationSec 60. That gives 5 s since its start and 55 s of
     * free ad time. lastAdInjectionTimestampSec then takes the injection's end, say 3660, so ticks
     * up to that second fail the first check and the window cannot fire twice. The marker is
     * advanced even if no slot ends up shown.
     */
    private fun tryInjectAd(timestamp: Double, adInjections: List<AdInjection>) {
        if (adInjections.isEmpty()) return

        val timestampSec = with(TimeUtils) { timestamp.msToSeconds() }
        if (lastAdInjectionTimestampSec < timestampSec &&
            getState() != VideoPlayer.State.ADVERT && isAdsAllowedFromEpg()) {

            val adInjection = adInjections.firstOrNull {
                it.hasTime(timestampSec)
            }
            adInjection?.let { injection ->
                val sinceInjectionStart = timestampSec - injection.startTimestampSec
                val freeTimeForAdSec = injection.durationSec - sinceInjectionStart
                tryShowMidRollSlot(freeTimeForAdSec = freeTimeForAdSec)
                lastAdInjectionTimestampSec = injection.endTimestampSec
            }
        }
    }

    private fun presetStartWatchingTime() {
        summaryWatchTime = System.currentTimeMillis()
    }

    /**
     * pauseRollDelay is compared with a millisecond difference, and 0 disables pause rolls.
     * Example: with a delay of 30000, a pause at T and a play click at T+45000 qualify; a play
     * click at T+20000 does not.
     */
    private fun isNeedTryShowPauseRoll(lastPauseTimestamp: TimeMs): Boolean {
        return playerDataSource.pauseRollDelay != 0 &&
                playerDataSource.pauseRollUrls.isNotEmpty() &&
                lastPauseTimestamp > 0 &&
                System.currentTimeMillis() - lastPauseTimestamp > playerDataSource.pauseRollDelay
    }

    /**
     * Builds a fresh presenter over the shared mVideoPlayer and starts it with the main source,
     * saved position, DRM and load controls. It is called from start(), from startMainVideo with a
     * new player instance, and from the play callback below.
     */
    override fun showMainVideo(autoPlayback: Boolean, needNewPlayerInstance: Boolean) {
        Loggi.d(TAG, "show main video")
        completionCallbacksListener.onStartMainVideo()
        mVideoPanelPresenter = VideoPanelPresenter(
            mVideoPanel,
            mVideoPlayer
        )
        mVideoPanelPresenter!!.start(
            ValvoroSDK.getInstance(),
            playerDataSource.sourceInfo,
            playerDataSource.videoPlaybackPosition,
            autoPlayback,
            object : VideoPanelPresenter.Callbacks {
                override fun onMute(muted: Boolean) {
                    completionCallbacksListener.onMute(muted)
                }

                // After a long enough pause with ads allowed, the pause-roll slot is tried instead
                // of the stream. Otherwise the main video is shown again with autoplay.
                override fun onPlayClick() {
                    completionCallbacksListener.onPlayClick()
                    mHeartbeatTracker?.sendSingleHeartbeatTns()
                    trackMainContentPauseEnd()
                    if (isNeedTryShowPauseRoll(lastPauseTimestamp) && isAdsAllowedFromEpg()) {
                        lastPauseTimestamp = 0L
                        tryShowPauseRollSlot()
                    } else {
                        showMainVideo(true, false)
                    }
                }

                // Keeps heartbeats running (false) and stamps the pause time that
                // isNeedTryShowPauseRoll later measures.
                override fun onPauseClick() {
                    completionCallbacksListener.onPauseClick()
                    mHeartbeatTracker?.sendSingleHeartbeatTns()
                    trackMainContentPauseStart()
                    ifNeedTrackMainContentEnd(false)
                    lastPauseTimestamp = System.currentTimeMillis()
                }

                override fun onStopClick() {
                    ifNeedTrackMainContentEnd()
                    completionCallbacksListener.onStopClick()
                }

                override fun onNextClick() {
                    completionCallbacksListener.onNextClick()
                }

                override fun onPreviousClick() {
                    completionCallbacksListener.onPreviousClick()
                }

                override fun updateBufferingInfo(percent: Int) {}
                override fun updateMuteState(mute: Boolean) {
                    Loggi.d(TAG, "mute in video=$mute")
                }

                // Increments once per callback and ignores both time arguments.
                override fun updateTime(currentMillis: Int, fullTime: Int) {
                    ++timeUnpausedWatching
                }

                override fun updateSkipTime(firstSkipButtonTime: Int, secondSkipButtonTime: Int) {}

                override fun onSeek(seekTime: Int) {
                    completionCallbacksListener.onSeek(seekTime)
                }

                override fun onQualityClick() {
                    completionCallbacksListener.onQualityClick()
                }

                override fun onSubtitlesClick() {
                    completionCallbacksListener.onSubtitlesClick()
                }

                override fun showQualityControl(qualityList: List<Quality>) {
                    completionCallbacksListener.showQualityControl(qualityList)
                }

                override fun onInitBufferingStart() {
                    bufferingPlayerListener.initBufferingStart()
                }

                override fun onInitBufferingEnd() {
                    bufferingPlayerListener.initBufferingEnd()
                }

                // Heartbeats start only when the player is visible, in picture-in-picture or
                // allowed to play in the background; otherwise playback is paused at once. The
                // first play is tracked in both cases.
                override fun onStart() {
                    if (!isPlayerHidden || isInPictureInPicture || playerDataSource.isPlayingInBackground) {
                        startHeartbeats()
                    }
                    else {
                        mVideoPlayer?.pause()
                    }
                    trackFirstPlayOrAdIfNeed()
                }

                override fun onPauseAfterStart() {
                    trackFirstPlayOrAdIfNeed()
                }

                override fun onCompletion() {
                    ifNeedTrackMainContentEnd()
                    completionCallbacksListener.onMainVideoPlaybackCompleted()
                    mMainVideoPlaybackCompleted = true
                }

                override fun onTimeLineChanged(startTimeUnixMsec: Long) {
                    completionCallbacksListener.onTimeLineChanged(startTimeUnixMsec, playerDataSource.sourceInfo.timeZoneDelta)
                }

                // Content end is tracked here only when the state is no longer STARTED.
                override fun onError(ex: Exception) {
                    streamFail(ex)
                    lastStreamException = ex
                    completionCallbacksListener.onMainVideoPlaybackError()
                    if (getState() != VideoPlayer.State.STARTED) {
                        ifNeedTrackMainContentEnd()
                    }
                    if (System.currentTimeMillis() - lastFailureTimestamp > COUNT_GAP) {
                        lastFailureTimestamp = System.currentTimeMillis()
                    }
                }
            },
            playerDataSource.drmInfo,
            needNewPlayerInstance,
            playerDataSource.loadControlsProperties
        )
    }

    /**
     * Used by the blackout presenter's play click: starts the main heartbeat and resumes the
     * player without building a new presenter.
     */
    private fun playMainVideo() {
        mHeartbeatTracker?.startHeartbeat()
        mVideoPlayer?.start()
    }

    /**
     * Hides the video surface and controls and notifies the listener; playback itself is not
     * stopped here.
     */
    protected fun disableStreamPlayer(needShowProgressBar: Boolean) {
        mainVideoContainer.videoSurfaceView?.visibility = View.INVISIBLE
        mVideoPanelPresenter?.hide()
        completionCallbacksListener.onStreamPlayerDisabled(needShowProgressBar)
    }

    /**
     * Always posts, so the callback runs later even when the caller is already on the main thread.
     */
    protected fun runInMainThread(callBack: () -> Unit) {
        mainThreadHandler.post { callBack.invoke() }
    }

    internal fun enableStreamPlayer() {
        mainVideoContainer.videoSurfaceView?.visibility = View.VISIBLE
        mVideoPanelPresenter?.show()
        completionCallbacksListener.onStreamPlayerEnabled()
    }

    override fun getTitle(): String {
        return playerDataSource.title
    }

    /**
     * Lowercases the VideoType enum name, so VideoType.UNKNOWN gives "unknown".
     */
    override fun getPlayingVideoFormat(): String {
        return playerDataSource.sourceInfo.videoType.name.lowercase()
    }

    override fun getBitrate(): Int {
        return mVideoPlayer?.bitrate ?: -1
    }

    /**
     * Taken from the selected quality's declared bitrate, not from measured throughput.
     */
    override fun getCurrentBandwidth(): Long {
        return mVideoPlayer?.quality?.bitrate?.toLong() ?: -1L
    }

    /**
     * Returns the complete URL, while start() parses the raw one.
     */
    override fun getSteamUrl(): String {
        return playerDataSource.sourceInfo.videoUrl.complete
    }

    override fun getTimeFromStartWatching(): Int {
        return timeUnpausedWatching
    }

    /**
     * Integer seconds since start(). Example: a start at 1000000 ms and a call at 1095500 ms give
     * 95, because integer division truncates the fraction.
     */
    override fun getSummaryWatchTime(): Int {
        return ((System.currentTimeMillis() - summaryWatchTime) / 1000).toInt()
    }

    override fun getVideoId(): Int {
        return playerDataSource.videoId
    }

    /**
     * Called by the restriction resolver: flags the stream as blackout, tracks the blackout start
     * and switches playback.
     */
    override fun startRestriction() {
        Loggi.d("Try to start restriction")
        putBlackoutFlagIntoTracker(StreamType.BLACKOUT)
        trackBlackoutStart()
        showRestriction()
    }

    /**
     * Leaves blackout. A new player instance is requested because the blackout either replaced the
     * source or released the player. The surface is re-enabled only in the default-blackout path,
     * since only that path hid it.
     */
    override fun startMainVideo() {
        putBlackoutFlagIntoTracker(StreamType.MAIN_VIDEO)
        Loggi.d("Try to stop restriction")
        completionCallbacksListener.onBlackoutFinish(isNeedDefaultBlackout)
        if (isNeedDefaultBlackout) enableStreamPlayer()
        showMainVideo(playerDataSource.isAutoPlaybackMainVideo, true)
    }

    override fun getPlayerState(): VideoPlayer.State {
        return mVideoPlayer?.currentState ?: VideoPlayer.State.NULL
    }

    /**
     * The RESTRICTION state is set first so the tracker enters blackout timing. An empty
     * replacement URL goes straight to the default blackout. Otherwise the replacement stream
     * plays in a loop under its own presenter, with no saved position and no load-control
     * properties.
     */
    private fun showRestriction() {
        Loggi.d(TAG, "show restriction")
        mVideoPlayer?.setState(VideoPlayer.State.RESTRICTION)
        val blackoutUrl = playerDataSource.restrictionsApiInfo.restrictionsReplacementUrl
        isNeedDefaultBlackout = blackoutUrl.isEmpty()
        if (!isNeedDefaultBlackout) {
            mVideoPlayer?.setPlayerRepeatable(Player.REPEAT_MODE_ALL)
            val source = SourceInfo(VideoType.UNKNOWN, StreamUrl(blackoutUrl), 0L, 0L, Int.MAX_VALUE)
            mVideoPanelPresenter = VideoPanelPresenter(
                mVideoPanel,
                mVideoPlayer
            )
            mVideoPanelPresenter!!.start(
                ValvoroSDK.getInstance(),
                source,
                PlaybackPosition.getEmptyPlaybackPosition(),
                true,
                object : VideoPanelPresenter.Callbacks {
                    override fun onMute(muted: Boolean) {
                        completionCallbacksListener.onMute(muted)
                    }

                    override fun onPlayClick() {
                        completionCallbacksListener.onPlayClick()
                        mHeartbeatTracker?.sendSingleHeartbeatTns()
                        trackMainContentPauseEnd()
                        playMainVideo()
                    }

                    override fun onPauseClick() {
                        completionCallbacksListener.onPauseClick()
                        mHeartbeatTracker?.sendSingleHeartbeatTns()
                        trackMainContentPauseStart()
                        ifNeedTrackMainContentEnd(needToStopHeartbeats = false)
                        lastPauseTimestamp = System.currentTimeMillis()
                    }

                    override fun onStopClick() {
                        ifNeedTrackMainContentEnd()
                        completionCallbacksListener.onStopClick()
                    }

                    override fun onNextClick() {
                        completionCallbacksListener.onNextClick()
                    }

                    override fun onPreviousClick() {
                        completionCallbacksListener.onPreviousClick()
                    }

                    // Starts both heartbeats and reports the blackout. If the player is hidden it
                    // pauses right away, but the heartbeats stay started.
                    override fun onStart() {
                        mHeartbeatTracker?.startHeartbeat()
                        mHeartbeatTracker?.startHeartbeatTns()
                        completionCallbacksListener.onBlackoutStart(isNeedDefaultBlackout)
                        if (isPlayerHidden) mVideoPlayer?.pause()
                    }

                    override fun onPauseAfterStart() {
                        completionCallbacksListener.onBlackoutStart(isNeedDefaultBlackout)
                    }

                    // A failing replacement stream falls back to the default blackout, and the
                    // flag tells callbacks which UI to show.
                    override fun onError(ex: Exception) {
                        isNeedDefaultBlackout = true
                        startDefaultBlackout()
                    }

                    override fun onInitBufferingStart() {}
                    override fun onInitBufferingEnd() {}
                    override fun onCompletion() {}
                    override fun onTimeLineChanged(startTimeUnixMsec: Long) {}
                    override fun updateBufferingInfo(percent: Int) {}
                    override fun updateMuteState(mute: Boolean) {}
                    override fun updateTime(currentMillis: Int, fullTime: Int) {}
                    override fun updateSkipTime(firstSkipButtonTime: Int, secondSkipButtonTime: Int) {}
                    override fun onSeek(seekTime: Int) {
                        completionCallbacksListener.onSeek(seekTime)
                    }

                    override fun onQualityClick() {
                        completionCallbacksListener.onQualityClick()
                    }

                    override fun onSubtitlesClick() {
                        completionCallbacksListener.onSubtitlesClick()
                    }

                    override fun showQualityControl(qualityList: List<Quality>) {
                        completionCallbacksListener.showQualityControl(qualityList)
                    }
                },
                playerDataSource.drmInfo,
                false,
                LoadControlsProperties.createNoPropertiesLoadControl()
            )
        } else startDefaultBlackout()
    }

    /**
     * Does nothing when playback continued in the background, because hidePlayer stopped nothing
     * in that case. RESTRICTION and PAUSED states restart the player and both heartbeats. Any
     * other state restarts only the TNS heartbeat. Restriction observing and tracker timing resume
     * in every foreground case.
     */
    override fun resumeFromBackground(isPlayingInBackground: Boolean) {
        if (!isPlayingInBackground) {
            val state = getState()
            when (state) {
                VideoPlayer.State.RESTRICTION -> {
                    startHeartbeats()
                    mVideoPlayer?.start()
                }
                VideoPlayer.State.PAUSED -> {
                    mVideoPlayer?.start()
                    startHeartbeats()
                    completionCallbacksListener.onPlayClick()
                }
                else -> {
                    startHeartbeatTns()
                }
            }
            trackMainContentPauseEnd()
            startRestrictionObserve()
            setTrackerOnResume()
        }
    }

    /**
     * Hides the player and releases it, which is why startMainVideo later asks for a new player
     * instance.
     */
    private fun startDefaultBlackout() {
        Loggi.w("Restriction replacement url is null, empty, or broken. Hide player and show default message")
        disableStreamPlayer(false)
        completionCallbacksListener.onBlackoutStart(isNeedDefaultBlackout)
        mVideoPlayer?.release()
    }

    abstract fun stopAdIfNeed()

    override fun getFullScreenState(): Boolean {
        return true
    }

    override fun getSeekState(): Boolean {
        return false
    }

    /**
     * In the foreground case, content end is tracked before pause(), because
     * ifNeedTrackMainContentEnd checks for STARTED and pausing may change the state. When playback
     * continues in the background, only a running ad is stopped.
     */
    override fun hidePlayer(isPlayingInBackground: Boolean) {
        if (!isPlayingInBackground) {
            stopHeartbeats()
            ifNeedTrackMainContentEnd()
            stopRestrictionObserve()
            setTrackerOnBackground()
            pause()
        }
        else {
            stopAdIfNeed()
        }
    }

    /**
     * In picture-in-picture the panel is hidden and disabled. On leaving it, the panel is
     * re-enabled and restored to match the state: PAUSED shows the pause UI, STARTED shows the
     * panel and any other state shows the empty state.
     */
    override fun setIsInPictureOnPicture(isInPictureOnPicture: Boolean) {
        isInPictureInPicture = isInPictureOnPicture
        if (isInPictureOnPicture) {
            mVideoPanel.hide()
            mVideoPanel.disable()
        } else {
            mVideoPanel.enable()
            when (getState()) {
                VideoPlayer.State.PAUSED -> mVideoPanel.showPauseState()
                VideoPlayer.State.STARTED -> mVideoPanel.show()
                else -> mVideoPanel.showEmptyState()
            }
        }
    }

    /**
     * Only stores the flag; it is read at the next presenter onStart.
     */
    override fun setHiddenState(isHidden: Boolean) {
        isPlayerHidden = isHidden
    }

    interface OnChromeCastStateChangedListener {
        fun onStateChanged(state: VideoPlayer.State)
    }

    /**
     * Ads are stopped only on a change from true to false. If the schedule reports false on two
     * rounds, the first stops the ad and the second does nothing.
     */
    protected var isLinearAdvertisementAllowed: Boolean = true
        set(value) {
            if (value != field && value == false) {
                stopAdIfNeed()
            }
            field = value
        }
    /**
     * TVIS starts or stops only when the value actually changes, so repeated schedule rounds with
     * the same value have no effect.
     */
    protected var isTvisAllowed: Boolean = true
        set(value) {
            if (value != field) {
                if (value == true) {
                    startTvisServiceIfNeed()
                }
                else {
                    stopTvisService()
                }
            }
            field = value
        }

    /**
     * Returns whether pre-rolls are ready; start() opens the pre-roll slot only when this is true.
     */
    protected abstract fun preparePreRolls(preRollUrls: List<AdObject>): Boolean
    protected abstract fun prepareMidRolls(midRollUrls: List<AdObject>)
    protected abstract fun preparePauseRolls(pauseRollUrls: List<AdObject>)
    abstract fun releaseAdManagers()
    abstract fun startTvisServiceIfNeed()
    abstract fun stopTvisService()
    abstract fun clearCurrentAd()
    abstract override fun tryShowMidRollSlot(freeTimeForAdSec: TimeSeconds)
    abstract override fun tryShowPauseRollSlot()
}
