/*
 * Hosts a live-stream player inside an Android fragment and drives it from configuration through
 * to playback. onCreate turns the arguments into a PlayerConfiguration. onViewCreated binds the
 * views and fetches a remote config on the IO dispatcher, which applyRemoteConfig then receives on
 * the main thread. initializePlayer creates a ModernValvoroTVPlayer and an OrbitInfoProvider;
 * streamDataReceiver sets up the EPG and requests stream info, and liveStreamInfoResolverListener
 * builds a LiveStreamInfoResolver that startPlayer turns into a PlayerDataSource. Failures
 * converge on processError, while retry and playback errors rebuild the player through
 * restartPlayer; poll loops on the fragment scope track fullscreen state, buffering timeouts and
 * Cast discovery.
 */
package ru.welsavia.channelone.tv1player.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.gson.Gson

import java.net.CookieHandler
import java.net.InetAddress
import java.net.UnknownHostException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Request

import retrofit2.Retrofit

import ru.welsavia.channelone.tv1player.R
import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.ad.AdClickListener
import ru.welsavia.channelone.tv1player.api.LiveStreamInfoProvider
import ru.welsavia.channelone.tv1player.api.OrbitInfoProvider
import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.StreamDataCallback
import ru.welsavia.channelone.tv1player.api.entries.CafSender
import ru.welsavia.channelone.tv1player.api.entries.JsonRpcResult
import ru.welsavia.channelone.tv1player.api.entries.RemoteConfig
import ru.welsavia.channelone.tv1player.api.entries.Tracking
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.api.model.Orbit
import ru.welsavia.channelone.tv1player.api.model.OrbitTrackingData
import ru.welsavia.channelone.tv1player.cast.ChromeCastDeviceViewModel
import ru.welsavia.channelone.tv1player.cast.ChromeCastIsAvailableListener
import ru.welsavia.channelone.tv1player.cast.ChromeCastService
import ru.welsavia.channelone.tv1player.cast.ChromeCastStreamListener
import ru.welsavia.channelone.tv1player.dialog.ErrorDialogBuilder
import ru.welsavia.channelone.tv1player.dialog.SelectCafDeviceDialogBuilder
import ru.welsavia.channelone.tv1player.dialog.SelectQualityDialogBuilder
import ru.welsavia.channelone.tv1player.dialog.WarningDialogBuilder
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.entities.Quality
import ru.welsavia.channelone.tv1player.epg.EpgApiListener
import ru.welsavia.channelone.tv1player.epg.EpgListener
import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.epg.InternalEpgListener
import ru.welsavia.channelone.tv1player.epg.model.ClientProgram
import ru.welsavia.channelone.tv1player.epg.model.EpgInitialData
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException
import ru.welsavia.channelone.tv1player.exceptions.StreamException
import ru.welsavia.channelone.tv1player.p2p.PeerToPeerEventsListener
import ru.welsavia.channelone.tv1player.p2p.PeerToPeerStatsCallback
import ru.welsavia.channelone.tv1player.p2p.StatType
import ru.welsavia.channelone.tv1player.player.model.ErrorId
import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.OrbitDependentlyDataSource
import ru.welsavia.channelone.tv1player.player.model.OrbitInfo
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource
import ru.welsavia.channelone.tv1player.player.model.WarningId
import ru.welsavia.channelone.tv1player.player.model.mapper.GeoInfoMapper
import ru.welsavia.channelone.tv1player.player.model.mapper.OrbitDependentlyDataSourceMapper
import ru.welsavia.channelone.tv1player.tracker.internal.TimeCountsResolver
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker
import ru.welsavia.channelone.tv1player.tracker.internal.model.ApiMustacheResolver
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingConfigMapper
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingMustacheResolver
import ru.welsavia.channelone.tv1player.util.DeviceChecker
import ru.welsavia.channelone.tv1player.util.IdHelper
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.PlaybackPosition
import ru.welsavia.channelone.tv1player.util.ScreenResolutionUtils
import ru.welsavia.channelone.tv1player.util.StringUtils
import ru.welsavia.channelone.tv1player.widget.LiveStreamControlsView
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay

/**
 * Acts as its own CoroutineScope. Every launch without an explicit dispatcher runs on the main
 * thread under job, so the buffering checker can read player state and touch views directly.
 */
class ValvoroTVPlayerFragment : BaseFragment(), CoroutineScope {
    /**
     * A SupervisorJob keeps one failed child, such as a Cast scan, from cancelling the fullscreen
     * or buffering loops that share this scope.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + job

    /**
     * Default warning handler, reached through onBufferingTimeoutDefault when no custom timeout
     * callback is set. Only WARNTO gets a dialog; every other warning id is ignored.
     */
    private val valvoroTVPlayerWarningHandlerDefault = object : ValvoroTVPlayerWarningHandler {
        override fun handleWarning(warningId: WarningId) {
            // Handlers may fire after the fragment is detached, when context and dialogs can no
            // longer be used, so they return early.
            if (!isAdded) {
                return
            }
            context?.let { context ->
                when (warningId) {
                    WarningId.WARNTO -> {
                        // Prefers the configured message and falls back to the bundled
                        // loading-timeout string when the configuration leaves it null.
                        val message = playerConfiguration.messageIfNoFirstPlayOrAdText
                            ?: context.getString(R.string.loading_timeout_message)
                        val dialogButtonMessage = context.getString(R.string.video_retry_button)
                        showDialogSafely(
                            WarningDialogBuilder(
                                context, message, dialogButtonMessage
                            ).setOnClickButton { retry() }
                                .build()
                        )
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Default error handler, replaceable through setValvoroTVPlayerErrorHandler. processError
     * always calls whichever handler is current, after the host listener.
     */
    private val valvoroTVPlayerErrorHandlerDefault = object : ValvoroTVPlayerErrorHandler {
        override fun handleError(errorId: ErrorId, individualErrorCode: String?) {
            if (!isAdded) {
                return
            }
            // Stops the buffering checker so a timeout warning cannot appear on top of the error
            // dialog.
            bufferingTimeoutCheckerJob?.cancel()
            context?.let {
                showDialogSafely(
                    ErrorDialogBuilder(it, errorId, individualErrorCode)
                        .setOnRetryClickButton { retry() }
                        .setOnExitClickButton { finishActivityIfExist() }
                        .build()
                )
            }
        }
    }

    /**
     * Default ad click handling, restored when setAdClickListener receives null: the URL is opened
     * in a browser on the main thread.
     */
    private val defaultAdClickListener = object : AdClickListener {
        override fun onAdClicked(url: String) {
            runInMainThread { openBrowser(url) }
        }
    }

    /**
     * Shared by the tracker and its mustache resolver. release() frees it and sets it to null,
     * after which initValvoroTracker creates a new one for its own use.
     */
    private var timeCountsResolver: TimeCountsResolver? = null
    /**
     * Passed to every LiveStreamInfoProvider; it collects the custom CDN domain in
     * collectStreamData and the remote config checksum in initializePlayerFromRemoteConfig.
     */
    private val apiMustacheResolver = ApiMustacheResolver()
    /**
     * True from restoreState until the next startPlayer; while it is set, the first start after a
     * restore does not autoplay.
     */
    private var mRestoring: Boolean = false
    private var resizeMode: Int = 0
    private lateinit var playerContainer: ViewGroup
    private lateinit var nonLinearAdContainer: ViewGroup
    /**
     * Factory for the VAST overlay, handed to each player that createPlayer builds. The deprecated
     * setter wraps one instance in a lambda, so every later player gets that same overlay.
     */
    private var vastViewOverlayProducer: (() -> VastViewOverlay)? = null
    private var screenResolution: ScreenResolutionUtils.ScreenResolution? = null
    /**
     * Built in onCreate from the fragment arguments. onCreateView and every later step read it, so
     * it must be set first.
     */
    internal lateinit var playerConfiguration: PlayerConfiguration

    internal var valvoroStatisticTracker: ValvoroStatisticTracker? = null

    internal var valvoroTVPlayer: ModernValvoroTVPlayer? = null

    internal lateinit var liveStreamVideoPanel: LiveStreamControlsView
    private lateinit var valvoroLogo: ImageView
    private lateinit var logoProgressBar: ProgressBar
    private lateinit var largeProgressBar: ProgressBar
    private lateinit var defaultBlackoutMessage: TextView
    private lateinit var retrofit: Retrofit
    private var playerDataSource: PlayerDataSource? = null
    /**
     * Mirrors onResume and onPause and is handed to the player in startPlayer, so a stream started
     * while the fragment is paused begins in the hidden state.
     */
    private var isHiddenState = false
    private var drmInfo: DrmInfo? = null
    private var valvoroTVPlayerErrorHandler: ValvoroTVPlayerErrorHandler = valvoroTVPlayerErrorHandlerDefault
    /**
     * Cleared by onTryToShowPreRoll and saved in instance state, so a restarted or recreated
     * player is told not to show the pre-roll again.
     */
    private var needToShowPreRoll = true
    /**
     * Cleared once the first play or ad is tracked, and passed to each new player in createPlayer.
     */
    private var isFirstStart = true
    /**
     * Poll loops on the main scope. Each setup method cancels the previous job before starting a
     * new one, so at most one of each runs at a time.
     */
    private var bufferingTimeoutCheckerJob: Job? = null
    private var fullscreenCheckerJob: Job? = null
    private var isPictureInPicture = false
    private var mainVideoWasStarted = false
    private var mainVideoPlaybackCompleted = false

    /**
     * Held only while Cast discovery uses Wi-Fi. It is released in onPause and before each new
     * discovery.
     */
    private var multicastLock: WifiManager.MulticastLock? = null

    private var simpleExoPlayerView: StyledPlayerView? = null
    private var liveStreamInfoResolver: LiveStreamInfoResolver? = null

    /**
     * Kept so cancelActiveCalls can abort an in-flight request. The result callbacks set these
     * back to null once their request finishes.
     */
    private var currentLiveStreamInfoProvider: LiveStreamInfoProvider? = null
    private var currentOrbitInfoProvider: OrbitInfoProvider? = null

    private var orbitDependentlyDataSource: OrbitDependentlyDataSource? = null
    private var geoInfo: GeoInfo? = null
    /**
     * Starts empty and is replaced in initValvoroTracker by a listener that forwards API errors to
     * the current tracker.
     */
    private var secondaryApiErrorListener: SecondaryApiErrorListener = SecondaryApiErrorListener.Empty
    /**
     * These stored listeners are passed to every player that createPlayer builds, so they survive
     * restarts; their setters also push them to the player that already exists.
     */
    private var fetchAvailableQualitiesListener: VideoPlayer.OnFetchAvailableQualitiesListener = VideoPlayer.OnFetchAvailableQualitiesListener.Empty
    private var onSubtitlesAvailableListener: VideoPlayer.OnSubtitlesAvailableListener = VideoPlayer.OnSubtitlesAvailableListener.Empty
    private var bufferingPlayerListener: BufferingPlayerListener = BufferingPlayerListener.Empty

    private var epgProvider: EpgProvider? = null

    internal var mValvoroTVPlayerListener: ValvoroTVPlayerListener = ValvoroTVPlayerListener.Empty
    internal var chromeCastIsAvailableListener: ChromeCastIsAvailableListener = ChromeCastIsAvailableListener.Empty
    internal var chromeCastStreamListener: ChromeCastStreamListener = ChromeCastStreamListener.Empty
    internal var epgListener: EpgListener = EpgListener.Empty
    private var adEventsListener: AdEventsListener = AdEventsListener.Empty
    private var playerStateListener: VideoPlayer.OnStateChangedListener = VideoPlayer.OnStateChangedListener.Empty
    private var peerToPeerEventsListener: PeerToPeerEventsListener = PeerToPeerEventsListener.Empty
    private var adClickListener: AdClickListener = defaultAdClickListener

    internal var chromeCastService: ChromeCastService? = null
    internal var cafSender: CafSender? = null
    internal var cafScannerJob: Job? = null
    /**
     * Either callback may be set to null to turn it off. The defaults show the WARNTO dialog on
     * timeout and dismiss it again on resume.
     */
    private var onBufferingTimeout: (() -> Unit)? = ::onBufferingTimeoutDefault
    private var onBufferingResume: (() -> Unit)? = ::onBufferingResumeDefault

    internal var dialogButtonListener: DialogButtonListener? = null

    /**
     * Receives player events. Ad-lifecycle events are posted to the main thread and handed to a
     * callback object built with this fragment. Flag-only events update state that later player
     * builds and instance saving read.
     */
    private val completionCallbacks = object : CompletionCallbacks {

        override fun onFirstPlayOrAdTracked() {
            isFirstStart = false
        }

        override fun onTryToShowPreRoll() {
            needToShowPreRoll = false
        }

        override fun onPauseRollPaused() {
            runInMainThread {
                PauseRollPausedCallback(this@ValvoroTVPlayerFragment)()
            }
        }

        override fun onPreRollPaused() {
            runInMainThread {
                PreRollPausedCallback(this@ValvoroTVPlayerFragment)()
            }
        }

        override fun onPreRollStarted(adId: String) {
            runInMainThread {
                PreRollStartedCallback(this@ValvoroTVPlayerFragment)()
            }
        }

        override fun onPreRollCompleted() {
            runInMainThread {
                PreRollCompletedCallback(this@ValvoroTVPlayerFragment)()
            }
        }

        override fun onPreRollError() {
            runInMainThread {
                PreRollErrorCallback(this@ValvoroTVPlayerFragment)()
            }
        }

        override fun onStartMainVideo() {
            mainVideoWasStarted = true
        }

        override fun onMainVideoPlaybackCompleted() {
            mainVideoPlaybackCompleted = true
        }

        // Handles a playback failure. While the resolver still has URLs, the player is rebuilt on
        // the same resolver. Once the queue is empty, a new error code is generated and shown, and
        // the player is dropped.
        override fun onMainVideoPlaybackError() {
            if (liveStreamInfoResolver?.isUrlsQueueEmpty() == true) {
                val errorCode = IdHelper.generateErrorCode()
                // Content error tracking and MainVideoPlaybackErrorCallback happen only when the
                // current player is a ValvoroTVPlayer; removePlayerAndShowError runs either way.
                if (valvoroTVPlayer != null && valvoroTVPlayer is ValvoroTVPlayer) {
                    val errorTitle = StringUtils.createErrorTitle(ErrorId.LS)
                    (valvoroTVPlayer as ValvoroTVPlayer).trackMainContentError(errorTitle, errorCode, ErrorId.LS)
                    runInMainThread {
                        MainVideoPlaybackErrorCallback(this@ValvoroTVPlayerFragment)()
                    }
                }
                removePlayerAndShowError(errorCode)
            } else {
                restartPlayer()
            }
        }

        override fun onPauseRollStarted(adId: String) {
            runInMainThread {
                PauseRollStartedCallback(this@ValvoroTVPlayerFragment)()
            }
        }

        override fun onPauseRollCompleted() {
            runInMainThread {
                PauseRollCompletedCallback(this@ValvoroTVPlayerFragment)()
            }
        }

        override fun onPauseRollError() {
            runInMainThread {
                PauseRollErrorCallback(this@ValvoroTVPlayerFragment)()
            }
        }

        override fun showQualityControl(qualities: List<Quality>) {
            runInMainThread {
                showQualitySelectDialog(qualities)
            }
        }

        override fun onTimeLineChanged(timestamp: Long, timeZoneCorrection: Long) {
            runInMainThread {
                TimeLineChangedCallback(this@ValvoroTVPlayerFragment, timestamp)()
            }
        }

        // Control clicks and mute changes are only relayed to the host's ValvoroTVPlayerListener,
        // always on the main thread.
        override fun onMute(mute: Boolean) {
            runInMainThread {
                mValvoroTVPlayerListener.onMute(mute)
            }
        }

        override fun onPlayClick() {
            runInMainThread {
                mValvoroTVPlayerListener.onPlayClick()
            }
        }

        override fun onPauseClick() {
            runInMainThread {
                mValvoroTVPlayerListener.onPauseClick()
            }
        }

        override fun onStopClick() {
            runInMainThread {
                mValvoroTVPlayerListener.onStopClick()
            }
        }

        override fun onNextClick() {
            runInMainThread {
                mValvoroTVPlayerListener.onNextClick()
            }
        }

        override fun onPreviousClick() {
            runInMainThread {
                mValvoroTVPlayerListener.onPreviousClick()
            }
        }

        override fun onSeek(position: Int) {
            runInMainThread {
                mValvoroTVPlayerListener.onSeek(position)
            }
        }

        override fun onQualityClick() {
            runInMainThread {
                mValvoroTVPlayerListener.onQualityClick()
            }
        }

        override fun onSubtitlesClick() {
            runInMainThread {
                SubtitlesClickCallback(this@ValvoroTVPlayerFragment)()
            }
        }

        override fun onMidRollStarted(adId: String) {
            runInMainThread {
                MidRollStartedCallback(this@ValvoroTVPlayerFragment)()
            }
        }

        override fun onMidRollPaused() {
            runInMainThread {
                MidRollPausedCallback(this@ValvoroTVPlayerFragment)()
            }
        }

        override fun onMidRollCompleted() {
            runInMainThread {
                MidRollCompletedCallback(this@ValvoroTVPlayerFragment)()
            }
        }

        override fun onMidRollError() {
            runInMainThread {
                MidRollErrorCallback(this@ValvoroTVPlayerFragment)()
            }
        }

        // The blackout UI appears only when the player asks for the default message. The logo and
        // spinners are hidden first so they do not overlap it.
        override fun onBlackoutStart(isNeedDefaultBlackoutMessage: Boolean) {
            if (isNeedDefaultBlackoutMessage) {
                hideWelcomeProgressBar()
                hideValvoroWelcomeMessage()
                showDefaultBlackoutMessage()
            }
        }

        override fun onBlackoutFinish(isNeedHideBlackoutMessage: Boolean) {
            if (isNeedHideBlackoutMessage) {
                hideDefaultBlackoutMessage()
            }
        }

        // Disabling the stream player shows the large spinner only when requested. Enabling it
        // hides both spinners unconditionally.
        override fun onStreamPlayerDisabled(showProgressBar: Boolean) {
            if (showProgressBar) {
                largeProgressBar.visibility = View.VISIBLE
            }
        }

        override fun onStreamPlayerEnabled() {
            logoProgressBar.visibility = View.GONE
            largeProgressBar.visibility = View.GONE
        }
    }

    /**
     * Result of LiveStreamInfoProvider.requestLiveStreamInfo, which is started in
     * collectStreamData.
     */
    private val liveStreamInfoResolverListener: LiveStreamInfoProvider.LiveStreamPlaylistListener =
        object : LiveStreamInfoProvider.LiveStreamPlaylistListener {
            override fun onComplete(liveStreamInfo: LiveStreamInfo?) {
                // Cleared before the isAdded check so that release() does not try to cancel a
                // request that has already finished.
                currentLiveStreamInfoProvider = null
                if (!isAdded) {
                    return
                }
                if (liveStreamInfo != null) {
                    geoInfo = GeoInfoMapper.mapToGeInfo(liveStreamInfo)
                    // The resolver holds the URL order, the per-URL try limit and the initial
                    // bitrate. Restarts that do not refetch stream info reuse this instance.
                    liveStreamInfoResolver = LiveStreamInfoResolver(
                        liveStreamInfo,
                        playerConfiguration.srcOrder,
                        playerConfiguration.oneUrlMaxTries,
                        playerConfiguration.initialBitrate
                    )
                    // Autoplay needs both a start that is not a restore and isPlayAfterInit. For
                    // example, after recreation mRestoring is true, so the stream starts with
                    // autoplay false.
                    startPlayer(!mRestoring && playerConfiguration.isPlayAfterInit)
                } else {
                    // A null result is reported as an LS error without an individual code.
                    processError(ErrorId.LS, null)
                }
            }

            override fun onSecondaryApiRequestHttpErrorCode(httpErrorCode: Int, apiUrl: String?, e: Throwable?) {
                secondaryApiErrorListener.onRequestHttpErrorCode(httpErrorCode, apiUrl, e)
            }

            override fun onSecondaryApiParseResponseError(apiUrl: String?, e: Throwable?) {
                secondaryApiErrorListener.onParseResponseError(apiUrl, e)
            }

            // An ad config failure is only reported to the tracker as a creative error; stream
            // setup is not interrupted.
            override fun onAdsConfigFetchError(url: String?) {
                valvoroStatisticTracker?.creativeError(
                    null,
                    IllegalArgumentException("Ad config fetch error: $url")
                )
            }

            override fun onError(errorType: ErrorId) {
                currentLiveStreamInfoProvider = null
                if (!isAdded) return
                // PTB is shown without tracking and without an individual code. Every other id is
                // tracked with a freshly generated code, and the same code is passed to the error
                // handler.
                when (errorType) {
                    ErrorId.PTB -> processError(errorType, null)
                    else -> {
                        val errorCode: String = IdHelper.generateErrorCode()
                        val errorTitle = StringUtils.createErrorTitle(errorType)
                        val cause = StreamException("Stream balancer config fetch error")
                        trackError(errorTitle, cause, errorCode, errorType)
                        processError(errorType, errorCode)
                    }
                }
            }
        }

    /**
     * Receives stream API data from OrbitInfoProvider and chains the next steps: EPG setup,
     * tracker update, then the live-stream-info request.
     */
    private val streamDataReceiver = object : StreamDataCallback {

        override fun collectStreamData(liveStreamApiDataSource: LiveStreamApiDataSource, orbitTrackingData: OrbitTrackingData) {
            // The EPG is set up first so the tracker can receive the new provider before it takes
            // the orbit data.
            initEpgProvider(liveStreamApiDataSource.epgUrl)
            val tracker = valvoroStatisticTracker
            val provider = epgProvider
            if (provider != null && tracker != null) {
                tracker.setEpgProvider(provider)
            }
            tracker?.replaceDataFromOrbit(orbitTrackingData)
            playerConfiguration.customCdnDomain?.let { apiMustacheResolver.setCustomCdnDomain(it) }
            // The orbit request is done, so its provider is dropped; only the new
            // LiveStreamInfoProvider remains cancellable.
            currentOrbitInfoProvider = null
            orbitDependentlyDataSource = OrbitDependentlyDataSourceMapper.map(liveStreamApiDataSource)
            currentLiveStreamInfoProvider = LiveStreamInfoProvider(retrofit, liveStreamApiDataSource, apiMustacheResolver).also {
                it.requestLiveStreamInfo(liveStreamInfoResolverListener)
            }
        }

        override fun sendSelectedOrbit(orbitInfo: OrbitInfo) {
            Loggi.d("SELECTED_TIMEZONE", "selected orbit is: $orbitInfo")
            // The EPG id is passed to the tracker only when the orbit has a known one, but the
            // host listener is notified for every orbit.
            if (orbitInfo.epgId != Orbit.UNKNOWN_EPG_ID) {
                valvoroStatisticTracker?.setEpgId(orbitInfo.epgId.toString())
            }
            mValvoroTVPlayerListener.onOrbitChanged(orbitInfo)
        }

    }

    /**
     * A null overlay is ignored, so any producer set earlier stays in place.
     */
    @Deprecated("Use `setVastViewOverlayProducer(vastViewOverlayProducer: (() -> VastViewOverlay))`")
    fun setVastViewOverlayProducer(vastViewOverlay: VastViewOverlay?) {

        if (vastViewOverlay != null)
            vastViewOverlayProducer = { vastViewOverlay }
    }

    fun setVastViewOverlayProducer(vastViewOverlayProducer: () -> VastViewOverlay) {
        this.vastViewOverlayProducer = vastViewOverlayProducer
    }

    fun setDialogButtonListener(dialogButtonListener: DialogButtonListener?) {
        this.dialogButtonListener = dialogButtonListener
    }

    /**
     * Stored for future players and pushed to the current one. Null falls back to the Empty
     * listener.
     */
    fun setBufferingPlayerListener(bufferingPlayerListener: BufferingPlayerListener?) {
        this.bufferingPlayerListener = bufferingPlayerListener ?: BufferingPlayerListener.Empty
        valvoroTVPlayer?.setBufferingPlayerListener(this.bufferingPlayerListener)
    }

    fun setOnFetchAvailableQualityListener(fetchAvailableQualitiesListener: VideoPlayer.OnFetchAvailableQualitiesListener?) {
        this.fetchAvailableQualitiesListener =
            fetchAvailableQualitiesListener ?: VideoPlayer.OnFetchAvailableQualitiesListener.Empty
        valvoroTVPlayer?.setOnFetchAvailableQualitiesListener(fetchAvailableQualitiesListener)
    }

    fun setOnSubtitlesAvailableListener(onSubtitlesAvailableListener: VideoPlayer.OnSubtitlesAvailableListener) {
        this.onSubtitlesAvailableListener = onSubtitlesAvailableListener
        valvoroTVPlayer?.setOnSubtitlesAvailableListener(onSubtitlesAvailableListener)
    }

    fun setPlayerStateListener(playerStateListener: VideoPlayer.OnStateChangedListener) {
        this.playerStateListener = playerStateListener
        valvoroTVPlayer?.setOnStateChangedListener(playerStateListener)
    }

    /**
     * The Cast listeners are only stored here. They are read when each event fires, so a change
     * takes effect from the next event.
     */
    fun setChromeCastIsAvailableListener(chromeCastIsAvailableListener: ChromeCastIsAvailableListener?) {
        this.chromeCastIsAvailableListener =
            chromeCastIsAvailableListener ?: ChromeCastIsAvailableListener.Empty
    }

    fun setChromeCastStreamListener(chromeCastStreamListener: ChromeCastStreamListener?) {
        this.chromeCastStreamListener = chromeCastStreamListener ?: ChromeCastStreamListener.Empty
    }

    fun setValvoroTVPlayerErrorHandler(valvoroTVPlayerErrorHandler: ValvoroTVPlayerErrorHandler?) {
        this.valvoroTVPlayerErrorHandler =
            valvoroTVPlayerErrorHandler ?: valvoroTVPlayerErrorHandlerDefault
    }

    fun setEpgListener(epgListener: EpgListener?) {
        this.epgListener = epgListener ?: EpgListener.Empty
    }

    /**
     * Falls back to an empty program in client form when no EPG is loaded, so callers always get a
     * value.
     */
    fun getCurrentClientProgram(): ClientProgram {

        return epgProvider?.currentClientProgram ?: Program.emptyProgram().toClientProgram()
    }

    fun setPeerToPeerEventsListener(peerToPeerEventsListener: PeerToPeerEventsListener?) {
        return
    }

    /**
     * Does nothing without a running ChromeCastService. The dialog lists a snapshot of the
     * devices. On selection, the service's current list is searched again by name, address and
     * title, and the stream starts on each match.
     */
    fun showAvailableChromeCastDevicesDialog() {
        val chromeCastService = chromeCastService ?: return
        val devices = arrayListOf<ChromeCastDeviceViewModel>()
        chromeCastService.devices?.forEach { chromeCast ->
            devices += ChromeCastDeviceViewModel(
                name = chromeCast.name,
                title = chromeCast.title,
                address = chromeCast.address
            )
        }
        context?.let {
            showDialogSafely(
                SelectCafDeviceDialogBuilder(it)
                    .setDevices(devices)
                    .setOnItemSelect { chromeCastDeviceViewModel ->
                        if (this.chromeCastService == null) return@setOnItemSelect
                        this.chromeCastService?.let { chromeCastService ->
                            for (chromeCast in chromeCastService.devices ?: listOf()) {
                                if (chromeCast.name == chromeCastDeviceViewModel.name &&
                                    chromeCast.address == chromeCastDeviceViewModel.address &&
                                    chromeCast.title == chromeCastDeviceViewModel.title
                                ) {
                                    // The two callbacks toggle the cast layout in playerContainer:
                                    // hideViewsForChromecast makes it visible and
                                    // showViewsAfterChromecast hides it.
                                    this.chromeCastService?.startStream(
                                        chromeCast,
                                        { hideViewsForChromecast() },
                                        { showViewsAfterChromecast() }
                                    )
                                }
                            }
                        }
                    }.build()
            )
        }
    }

    fun setAdEventsListener(adEventsListener: AdEventsListener) {
        this.adEventsListener = adEventsListener
        valvoroTVPlayer?.setAdEventsListener(adEventsListener)
    }

    /**
     * Null restores the browser-opening default. The player reads this field through a lambda at
     * click time, so a change also applies to the player that already exists.
     */
    fun setAdClickListener(adClickListener: AdClickListener?) {
        if (adClickListener == null) {
            this.adClickListener = defaultAdClickListener
            return
        }
        this.adClickListener = adClickListener
    }

    /**
     * Tears down in order: EPG polling, pending API calls, tracker, player, time counters, Cast
     * service, then the three poll jobs. It is called from onDestroyView; the scope's own job is
     * not cancelled, so a later onViewCreated can launch again.
     */
    fun release() {
        releaseEpgProvider()
        cancelActiveCalls()
        clearTracker()
        releasePlayer()
        releaseTimeCountersResolver()
        chromeCastService?.stop()
        cafScannerJob?.cancel()
        bufferingTimeoutCheckerJob?.cancel()
        fullscreenCheckerJob?.cancel()
    }

    @Suppress("deprecation")
    @Deprecated("No longer used")
    fun setCloseActivityOnRelease(close: Boolean) {
        return
    }

    fun getPeerToPeerStatistic(
        statType: StatType,
        peerToPeerStatsCallback: PeerToPeerStatsCallback?
    ) {
    }

    /**
     * Each Wi-Fi state broadcast restarts Cast discovery and cancels any scan still running. The
     * receiver is registered only between onResume and onPause.
     */
    private val wifiStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            cafScannerJob?.cancel()
            cafScannerJob = launch(Dispatchers.Main) { startCastDiscovery(cafSender) }
        }
    }

    /**
     * WifiInfo.ipAddress keeps the first octet in its lowest byte, so the bytes are taken from low
     * to high: bits 0 to 7 become the first octet and bits 24 to 31 the last. If getByAddress
     * throws, the preset fallback is returned.
     */
    private fun getDeviceIpAddress(wifi: WifiManager): InetAddress? {
        var address: InetAddress? = InetAddress.getByName("10.0.0.2")
        try {
            val ip = wifi.connectionInfo.ipAddress
            address = InetAddress.getByAddress(
                byteArrayOf(
                    (ip and 0xff).toByte(),
                    (ip shr 8 and 0xff).toByte(),
                    (ip shr 16 and 0xff).toByte(),
                    (ip shr 24 and 0xff).toByte()
                )
            )
        } catch (ex: UnknownHostException) {
            ex.printStackTrace()
        }
        return address
    }

    /**
     * Order matters here. The cookie handler and configuration are set before anything makes a
     * request, and the Retrofit client takes its timeouts from that configuration.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupCookieHandler()
        playerConfiguration = setupConfiguration()
        timeCountsResolver = TimeCountsResolver()

        // ValvoroSDK.getInstance() must be a Context, or this cast throws.
        retrofit = RetrofitOkHttpClient
            .getClient(
                ValvoroSDK.getInstance() as Context,
                playerConfiguration.connectTimeout.toLong(),
                playerConfiguration.readTimeout.toLong()
            )

        // Only a recreated fragment restores state, and restoring also sets mRestoring.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
        }
    }

    /**
     * Inflates the base layout, then empties controls_layout and fills it with the controls layout
     * named in the configuration.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?  {
        val rootView = inflater.inflate(R.layout.fragment_valvoro_player, container, false)
        val layoutId = getCorrectPlayerResId()
        rootView.findViewById<FrameLayout>(R.id.controls_layout).apply {
            this.removeAllViews()
            inflater.inflate(layoutId, this, true)
        }
        return rootView
    }

    @LayoutRes
    private fun getCorrectPlayerResId(): Int {
        return playerConfiguration.resLiveStreamControls
    }

    /**
     * Screen size is read before the fullscreen checker starts. The containers and views are bound
     * before the remote config is requested because createPlayer reads these lateinit fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        screenResolution = ScreenResolutionUtils.detectScreenResolution(activity)
        setupFullscreenChecker()
        initAdContainer(view)
        initVitinaLogo(view)
        initDefaultBlackoutMessageView(view)
        initPlayerUi(view)
        initializePlayerFromRemoteConfig()
    }

    /**
     * Pairs with the unregistration in onPause. WIFI_STATE_CHANGED is a sticky broadcast, so
     * registering usually delivers the current state and starts a discovery right away.
     */
    override fun onResume() {
        super.onResume()
        isHiddenState = false
        valvoroTVPlayer?.setHiddenState(isHiddenState)
        val intentFilter = IntentFilter().apply {
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        }
        context?.registerReceiver(wifiStateReceiver, intentFilter)
    }

    /**
     * Entering or leaving picture-in-picture updates the tracker and the player, stops any running
     * ad and releases the ad managers.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        isPictureInPicture = isInPictureInPictureMode
        valvoroStatisticTracker?.setOnPipMode(isPictureInPicture)
        valvoroTVPlayer?.apply {
            setIsInPictureOnPicture(isPictureInPicture)
            stopAdIfNeed()
            releaseAdManagers()
        }
    }

    /**
     * Returns false when there is no player.
     */
    internal fun isStateCorrectForChromeCast(): Boolean {
        return valvoroTVPlayer?.state?.let { state ->
            isStateCorrectForChromeCast(state)
        } ?: false
    }

    /**
     * Casting is allowed only in STARTED, PREPARED or PAUSED. For example, PREPARING or ADVERT
     * reports Cast as unavailable.
     */
    private fun isStateCorrectForChromeCast(state: VideoPlayer.State): Boolean {
        return state == VideoPlayer.State.STARTED ||
                state == VideoPlayer.State.PREPARED ||
                state == VideoPlayer.State.PAUSED
    }

    /**
     * Returning to the foreground hands the configured isPlayingInBackground flag to the player,
     * which decides how to resume.
     */
    override fun onStart() {
        super.onStart()
        valvoroTVPlayer?.resumeFromBackground(playerConfiguration.isPlayingInBackground)
    }

    /**
     * Releases a held multicast lock and stops listening for Wi-Fi changes while the fragment is
     * not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        isHiddenState = true
        valvoroTVPlayer?.setHiddenState(isHiddenState)
        multicastLock?.takeIf { it.isHeld }?.apply {
            release()
            multicastLock = null
        }
        context?.unregisterReceiver(wifiStateReceiver)
    }

    /**
     * Going to the background hands isPlayingInBackground to the player, which decides whether to
     * hide and stop playback.
     */
    override fun onStop() {
        super.onStop()
        Loggi.d(TAG, "onStop")
        valvoroTVPlayer?.hidePlayer(playerConfiguration.isPlayingInBackground)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Loggi.d(TAG, "onDestroyView")
        release()
    }

    /**
     * State is saved only while a player exists: the pre-roll flag and a PlaybackPosition holding
     * the current window index and position.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (valvoroTVPlayer != null) {
            outState.putBoolean(STATE_PRE_ROLL_COMPLETED, needToShowPreRoll)
            outState.putSerializable(
                STATE_PLAYBACK_POSITION,
                PlaybackPosition(
                    valvoroTVPlayer!!.currentWindowIndex,
                    valvoroTVPlayer!!.currentPlaybackPosition
                )
            )
        }
    }

    /**
     * With the logo on, the small spinner is used; otherwise the large spinner is used. In both
     * cases the spinner shows only if isProgressBarVisible is set.
     */
    private fun initVitinaLogo(view: View) {
        valvoroLogo = view.findViewById(R.id.logo_valvoro)
        logoProgressBar = view.findViewById(R.id.progress_bar)
        largeProgressBar = view.findViewById(R.id.large_progress_bar)
        if (playerConfiguration.isLogoVisible) {
            showValvoroLogo()
        } else {
            hideValvoroLogo()
        }
    }

    /**
     * INVISIBLE keeps the message's layout space reserved while it is hidden.
     */
    private fun initDefaultBlackoutMessageView(view: View) {
        defaultBlackoutMessage = view.findViewById(R.id.blackout_default_message)
        defaultBlackoutMessage.visibility = View.INVISIBLE
    }

    /**
     * Sets TV mode on both the controls and the global DeviceChecker. The player view's built-in
     * controller is turned off, the view takes focus, and it uses the configured background for
     * itself and its shutter.
     */
    private fun initPlayerUi(view: View) {
        liveStreamVideoPanel = view.findViewById(R.id.live_stream_controls)
        liveStreamVideoPanel.isTvPlayer(playerConfiguration.isTvPlayer)
        DeviceChecker.setTvModeEnabled(playerConfiguration.isTvPlayer)
        liveStreamVideoPanel.setProgressBarVisibility(playerConfiguration.isProgressBarVisible)
        liveStreamVideoPanel.setProgramTitleIsVisible(playerConfiguration.isProgramTitleVisible)

        simpleExoPlayerView = view.findViewById<StyledPlayerView>(R.id.player_view)
        simpleExoPlayerView?.apply {
            this.resizeMode = this.resizeMode
            this.useController = false
            this.requestFocus()
            this.setBackgroundColor(playerConfiguration.backgroundColor)
            this.setShutterBackgroundColor(playerConfiguration.backgroundColor)
        }
    }

    /**
     * Installs the shared cookie manager as the process-wide default. The identity check skips the
     * call when it is already installed.
     */
    private fun setupCookieHandler() {
        if (CookieHandler.getDefault() !== DefaultValues.DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DefaultValues.DEFAULT_COOKIE_MANAGER)
        }
    }

    /**
     * Starts from the default configuration and overlays device type, controls and optional
     * behaviour from the arguments.
     */
    private fun setupConfiguration(): PlayerConfiguration {
        val bundle = arguments
        val configuration = PlayerConfiguration.createConfiguration()
        ConfigurationMapper.initDeviceType(bundle, configuration)
        ConfigurationMapper.initPlayerControls(bundle, configuration)
        ConfigurationMapper.initOptionalPlayerBehaviour(bundle, configuration)
        return configuration
    }

    /**
     * Runs on IO. The config JSON is fetched synchronously and its SHA-256 checksum is stored
     * before parsing; a parsed config is then applied on the main thread. An empty body or a
     * missing result or config gives API0DE, and any exception, such as a bad URL or a network
     * failure, gives API0NW.
     */
    private fun initializePlayerFromRemoteConfig() {
        launch(Dispatchers.IO) {
            val remoteConfigUrl = arguments?.getString("arg_remote_config_url", "") ?: ""
            try {
                val okRequest = Request.Builder().url(remoteConfigUrl).build()
                RetrofitSimpleClient.getOkHttpClient().newCall(okRequest).execute()
                    .body()?.string()?.let { json ->
                        apiMustacheResolver.setConfigCheckSum(StringUtils.sha256(json))
                        val parsedJson = Gson().fromJson(json, JsonRpcResult::class.java)
                        parsedJson.result?.config?.let { remoteConfig ->
                            withContext(Dispatchers.Main) {
                                applyRemoteConfig(this@ValvoroTVPlayerFragment, remoteConfig, remoteConfigUrl)
                            }
                        } ?: run {
                            // processError posts to the main thread itself, so it can be called
                            // from this IO coroutine.
                            processError(ErrorId.API0DE, null)
                        }
                    } ?: run {
                    processError(ErrorId.API0DE, null)
                }
            } catch (e: Exception) {
                Loggi.e("GET_REMOTE_CONFIG_ERROR ", e)
                processError(ErrorId.API0NW, null)
            }
        }
    }

    /**
     * Setting mRestoring turns off autoplay until the next startPlayer, and the saved pre-roll
     * flag replaces the default of true.
     */
    private fun restoreState(savedInstanceState: Bundle) {
        mRestoring = true
        needToShowPreRoll = savedInstanceState.getBoolean(STATE_PRE_ROLL_COMPLETED)
        mainVideoPlaybackCompleted = savedInstanceState.getBoolean(STATE_MAIN_VIDEO_PLAYBACK_COMPLETED)
        Loggi.d(TAG, "onCreate :: mRestoring=$mRestoring")
    }
    /**
     * A null listener is ignored and the current one is kept.
     */
    fun setValvoroTVPlayerListener(listener: ValvoroTVPlayerListener?) {
        if (listener == null) return
        mValvoroTVPlayerListener = listener
    }

    fun setPlayerViewFillType(resizeMode: Int) {
        this.resizeMode = resizeMode
        simpleExoPlayerView?.resizeMode = resizeMode
    }

    /**
     * Metadata timestamps from the player are passed to TimelineChangedCallback on the main
     * thread.
     */
    private fun setMetaListeners() {
        valvoroTVPlayer?.setOnMetadataChangeListener(object :
            VideoPlayer.OnMetadataChangeListener {
            override fun onMetadataChanged(timestamp: Long) {
                runInMainThread {
                    TimelineChangedCallback(this@ValvoroTVPlayerFragment, timestamp)()
                }
            }
        })
    }

    /**
     * Relays the player's skip events to the host listener on the main thread. restartPlayer calls
     * this again for each new player.
     */
    private fun setSkipListeners() {
        valvoroTVPlayer?.setOnSkipNextListener(object :
            VideoPlayer.OnSkipNextListener {
            override fun onNext() {
                runInMainThread {
                    mValvoroTVPlayerListener.onSkipNext()
                }
            }
        })
        valvoroTVPlayer?.setOnSkipPreviousListener(object :
            VideoPlayer.OnSkipPreviousListener {
            override fun onPrevious() {
                runInMainThread {
                    mValvoroTVPlayerListener.onSkipPrevious()
                }
            }
        })
    }

    /**
     * Either callback may be null to turn it off. The buffering checker reads these fields at the
     * moment it fires.
     */
    fun setOnBufferTimeout(onBufferingTimeout: (() -> Unit)?, onBufferingResume: (() -> Unit)?) {
        this.onBufferingTimeout = onBufferingTimeout
        this.onBufferingResume = onBufferingResume
    }

    private fun onBufferingTimeoutDefault() {
        valvoroTVPlayerWarningHandlerDefault.handleWarning(WarningId.WARNTO)
    }

    private fun onBufferingResumeDefault() {
        dismissDialogIfExist()
    }

    /**
     * Every FULLSCREEN_CHECK_TIMEOUT ms, compares the root view's visible rectangle with the
     * screen area and tells the tracker whether it covers at least FULLSCREEN_RATIO of the screen.
     */
    private fun setupFullscreenChecker() {
        fullscreenCheckerJob?.cancel()
        fullscreenCheckerJob = launch(Dispatchers.Main) {
            while (isActive) {
                val visibleFrame = Rect().apply {
                    // A hidden or missing view leaves an empty rectangle, which counts as zero
                    // visible area.
                    if (view?.getGlobalVisibleRect(this) == false) setEmpty()
                }

                // With a negative top edge, only the part below the screen origin counts. For
                // example, top -100 and bottom 900 gives 900, not 1000.
                val height = if (visibleFrame.top >= 0) {
                    visibleFrame.bottom - visibleFrame.top
                } else {
                    visibleFrame.bottom
                }

                val width = if (visibleFrame.left >= 0) {
                    visibleFrame.right - visibleFrame.left
                } else {
                    visibleFrame.right
                }

                val visiblePixelSquare = width * height
                val screenPixelSquare = (screenResolution?.widthPixels ?: 0) *
                        (screenResolution?.heightPixels ?: 0)

                // Example: 1080x1700 visible on a 1080x1920 screen gives about 0.885, which is
                // below 0.9, so the view is not fullscreen. With an unknown resolution the divisor
                // is 0, so any visible area gives Infinity (fullscreen) and zero area gives NaN
                // (not fullscreen).
                val visibilityRatio = visiblePixelSquare.toFloat() / screenPixelSquare
                valvoroStatisticTracker?.setIsFullscreen(visibilityRatio >= FULLSCREEN_RATIO)
                delay(FULLSCREEN_CHECK_TIMEOUT)
            }
        }
    }

    /**
     * Polls player state once a second on the main scope. If the state stays PREPARING or NULL
     * past timeout ms, onBufferingTimeout fires once. STARTED or ADVERT ends the loop, calling
     * onBufferingResume first if the timeout had already fired. For example, timeout 10000 fires
     * at the first poll after 10 s.
     */
    internal fun setupBufferingTimeoutChecker(timeout: Int) {
        bufferingTimeoutCheckerJob?.cancel()
        bufferingTimeoutCheckerJob = launch {
            var isRetryShown = false
            val checkerStartedTime = System.currentTimeMillis()
            while (isActive) {
                val state: VideoPlayer.State? = valvoroTVPlayer?.state
                when (state) {
                    VideoPlayer.State.PREPARING, VideoPlayer.State.NULL -> {
                        if (!isRetryShown && System.currentTimeMillis() > checkerStartedTime + timeout) {
                            onBufferingTimeout?.invoke()
                            isRetryShown = true
                        }
                        delay(1000)
                    }
                    VideoPlayer.State.STARTED, VideoPlayer.State.ADVERT -> {
                        if (isRetryShown) {
                            onBufferingResume?.invoke()
                        }
                        return@launch
                    }
                    else -> {
                        // Wait for the next state without blocking the main thread
                        delay(1000)
                    }
                }
            }
        }
    }

    /**
     * Starts the data chain. Any open dialog is dismissed, the player is created and bound to the
     * view, and an OrbitInfoProvider then fetches orbit data into streamDataReceiver.
     */
    internal fun initializePlayer() {
        dismissDialogIfExist()
        valvoroTVPlayer = createPlayer()
        if (simpleExoPlayerView == null) {
            return
        }
        valvoroTVPlayer?.apply {
            setDisplay(simpleExoPlayerView!!)
        }
        currentOrbitInfoProvider = OrbitInfoProvider(
            retrofit,
            playerConfiguration,
            streamDataReceiver,
            secondaryApiErrorListener
        )
        currentOrbitInfoProvider?.setUpCurrentOrbit()
        setSkipListeners()
        setMetaListeners()
    }

    /**
     * Builds a player from the current configuration and stored listeners, so listeners set
     * earlier carry over to every rebuild. Throws if the player view has not been bound yet.
     */
    private fun createPlayer(): ModernValvoroTVPlayer {
        val userAgent = playerConfiguration.userAgent
        val isTvPlayer = playerConfiguration.isTvPlayer
        val isMidrollSkipEnable = !playerConfiguration.isMidrollSkipDisabled

        val simpleExoPlayerView = this.simpleExoPlayerView
            ?: throw RuntimeException("Player view is null")

        val midrollSlotDurationBehaviour = playerConfiguration.midrollSlotDurationBehaviour

        // isPictureInPicture and isFirstStart are captured when the player is built, while the ad
        // click lambda reads adClickListener on each click.
        val valvoroTVPlayer = ModernValvoroTVPlayer(liveStreamVideoPanel, userAgent, playerContainer,
            nonLinearAdContainer, isTvPlayer, isMidrollSkipEnable, simpleExoPlayerView, completionCallbacks,
            bufferingPlayerListener, adEventsListener, { adId -> adClickListener.onAdClicked(adId) },
            isPictureInPicture, isFirstStart, midrollSlotDurationBehaviour)

        vastViewOverlayProducer?.let {
            valvoroTVPlayer.setVastViewOverlayProducer(it)
        }

        valvoroTVPlayer.apply {
            this.setOnFetchAvailableQualitiesListener(fetchAvailableQualitiesListener)
            this.setOnSubtitlesAvailableListener(this@ValvoroTVPlayerFragment.onSubtitlesAvailableListener)
            this.setOnStateChangedListener(playerStateListener)
            this.setOnChromeCastStateAvailableListener(object :
                ValvoroTVPlayer.OnChromeCastStateChangedListener {
                // Cast availability is recomputed on every player state change. It is false
                // without a service; otherwise it needs a state that allows casting and a device
                // list the service reports as available.
                override fun onStateChanged(state: VideoPlayer.State) {
                    if (chromeCastService == null) {
                        chromeCastIsAvailableListener.onChromeCastIsAvailableListener(false)
                    } else {
                        val pretendCorrect =
                            isStateCorrectForChromeCast(state)
                        val pretendDevices = chromeCastService?.isAvailableDevices
                        chromeCastIsAvailableListener.onChromeCastIsAvailableListener(
                            pretendCorrect && pretendDevices == true
                        )
                    }
                }
            })
        }
        return valvoroTVPlayer
    }

    /**
     * Replaces any previous tracker. The secondary API listener installed here reads
     * valvoroStatisticTracker on each call, so it follows later replacements.
     */
    internal fun initValvoroTracker(trackingConfig: Tracking?) {
        clearTracker()
        initSecondaryApiErrorListener()
        val trackingInfo = TrackingConfigMapper.mapConfigToInfo(trackingConfig)
        // Reuses the shared counters when they exist. Otherwise it creates new ones, which are not
        // stored back into timeCountsResolver.
        val countsResolver = timeCountsResolver ?: TimeCountsResolver()
        val mustacheResolver = TrackingMustacheResolver(countsResolver)
        valvoroStatisticTracker = ValvoroStatisticTracker(
            trackingInfo,
            mustacheResolver,
            countsResolver,
            playerConfiguration.userAgent
        )
    }

    private fun initSecondaryApiErrorListener() {
        secondaryApiErrorListener = object : SecondaryApiErrorListener {
            override fun onParseResponseError(apiUrl: String?, e: Throwable?) {
                valvoroStatisticTracker?.onApiParseResponseError(apiUrl, e)
            }

            override fun onRequestHttpErrorCode(httpErrorCode: Int, apiUrl: String?, e: Throwable?) {
                valvoroStatisticTracker?.onApiRequestHttpErrorCode(httpErrorCode, apiUrl, e)
            }
        }
    }

    /**
     * A null EPG URL leaves any existing provider untouched. Otherwise the old provider is
     * released before the new one is built, so only one provider polls at a time.
     */
    private fun initEpgProvider(epgUrl: String?) {
        if (epgUrl == null) {
            return
        }

        if (epgProvider != null) {
            epgProvider?.releaseEpgProvider()
        }

        val epgApiListener = object : EpgApiListener {
            override fun onEpgApiRequestHttpErrorCode(
                httpErrorCode: Int,
                apiUrl: String?,
                e: Throwable?
            ) {
                secondaryApiErrorListener.onRequestHttpErrorCode(httpErrorCode, apiUrl, e)
            }

            override fun onEpgApiParseResponseError(apiUrl: String?, e: Throwable?) {
                secondaryApiErrorListener.onParseResponseError(apiUrl, e)
            }
        }

        // New programs are reported on the main thread through ProgramStartedCallback.
        val internalEpgListener = object : InternalEpgListener {
            override fun newProgramStarted(program: Program) {
                runInMainThread {
                    ProgramStartedCallback(this@ValvoroTVPlayerFragment, program)()
                }
            }
        }

        // Both values are in milliseconds and are handed to EpgProvider unchanged.
        val epgRequestRepeat = playerConfiguration.getEpgApiRequestRepeatMs()
        val epgRefreshRepeat = playerConfiguration.getEpgRefreshRepeatMs()
        epgProvider = EpgProvider(
            EpgInitialData(epgUrl, epgRequestRepeat, epgRefreshRepeat),
            internalEpgListener,
            epgApiListener
        )
    }

    /**
     * Uses the resolver prepared by the stream-info step. It refreshes DRM data, clears
     * mRestoring, and maps the resolver's current stream data, together with geo, orbit and
     * pre-roll state, into the PlayerDataSource the player starts with. If the URL queue is
     * exhausted, it reports LS and starts nothing.
     */
    private fun startPlayer(autoPlayback: Boolean) {
        initDrmInfo()
        // Cleared here so that only the first start after a restore skips autoplay.
        mRestoring = false
        valvoroTVPlayer?.onVideoResolutionChangedListener(object :
            VideoPlayer.OnVideoResolutionChangedListener {
            override fun onVideoResolutionChanged(width: Int, height: Int) {
                mValvoroTVPlayerListener.onVideoResolutionChanged(width, height)
            }
        })
        val actualStreamData = try {
            liveStreamInfoResolver?.getActualStreamData()
                ?: throw IllegalArgumentException("No stream data")
        } catch (e: EmptyUrlsQueueException) {
            processError(ErrorId.LS, null)
            return
        }

        val dataSource = PlayerDataSourceMapper.mapDataToLivePlayerDataSource(
            liveStreamInfoResolver, actualStreamData, drmInfo,
            playerConfiguration, autoPlayback, geoInfo,
            orbitDependentlyDataSource, secondaryApiErrorListener,
            needToShowPreRoll
        )
        playerDataSource = dataSource
        // The hidden state, tracker and EPG provider are handed over, so playback starts knowing
        // whether it is visible and reports to the current tracker.
        valvoroTVPlayer?.start(
            dataSource,
            isHiddenState,
            valvoroStatisticTracker,
            epgProvider
        )

        // The host receives the started player instance on the main thread.
        runInMainThread {
            mValvoroTVPlayerListener.onInitValvoroTVPlayer(valvoroTVPlayer)
        }

        // Valvoro Content Started
        hideValvoroWelcomeMessage()
    }

    /**
     * Stops the current player, shows the spinner, releases the tracker and builds a new player.
     * If retry asked for fresh stream info, the orbit request runs again and the flag is reset;
     * otherwise startPlayer replays the existing resolver. By default, autoplay follows
     * mRestoring.
     */
    internal fun restartPlayer(isAutoPlay: Boolean = !mRestoring) {
        Loggi.d(TAG, "restartPlayer")
        valvoroTVPlayer?.stop()
        showProgressbar()
        valvoroStatisticTracker?.releaseTracker()
        valvoroTVPlayer = createPlayer()
        if (simpleExoPlayerView == null) {
            return
        }
        valvoroTVPlayer?.apply {
            setDisplay(simpleExoPlayerView!!)
        }
        if (isNeedToGetNewLiveStreamInfo) {
            isNeedToGetNewLiveStreamInfo = false
            currentOrbitInfoProvider = OrbitInfoProvider(
                retrofit,
                playerConfiguration,
                streamDataReceiver,
                secondaryApiErrorListener
            )
            currentOrbitInfoProvider?.setUpCurrentOrbit()
        } else {
            startPlayer(isAutoPlay)
        }
        setSkipListeners()
    }

    /**
     * Stops and drops the player. Later calls through valvoroTVPlayer?. are then skipped until a
     * new player is created.
     */
    private fun releasePlayer() {
        valvoroTVPlayer?.stop()
        valvoroTVPlayer = null
    }

    private fun releaseTimeCountersResolver() {
        timeCountsResolver?.release()
        timeCountsResolver = null
    }

    private fun releaseEpgProvider() {
        epgProvider?.releaseEpgProvider()
        epgProvider = null
    }

    /**
     * Removes CR, LF and tab characters and trims spaces and control characters at both ends; for
     * example, a URL with leading spaces and a trailing newline becomes the bare URL. The browser
     * starts only if some activity can handle the VIEW intent.
     */
    internal fun openBrowser(url: String) {
        Loggi.d(TAG, "Open browser with url = $url")
        val inClipURL = url.replace(Regex("[\\r\\n\\t]"), "").trim { it <= ' ' }
        val intent = Intent("android.intent.action.VIEW")
        intent.data = Uri.parse(inClipURL)
        val activity = activity
        if (activity != null && intent.resolveActivity(activity.packageManager) != null) startActivity(intent)
    }

    /**
     * The central error path. It maps the id to a VideoPlayer.ErrorCode and a type label, then, on
     * the main thread, notifies the host listener and the current error handler in that order. For
     * example, API0NW gives REMOTE_CONFIG with "Live Stream Info ErrorType", and PTB gives NETWORK
     * with "Proxy type BLOCK".
     */
    private fun processError(errorId: ErrorId, individualErrorCode: String?) {
        val error = extractErrorCode(errorId)
        val errorType = when (errorId) {
            ErrorId.PTB -> "Proxy type BLOCK"
            else -> "Live Stream Info ErrorType"
        }
        runInMainThread {
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer(errorType, error)
            valvoroTVPlayerErrorHandler.handleError(errorId, individualErrorCode)
        }
    }

    /**
     * Remote config fetch ids map to REMOTE_CONFIG, the API1 ids and PTB map to NETWORK, and every
     * other id, null included, maps to LIVE_STREAM.
     */
    private fun extractErrorCode(errorId: ErrorId?): VideoPlayer.ErrorCode {
        return when (errorId) {
            ErrorId.API0DE, ErrorId.API0NW -> VideoPlayer.ErrorCode.REMOTE_CONFIG
            ErrorId.API1NW, ErrorId.API1UN -> VideoPlayer.ErrorCode.NETWORK
            ErrorId.PTB -> VideoPlayer.ErrorCode.NETWORK
            else -> VideoPlayer.ErrorCode.LIVE_STREAM
        }
    }

    /**
     * Set by retry so the next restartPlayer repeats the orbit and stream-info requests instead of
     * reusing the resolver.
     */
    private var isNeedToGetNewLiveStreamInfo = false
    /**
     * Behaviour depends on how far configuration got. COMPLETE restarts playback with fresh stream
     * info, stops any ad and re-arms the buffering checker when a timeout is configured.
     * IN_PROGRESS fetches the remote config again, and every other state does nothing.
     */
    fun retry() {
        when (playerConfiguration.configurationState) {
            PlayerConfiguration.ConfigurationState.COMPLETE -> {
                isNeedToGetNewLiveStreamInfo = true
                // The spinner and enableStreamPlayer run only when a player exists.
                valvoroTVPlayer?.run {
                    stopAdIfNeed()
                    cancel()
                    largeProgressBar.visibility = View.VISIBLE
                    enableStreamPlayer()
                }
                playerConfiguration.apply {
                    errorIfNoFirstPlayOrAdAfterMsec?.let { timeoutMillis ->
                        setupBufferingTimeoutChecker(timeoutMillis)
                    }
                }
                restartPlayer()
            }
            PlayerConfiguration.ConfigurationState.IN_PROGRESS -> {
                initializePlayerFromRemoteConfig()
            }
            else -> Unit
        }
    }

    /**
     * Shows the quality picker with the player's current bitrate, or 0 without a player, and
     * preselects the current quality. OK applies the choice to the player; cancel does nothing.
     */
    internal fun showQualitySelectDialog(list: List<Quality>?) {
        if (activity == null) return
        context?.let {
            showDialogSafely(
                SelectQualityDialogBuilder(it)
                    .setQualityList(valvoroTVPlayer?.getBitrate()
                        ?: 0, list as ArrayList<Quality>)
                    .setSelectedQuality(valvoroTVPlayer?.quality)
                    .setOnClickOkButton { quality ->
                        valvoroTVPlayer?.setQuality(quality)
                    }
                    .setOnClickCancelButton { }
                    .build()
            )
        }
    }

    /**
     * Used when every stream URL has failed: the player is dropped before LS is reported with the
     * given code.
     */
    private fun removePlayerAndShowError(errorCode: String) {
        valvoroTVPlayer?.stop()
        valvoroTVPlayer = null
        processError(ErrorId.LS, errorCode)
    }

    /**
     * drmInfo is reset to null for streams that do not need DRM, so data from an earlier stream is
     * not passed to the mapper.
     */
    private fun initDrmInfo() {
        val isNeedDrmInfo = liveStreamInfoResolver?.isNeedDrmInfo() ?: false
        if (isNeedDrmInfo) {
            generateDrmInfo()
        } else {
            drmInfo = null
        }
    }

    /**
     * playerContainer holds the ads and the cast layout and takes the configured background.
     * nonLinearAdContainer is handed to the player separately.
     */
    private fun initAdContainer(view: View) {
        playerContainer = view.findViewById(R.id.ad_container)
        playerContainer.setBackgroundColor(playerConfiguration.backgroundColor)
        nonLinearAdContainer = view.findViewById(R.id.non_linear_ad_container)
    }

    /**
     * Builds Widevine DRM data with the configured apiSecureUrl. If UnsupportedDrmException is
     * thrown, drmInfo keeps its previous value.
     */
    private fun generateDrmInfo() {
        try {
            drmInfo = DrmInfo(
                "widevine",
                playerConfiguration.apiSecureUrl,
                arrayOf<String>(),
                false
            )
        } catch (e: UnsupportedDrmException) {
            e.printStackTrace()
        }
    }

    internal fun finishActivityIfExist() {
        activity?.finish()
    }

    /**
     * Cancels the pending stream-info and orbit requests and drops both providers.
     */
    private fun cancelActiveCalls() {
        cancelActiveLiveStreamInfoProviderCall()
        cancelActiveOrbitInfoProviderCall()
    }

    private fun cancelActiveLiveStreamInfoProviderCall() {
        currentLiveStreamInfoProvider?.cancelActiveCall()
        currentLiveStreamInfoProvider = null
    }

    private fun cancelActiveOrbitInfoProviderCall() {
        currentOrbitInfoProvider?.cancelActiveCall()
        currentOrbitInfoProvider = null
    }

    /**
     * Releases the tracker and sets it to null, so calls through valvoroStatisticTracker?. are
     * skipped until initValvoroTracker runs again.
     */
    internal fun clearTracker() {
        valvoroStatisticTracker?.releaseTracker()
        valvoroStatisticTracker = null
    }

    /**
     * Reports a main content error only when a tracker exists.
     */
    private fun trackError(
        message: String?,
        exception: Throwable?,
        errorCode: String?,
        errorId: ErrorId?
    ) {
        valvoroStatisticTracker?.mainContentError(message, exception, errorCode, errorId)
    }

    /**
     * In logo mode the small spinner sits with the logo when progress bars are enabled, and the
     * large spinner is hidden.
     */
    private fun showValvoroLogo() {
        valvoroLogo.visibility = View.VISIBLE
        if (playerConfiguration.isProgressBarVisible) {
            logoProgressBar.visibility = View.VISIBLE
        } else {
            logoProgressBar.visibility = View.GONE
        }
        largeProgressBar.visibility = View.GONE
    }

    /**
     * The large spinner's visibility follows isProgressBarVisible. This is used on restart and
     * when the logo is off.
     */
    private fun showProgressbar() {
        if (playerConfiguration.isProgressBarVisible) {
            largeProgressBar.visibility = View.VISIBLE
        } else {
            largeProgressBar.visibility = View.GONE
        }
    }

    /**
     * Without the logo, the large spinner takes the place of the small one.
     */
    private fun hideValvoroLogo() {
        valvoroLogo.visibility = View.GONE
        logoProgressBar.visibility = View.GONE
        showProgressbar()
    }

    /**
     * Called once content has started: the logo and both spinners are removed.
     */
    private fun hideValvoroWelcomeMessage() {
        valvoroLogo.visibility = View.GONE
        logoProgressBar.visibility = View.GONE
        largeProgressBar.visibility = View.GONE
    }

    /**
     * Hides both spinners but leaves the logo as it is; onBlackoutStart calls it before hiding the
     * logo too.
     */
    internal fun hideWelcomeProgressBar() {
        logoProgressBar.visibility = View.GONE
        largeProgressBar.visibility = View.GONE
    }

    private fun showDefaultBlackoutMessage() {
        defaultBlackoutMessage.visibility = View.VISIBLE
    }

    private fun hideDefaultBlackoutMessage() {
        defaultBlackoutMessage.visibility = View.INVISIBLE
    }

    /**
     * Makes the cast layout inside playerContainer visible while a Cast device is streaming; a
     * missing layout is ignored.
     */
    internal fun hideViewsForChromecast() {
        playerContainer.findViewById<View>(R.id.cast_layout)?.apply {
            this.visibility = View.VISIBLE
        }
    }

    /**
     * Hides the cast layout again when casting ends or Wi-Fi is turned off.
     */
    internal fun showViewsAfterChromecast() {
        playerContainer.findViewById<View>(R.id.cast_layout)?.apply {
            this.visibility = View.GONE
        }
    }

    /**
     * Runs inside cafScannerJob and does nothing without a CafSender. With Wi-Fi off, an active
     * cast is ended, local playback restarts with autoplay, and the listeners are told that
     * casting stopped and is unavailable. On connected Wi-Fi, it acquires a multicast lock and
     * starts a new ChromeCastService on the device address. If Wi-Fi is enabled but not connected,
     * it tries again every CAF_RESTART_TIMEOUT ms.
     */
    internal suspend fun startCastDiscovery(cafSender: CafSender?) {
        cafSender ?: return

        // Releases a lock left over from an earlier scan before a new one may be acquired.
        multicastLock?.apply {
            if (this.isHeld) {
                this.release()
            }
        }

        val wifi =
            context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val connManager =
            context?.applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val wifiInfo = connManager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

        if (wifi?.isWifiEnabled != true) {
            if (chromeCastService != null &&
                chromeCastService?.isStreaming == true) {
                showViewsAfterChromecast()
                restartPlayer(isAutoPlay = true)
                chromeCastService?.stop()
            }
            chromeCastStreamListener.onStreamStop()
            chromeCastIsAvailableListener.onChromeCastIsAvailableListener(false)
            return
        }

        if (wifiInfo != null && wifiInfo.isConnected) {
            val ipAddress = getDeviceIpAddress(wifi) ?: return
            // Reference counting is on, so each acquire needs its own release. The lock is
            // released before the next scan and in onPause.
            multicastLock = wifi.createMulticastLock(javaClass.name)?.also {
                it.setReferenceCounted(true)
                it.acquire()
            }

            // Any previous service is stopped before its replacement is stored.
            chromeCastService?.stop()
            chromeCastService = ChromeCastService(cafSender).apply {
                startDiscovery(ipAddress)
                // Each change to the device list recomputes Cast availability from the player
                // state and the service's device list.
                onDeviceListChanged {
                    val isPendingCorrect = isStateCorrectForChromeCast()
                    val isDevicesAvailable =
                        chromeCastService?.isAvailableDevices ?: false
                    chromeCastIsAvailableListener.onChromeCastIsAvailableListener(
                        isPendingCorrect && isDevicesAvailable
                    )
                }
            }
            return
        }

        // Wi-Fi is enabled but not yet connected, so it waits and calls itself again. Cancelling
        // cafScannerJob stops this loop at the delay.
        delay(CAF_RESTART_TIMEOUT)
        startCastDiscovery(cafSender)
    }

    companion object {
        private const val TAG = "ValvoroTVPlayerFragment"
        /**
         * Wait in ms between Cast discovery attempts while Wi-Fi is connecting.
         */
        private const val CAF_RESTART_TIMEOUT = 2_000L
        /**
         * Instance-state key under which needToShowPreRoll is saved and restored.
         */
        private const val STATE_PRE_ROLL_COMPLETED = "pre_roll_completed"
        private const val STATE_PLAYBACK_POSITION = "video_playback_position"
        private const val STATE_MAIN_VIDEO_PLAYBACK_COMPLETED = "main_video_playback_completed"
        /**
         * Share of the screen area the view must cover to count as fullscreen. For example,
         * 1080x1728 visible on a 1080x1920 screen is exactly 0.9.
         */
        private const val FULLSCREEN_RATIO = 0.9f
        /**
         * Interval in ms between fullscreen checks.
         */
        private const val FULLSCREEN_CHECK_TIMEOUT = 5_000L

        /**
         * Creates the fragment with the bundle as its arguments. onCreate reads the configuration
         * from them, and initializePlayerFromRemoteConfig reads the remote config URL.
         */
        @JvmStatic
        fun createNewInstance(bundle: Bundle?): ValvoroTVPlayerFragment {
            val valvoroTVPlayerFragment = ValvoroTVPlayerFragment()
            valvoroTVPlayerFragment.arguments = bundle
            return valvoroTVPlayerFragment
        }
    }
}
