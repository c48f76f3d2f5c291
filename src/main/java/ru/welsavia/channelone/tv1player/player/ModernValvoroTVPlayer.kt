/*
 * Plays linear pre-roll, mid-roll and pause-roll ad slots over a stream player, and runs a
 * separate service for non-linear ads. Each prepare method turns a list of AdObject entries into a
 * queue of AdViewerMiddleware instances. All viewers in one call share a single ComplexSettings
 * built for that ad type. Each tryShow method drains its queue in a main-dispatcher coroutine, one
 * viewer at a time, then calls a finish method. That method clears the current ad, reports the
 * slot complete and hands the screen back to the stream. currentAdViewer and currentAdType track
 * the ad on screen; stopAdIfNeed, releaseAdManagers and the non-linear service all read them.
 */
package ru.welsavia.channelone.tv1player.player

import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.ui.StyledPlayerView
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.welsavia.channelone.tv1player.ad.AdViewerMiddleware
import ru.welsavia.channelone.tv1player.api.entries.MidrollSlotDurationBehaviour
import ru.welsavia.channelone.tv1player.api.mappers.toAdObject
import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingUtils
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.TimeUtils
import ru.welsavia.channelone.tv1player.widget.NonLinearContainerView
import ru.valvoro.ctc_android_adsdk.adSettings.ComplexSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastProcessingListener
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayTrackingListener
import ru.valvoro.models.Ad

/**
 * isTvPlayer turns the non-linear service off and is passed into every ad settings object.
 * isMidrollSkippable affects only mid-rolls. midrollSlotDurationBehaviour decides what happens
 * when a mid-roll is longer than the time left in its slot.
 */
class ModernValvoroTVPlayer(
    videoPanel: VideoPanel,
    userAgent: String,
    private val adContainerViewGroup: ViewGroup,
    private val nonLinearAdContainer: ViewGroup,
    private val isTvPlayer: Boolean,
    private val isMidrollSkippable: Boolean,
    mainVideoContainer: StyledPlayerView,
    completionCallbacksListener: CompletionCallbacks,
    bufferingPlayerListener: BufferingPlayerListener,
    adEventsListener: AdEventsListener,
    private val onURLClick: (String) -> Unit,
    isInPictureInPicture: Boolean,
    isFirstStart: Boolean,
    private val midrollSlotDurationBehaviour: MidrollSlotDurationBehaviour,
) :
    ValvoroTVPlayer(
        videoPanel,
        userAgent,
        mainVideoContainer,
        completionCallbacksListener,
        bufferingPlayerListener,
        adEventsListener,
        isFirstStart,
        isInPictureInPicture
    ) {

    /**
     * Non-null while a linear ad is being prepared or shown. The non-linear service's canPlayAd
     * lambda reads it, so it must be cleared when a slot ends, or non-linear ads stay blocked.
     */
    private var currentAdViewer: AdViewerMiddleware? = null
    /**
     * Read when each prepare method builds its settings. Setting it later affects only viewers
     * prepared after that.
     */
    private var vastViewOverlayProducer: (() -> VastViewOverlay)? = null

    /**
     * Filled by the prepare methods and drained with poll by the tryShow loops. Clearing a queue
     * makes its running loop stop after the ad it is showing now.
     */
    internal val preRollAdViewers: Queue<AdViewerMiddleware> = LinkedList()
    internal val midRollAdViewers: Queue<AdViewerMiddleware> = LinkedList()
    internal val pauseRollAdViewers: Queue<AdViewerMiddleware> = LinkedList()

    /**
     * The SDK calls this when a pre-roll starts, ends or fails to unwrap. Ending and error both go
     * to completionCallbacksListener; wrapper and no-banner events are only logged.
     */
    private val preRollVastProcessingListener = object : VastProcessingListener {
        override fun endPlayingAd(ad: Ad.InLine?, vastSessionId: String?) {
            Loggi.d("PREROLL $ad playing is finished")
            trackCreativeEnd(AdType.PREROLL)
            completionCallbacksListener.onPreRollCompleted()
        }

        override fun endProcessingAd(ad: Ad.InLine?, vastSessionId: String?, yandexDuration: Int?) {
            Loggi.d("PREROLL $ad processing is finished")
        }

        override fun gotErrorWhileUnwrap(ad: Ad.Wrapper?, error: Throwable, vastSessionId: String?) {
            Loggi.w("PREROLL $ad has wrapping error")
            trackCreativeError(AdType.PREROLL, error)
            completionCallbacksListener.onPreRollError()
        }

        override fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper?, vastSessionId: String?) {
            Loggi.w("PREROLL wrapper $ad has nobanner")
        }

        override fun gotWrapperAd(ad: Ad.Wrapper?, vastSessionId: String?) {
            Loggi.d("PREROLL $ad has wrapper")
        }

        // The player switches to the ADVERT state before tracking, so start events are sent with
        // the stream already disabled. The TNS heartbeat starts here only when the data source
        // allows it during ads. Pre-roll reports the vast session id, while mid- and pause-roll
        // report the ad ID.
        override fun startPlayingAd(ad: Ad.InLine?, vastSessionId: String?) {
            Loggi.w("PREROLL $ad is start playing")
            changeStatePlayerForStartAd()
            trackCreativeStart(AdType.PREROLL)
            trackFirstPlayOrAdIfNeed()
            if (playerDataSource.isEnableTnsHeartbeatDuringAds) {
                startHeartbeatTns()
            }
            completionCallbacksListener.onPreRollStarted(vastSessionId.orEmpty())
        }
    }

    /**
     * Same handling as the pre-roll listener, but the callbacks go to the mid-roll methods. There
     * is no first-play tracking and no heartbeat change on start.
     */
    private val midRollVastProcessingListener = object : VastProcessingListener {
        override fun endPlayingAd(ad: Ad.InLine?, vastSessionId: String?) {
            Loggi.d("MIDROLL $ad playing is finished")
            trackCreativeEnd(AdType.MIDROLL)
            completionCallbacksListener.onMidRollCompleted()
        }

        override fun endProcessingAd(ad: Ad.InLine?, vastSessionId: String?, yandexDuration: Int?) {
            Loggi.d("MIDROLL $ad processing is finished")
        }

        override fun gotErrorWhileUnwrap(ad: Ad.Wrapper?, error: Throwable, vastSessionId: String?) {
            Loggi.w("MIDROLL $ad has wrapping error")
            trackCreativeError(AdType.MIDROLL, error)
            completionCallbacksListener.onMidRollError()
        }

        override fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper?, vastSessionId: String?) {
            Loggi.w("MIDROLL wrapper $ad has nobanner")
        }

        override fun gotWrapperAd(ad: Ad.Wrapper?, vastSessionId: String?) {
            Loggi.d("MIDROLL $ad has wrapper")
        }

        override fun startPlayingAd(ad: Ad.InLine?, vastSessionId: String?) {
            Loggi.w("MIDROLL $ad is start playing")
            changeStatePlayerForStartAd()
            trackCreativeStart(AdType.MIDROLL)
            completionCallbacksListener.onMidRollStarted(ad?.ID.orEmpty())
        }
    }

    /**
     * Same handling as the pre-roll listener, but the callbacks go to the pause-roll methods.
     */
    private val pauseRollVastProcessingListener = object : VastProcessingListener {
        override fun endPlayingAd(ad: Ad.InLine?, vastSessionId: String?) {
            Loggi.d("PAUSEROLL $ad playing is finished")
            trackCreativeEnd(AdType.PAUSEROLL)
            completionCallbacksListener.onPauseRollCompleted()
        }

        override fun endProcessingAd(ad: Ad.InLine?, vastSessionId: String?, yandexDuration: Int?) {
            Loggi.d("PAUSEROLL $ad processing is finished")
        }

        override fun gotErrorWhileUnwrap(ad: Ad.Wrapper?, error: Throwable, vastSessionId: String?) {
            Loggi.w("PAUSEROLL $ad has wrapping error")
            trackCreativeError(AdType.PAUSEROLL, error)
            completionCallbacksListener.onPauseRollError()
        }

        override fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper?, vastSessionId: String?) {
            Loggi.w("PAUSEROLL $ad wrapper has nobanner")
        }

        override fun gotWrapperAd(ad: Ad.Wrapper?, vastSessionId: String?) {
            Loggi.d("PAUSEROLL $ad has wrapper")
        }

        override fun startPlayingAd(ad: Ad.InLine?, vastSessionId: String?) {
            Loggi.w("PAUSEROLL ad $ad is start playing")
            changeStatePlayerForStartAd()
            trackCreativeStart(AdType.PAUSEROLL)
            completionCallbacksListener.onPauseRollStarted(ad?.ID.orEmpty())
            // The reverse of the pre-roll case: heartbeats are stopped when they are not allowed
            // during ads, and otherwise left as they are.
            if (!playerDataSource.isEnableTnsHeartbeatDuringAds) {
                stopHeartbeatTns()
            }
        }
    }

    /**
     * Overlay events for pre-rolls. A click on the ad is tracked and reported as a pause. Close
     * and skip are both tracked as a skip. Buffering and time updates go straight to
     * adEventsListener.
     */
    private val preRollVastViewProcessingListener = object : VastViewOverlayTrackingListener {
        override fun goTo() {
            Loggi.d("Click on PREROLL advert")
            trackAdvertClick(AdType.PREROLL)
            completionCallbacksListener.onPreRollPaused()
        }

        override fun onBuffering(isBuffered: Boolean) {
            adEventsListener.onBuffering(isBuffered)
        }

        override fun onClose() {
            Loggi.d("Click on close PREROLL advert")
            trackCreativeSkip(AdType.PREROLL)
        }

        override fun onPlay() {
            Loggi.d("Click on play PREROLL advert")
        }

        override fun onSkip() {
            Loggi.d("Click on skip PREROLL advert")
            trackCreativeSkip(AdType.PREROLL)
        }

        override fun onTimeUpdate(durationSec: Int) {
            adEventsListener.heartbeat(durationSec)
        }

        override fun onExpanded() {}

        override fun onSizeChanged(left: Double, top: Double, width: Double, height: Double) {}
    }

    /**
     * Overlay events for mid-rolls, handled the same way as for pre-rolls.
     */
    private val midRollVastViewProcessingListener = object : VastViewOverlayTrackingListener {
        override fun goTo() {
            Loggi.d("Click on MIDROLL advert")
            trackAdvertClick(AdType.MIDROLL)
            completionCallbacksListener.onMidRollPaused()
        }

        override fun onBuffering(isBuffered: Boolean) {
            adEventsListener.onBuffering(isBuffered)
        }

        override fun onClose() {
            Loggi.d("Click on close MIDROLL advert")
            trackCreativeSkip(AdType.MIDROLL)
        }

        override fun onPlay() {
            Loggi.d("Click on play MIDROLL advert")
        }

        override fun onSkip() {
            Loggi.d("Click on skip MIDROLL advert")
            trackCreativeSkip(AdType.MIDROLL)
        }

        override fun onTimeUpdate(durationSec: Int) {
            adEventsListener.heartbeat(durationSec)
        }

        override fun onExpanded() {}

        override fun onSizeChanged(left: Double, top: Double, width: Double, height: Double) {}
    }

    /**
     * Overlay events for pause-rolls, handled the same way as for pre-rolls.
     */
    private val pauseRollVastViewProcessingListener = object : VastViewOverlayTrackingListener {
        override fun goTo() {
            Loggi.d("Click on PAUSEROLL advert")
            trackAdvertClick(AdType.PAUSEROLL)
            completionCallbacksListener.onPauseRollPaused()
        }

        override fun onBuffering(isBuffered: Boolean) {
            adEventsListener.onBuffering(isBuffered)
        }

        override fun onClose() {
            Loggi.d("Click on close PAUSEROLL advert")
            trackCreativeSkip(AdType.PAUSEROLL)
        }

        override fun onPlay() {
            Loggi.d("Click on play PAUSEROLL advert")
        }

        override fun onSkip() {
            Loggi.d("Click on skip PAUSEROLL advert")
            trackCreativeSkip(AdType.PAUSEROLL)
        }

        override fun onTimeUpdate(durationSec: Int) {
            adEventsListener.heartbeat(durationSec)
        }

        override fun onExpanded() {}

        override fun onSizeChanged(left: Double, top: Double, width: Double, height: Double) {}
    }

    /**
     * Should be called before the prepare methods, because initAdSettings captures the producer's
     * current value.
     */
    fun setVastViewOverlayProducer(vastViewOverlayProducer: () -> VastViewOverlay) {
        this.vastViewOverlayProducer = vastViewOverlayProducer
    }

    /**
     * Runs on the main thread, like the slot loops, so reading and clearing the current ad does
     * not race with them. It cancels the viewer and runs the finish path that matches the ad type.
     * So stopping still reports slot completion and restores the stream; with no type, it only
     * clears.
     */
    override fun stopAdIfNeed() {
        runInMainThread {
            if (currentAdViewer != null || currentAdType != null) {
                currentAdViewer?.cancel()
                when (currentAdType) {
                    AdType.PREROLL -> finishPreRollSlot()
                    AdType.MIDROLL -> finishMidRollSlot()
                    AdType.PAUSEROLL -> finishPauseRollSlot()
                    else -> clearCurrentAd()
                }
            }
        }
    }

    /**
     * Setting the field to null makes nonLinearIsPlayingNow return false, so linear ads are no
     * longer blocked by the old service.
     */
    override fun stopTvisService() {
        tvisService?.cancel()
        tvisService = null
    }

    /**
     * Replaces any queued pre-rolls. One random value is made per call and passed to both the
     * settings and every URL, so all requests in this slot carry the same value. The result is
     * true exactly when the input list has at least one entry.
     */
    override fun preparePreRolls(preRollUrls: List<AdObject>): Boolean {
        var hasAds = false
        preRollAdViewers.clear()
        val randomUInt = TrackingUtils.getRandomU32Int().toString()
        val complexSettings =
            initAdSettings(AdType.PREROLL, randomUInt) ?: return false

        for (item in preRollUrls) {

            when (item) {
                is AdObject.Modern -> {
                    // Macros are resolved through prepareUrl. An empty result is tracked as a
                    // creative error and adds no viewer.
                    val adViewerUrl = prepareUrl(item.adServerUrl, randomUInt)

                    if (adViewerUrl.isNotEmpty()) {
                        val valvoroAdViewer =
                            AdViewerMiddleware(
                                complexSettings,
                                adViewerUrl,
                            )

                        preRollAdViewers.add(valvoroAdViewer)
                    } else {
                        trackCreativeError(
                            AdType.PREROLL,
                            IllegalArgumentException("Vast url is null or empty")
                        )
                    }
                }

                is AdObject.YandexInstream -> {
                    // This branch needs no URL. The viewer is built from the page id, the category
                    // and parameters resolved with the same random value.
                    val list = adMustacheResolver.prepareParamsList(
                        item.yandexAdsNetworkParams,
                        randomUInt
                    )

                    val adViewer = AdViewerMiddleware(
                        complexSettings,
                        adViewerPageId = item.yandexAdsNetworkPageId,
                        adViewerTargetRef = item.yandexAdsNetworkCategory,
                        yaAdsNetworkSdkTargetingParamsList = list,
                    )

                    preRollAdViewers.add(adViewer)
                }
            }
            hasAds = true
        }

        return hasAds
    }

    /**
     * Works like preparePreRolls but returns nothing. Callers check whether pauseRollAdViewers is
     * empty instead.
     */
    override fun preparePauseRolls(pauseRollUrls: List<AdObject>) {
        val randomUInt = TrackingUtils.getRandomU32Int().toString()
        pauseRollAdViewers.clear()

        val complexSettings = initAdSettings(AdType.PAUSEROLL, randomUInt) ?: return

        for (item in pauseRollUrls) {
            when (item) {
                is AdObject.Modern -> {
                    val url = prepareUrl(item.adServerUrl, randomUInt)
                    if (url.isNotEmpty()) {
                        val valvoroAdViewer =
                            AdViewerMiddleware(complexSettings, url)
                        pauseRollAdViewers.add(valvoroAdViewer)
                    } else {
                        trackCreativeError(
                            AdType.PAUSEROLL,
                            IllegalArgumentException("Vast url is null or empty")
                        )
                    }
                }

                is AdObject.YandexInstream -> {
                    val list = adMustacheResolver.prepareParamsList(
                        item.yandexAdsNetworkParams,
                        randomUInt
                    )

                    val adViewer = AdViewerMiddleware(
                        complexSettings,
                        adViewerPageId = item.yandexAdsNetworkPageId,
                        adViewerTargetRef = item.yandexAdsNetworkCategory,
                        yaAdsNetworkSdkTargetingParamsList = list,
                    )

                    pauseRollAdViewers.add(adViewer)
                }
            }
        }
    }

    /**
     * Works like preparePauseRolls, but fills the mid-roll queue with mid-roll settings.
     */
    override fun prepareMidRolls(midRollUrls: List<AdObject>) {
        val randomUInt = TrackingUtils.getRandomU32Int().toString()
        midRollAdViewers.clear()

        val complexSettings = initAdSettings(AdType.MIDROLL, randomUInt) ?: return

        for (item in midRollUrls) {
            when (item) {
                is AdObject.Modern -> {
                    val url = prepareUrl(item.adServerUrl, randomUInt)
                    if (url.isNotEmpty()) {
                        val valvoroAdViewer =
                            AdViewerMiddleware(complexSettings, url)
                        midRollAdViewers.add(valvoroAdViewer)
                    } else {
                        trackCreativeError(
                            AdType.MIDROLL,
                            IllegalArgumentException("Vast url is null or empty")
                        )
                    }
                }

                is AdObject.YandexInstream -> {
                    val list = adMustacheResolver.prepareParamsList(
                        item.yandexAdsNetworkParams,
                        randomUInt
                    )

                    val adViewer = AdViewerMiddleware(
                        complexSettings,
                        adViewerPageId = item.yandexAdsNetworkPageId,
                        adViewerTargetRef = item.yandexAdsNetworkCategory,
                        yaAdsNetworkSdkTargetingParamsList = list,
                    )

                    midRollAdViewers.add(adViewer)
                }
            }
        }
    }

    /**
     * If nothing is queued, the slot finishes at once, so the stream still starts and the mid-roll
     * timer is still armed.
     */
    override fun tryShowPreRollSlot() {
        super.tryShowPreRollSlot()

        if (preRollAdViewers.isEmpty()) {
            finishPreRollSlot()
            return
        }

        launch(Dispatchers.Main) {
            // Each viewer is polled even when ads are not allowed. A blocked viewer is just
            // dropped, so the loop always ends and always reaches finishPreRollSlot. The
            // coroutine's own scope is passed to each listener.
            while (preRollAdViewers.isNotEmpty()) {
                currentAdViewer = preRollAdViewers.poll()
                val currentAd = currentAdViewer

                if (currentAd != null && !isAdNotAllowed()) {
                    currentAd.setAdViewListener(PreRollAdViewListener(this, currentAd, this@ModernValvoroTVPlayer))
                    showPreRollIfNeed(currentAd)
                }
            }
            finishPreRollSlot()
        }
    }

    /**
     * Sets the ad as current before loading, so stopAdIfNeed and the non-linear service can see it
     * while it loads. Loading runs only when the viewer says it needs it, and its time is
     * measured. A cancellation returns at once. Any other exception is tracked, and the loop moves
     * on to the next viewer.
     */
    private suspend fun showPreRollIfNeed(currentAd: AdViewerMiddleware) {
        setCurrentAd(AdType.PREROLL, currentAd)
        trackCreativeRequest(AdType.PREROLL)

        try {
            if (currentAd.isNeedToPrepare) {
                measureAdLoadingTime { currentAd.preRollLoading() }
            }
            currentAd.playAd()
        } catch (e: CancellationException) {
            Loggi.i("AD_PREROLL_CANCELED")
            return
        } catch (e: Exception) {
            trackCreativeError(AdType.PREROLL, e)
        }
        // While the player is hidden, this polls every 500 ms. That keeps the next viewer from
        // being polled and then dropped by isAdNotAllowed before the player is visible again.
        while (isPlayerHidden) {
            delay(FOREGROUND_CHECK_TIMEOUT)
        }
    }

    /**
     * After the pre-roll slot, the mid-roll timeout timer is armed. The stream then starts or
     * stays paused, following the data source's auto-playback flag.
     */
    private fun finishPreRollSlot() {
        clearCurrentAd()
        trackAdSlotComplete(AdType.PREROLL)
        setupMidRollTimeoutTimer()
        changeStatePlayerForStartStream(playerDataSource.isAutoPlaybackMainVideo)
    }

    /**
     * Mid-rolls are only shown over a started stream. In any other state this returns without
     * preparing the queue or running the finish path.
     */
    override fun tryShowMidRollSlot(freeTimeForAdSec: Double) {
        if (state != VideoPlayer.State.STARTED) {
            Loggi.d("Player status is not STARTED. Skip midroll ad block.")
            return
        }

        // Entries come from the EPG when it gives a list; otherwise the data source's mid-roll
        // URLs are used. Each ad_position entry marked midroll calls prepareMidRolls, which clears
        // the queue first, so only the last matching entry is kept. A non-null but empty list does
        // not fall back to the data source.
        val currentAdPositionsEntry = epgProvider?.currentAd?.filterNotNull()?.filter {
            it.type == "ad_position"
        }

        if (currentAdPositionsEntry != null) {
            for (adPositionEntry in currentAdPositionsEntry) {
                val list = adPositionEntry.ads.mapNotNull {
                    it?.toAdObject()
                }
                if (adPositionEntry.position == "midroll") {
                    prepareMidRolls(list)
                }
            }
        } else {
            prepareMidRolls(playerDataSource.midRollUrls)
        }

        if (midRollAdViewers.isEmpty()) {
            finishMidRollSlot()
            return
        }

        // The time left in the slot, in seconds. Each shown ad subtracts the wall time it took,
        // including loading and any wait while hidden.
        var availableSlotTimeSec = freeTimeForAdSec

        launch(Dispatchers.Main) {
            while (midRollAdViewers.isNotEmpty()) {
                currentAdViewer = midRollAdViewers.poll()
                val currentAd = currentAdViewer

                // Once the budget drops below zero, the remaining viewers are polled and dropped.
                // Example: a 30 s slot with a 20 s ad that takes 21 s in all leaves 9 s. A next 15
                // s ad then fails the duration check in showMidRollIfNeed.
                if (currentAd != null && !isAdNotAllowed() && availableSlotTimeSec >= 0) {
                    currentAd.setAdViewListener(
                        MidRollAdViewListener(
                            this,
                            currentAd,
                            this@ModernValvoroTVPlayer
                        )
                    )
                    availableSlotTimeSec -=
                        TimeUtils.measureTimeInSec {
                            showMidRollIfNeed(
                                currentAd,
                                availableSlotTimeSec
                            )
                        }
                }
            }
            finishMidRollSlot()
        }
    }

    /**
     * The ad plays only when its duration in seconds fits the free time passed in. Example: 12000
     * ms is 12 s, which fits a 12 s budget. A longer ad is skipped. With END_SLOT,
     * releaseAdManagers also empties every queue, so the loop ends and the slot finishes.
     */
    private suspend fun showMidRollIfNeed(currentAd: AdViewerMiddleware, freeTimeForAdSec: Double) {
        setCurrentAd(AdType.MIDROLL, currentAd)
        trackCreativeRequest(AdType.MIDROLL)
        try {
            if (currentAd.isNeedToPrepare) {
                measureAdLoadingTime { currentAd.midRollLoading() }
            }
            if (with(TimeUtils) { currentAd.adDurationMs.msToSeconds() } <= freeTimeForAdSec) {
                // Main-content end is tracked only when an ad will actually play, not for skipped
                // ones.
                ifNeedTrackMainContentEnd()
                currentAd.playAd()
            } else {
                if (midrollSlotDurationBehaviour == MidrollSlotDurationBehaviour.END_SLOT) {
                    releaseAdManagers()
                }
            }
        } catch (e: CancellationException) {
            Loggi.i("AD_MIDROLL_CANCELED")
            return
        } catch (e: Exception) {
            trackCreativeError(AdType.MIDROLL, e)
        }
        while (isPlayerHidden) {
            delay(FOREGROUND_CHECK_TIMEOUT)
        }

    }

    /**
     * Mid-roll and pause-roll slots always resume the stream with auto-playback, whatever the data
     * source says.
     */
    private fun finishMidRollSlot() {
        clearCurrentAd()
        trackAdSlotComplete(AdType.MIDROLL)
        startHeartbeats()
        changeStatePlayerForStartStream(isAutoPlaybackMainVideo = true)
    }

    /**
     * PAUSE ROLL PART
     */
    override fun tryShowPauseRollSlot() {
        // Pause-roll entries are chosen the same way as mid-rolls, filtered by the pauseroll
        // position instead.
        val currentAdPositionsEntry = epgProvider?.currentAd?.filterNotNull()?.filter {
            it.type == "ad_position"
        }

        if (currentAdPositionsEntry != null) {
            for (adPositionEntry in currentAdPositionsEntry) {
                val list = adPositionEntry.ads.mapNotNull { it?.toAdObject() }
                if (adPositionEntry.position == "pauseroll") {
                    preparePauseRolls(list)
                }
            }
        } else {
            preparePauseRolls(playerDataSource.pauseRollUrls)
        }

        if (pauseRollAdViewers.isEmpty()) {
            finishPauseRollSlot()
            return
        }

        launch(Dispatchers.Main) {
            while (pauseRollAdViewers.isNotEmpty()) {
                currentAdViewer = pauseRollAdViewers.poll()
                val currentAd = currentAdViewer

                // Pause-rolls have no time budget. Every allowed viewer is shown in turn, and
                // blocked ones are dropped.
                if (currentAd != null && !isAdNotAllowed()) {
                    currentAd.setAdViewListener(PauseRollAdViewListener(this, currentAd, this@ModernValvoroTVPlayer))
                    showPauseRollIfNeed(currentAd)
                }
            }
            finishPauseRollSlot()
        }
    }

    /**
     * Same flow as showPreRollIfNeed, with pause-roll loading and tracking.
     */
    private suspend fun showPauseRollIfNeed(currentAd: AdViewerMiddleware) {
        setCurrentAd(AdType.PAUSEROLL, currentAd)
        trackCreativeRequest(AdType.PAUSEROLL)
        try {
            if (currentAd.isNeedToPrepare){
                measureAdLoadingTime { currentAd.pauseRollLoading() }
            }
            currentAd.playAd()
        } catch (e: CancellationException) {
            Loggi.i("AD_PAUSEROLL_CANCELED")
            return
        } catch (e: Exception) {
            trackCreativeError(AdType.PAUSEROLL, e)
        }
        while (isPlayerHidden) {
            delay(FOREGROUND_CHECK_TIMEOUT)
        }
    }

    private fun finishPauseRollSlot() {
        clearCurrentAd()
        trackAdSlotComplete(AdType.PAUSEROLL)
        startHeartbeats()
        changeStatePlayerForStartStream(isAutoPlaybackMainVideo = true)
    }

    /**
     * Empties all three queues, so any running slot loop exits after its current iteration, then
     * cancels the current viewer.
     */
    override fun releaseAdManagers() {
        preRollAdViewers.clear()
        midRollAdViewers.clear()
        pauseRollAdViewers.clear()
        clearCurrentAd()
    }

    /**
     * Picks the overlay listener and the processing listener that match the ad type. Only
     * mid-rolls take their skippability from the constructor; pre-rolls and pause-rolls are always
     * skippable. The container is passed as a property reference and the context as a lambda, so
     * both are read when the SDK needs them.
     */
    private fun initAdSettings(adType: AdType, randomValue: String): ComplexSettings {
        val listener = when (adType) {
            AdType.PREROLL -> preRollVastViewProcessingListener
            AdType.MIDROLL -> midRollVastViewProcessingListener
            AdType.PAUSEROLL -> pauseRollVastViewProcessingListener
        }
        val vastProcessingListener = when (adType) {
            AdType.PREROLL -> preRollVastProcessingListener
            AdType.MIDROLL -> midRollVastProcessingListener
            AdType.PAUSEROLL -> pauseRollVastProcessingListener
        }

        val isSkippable = when (adType) {
            AdType.MIDROLL -> isMidrollSkippable
            else -> true
        }

        // Without the go-to warning the transition is confirmed right away
        val adConfirmation: (((Boolean) -> Unit) -> Unit)? =
            if (!playerDataSource.isAdGoToWarningEnabled) { confirm -> confirm(true) } else null

        val adSettingsProperty = this::adContainerViewGroup

        // Uses the same random value as the URLs prepared with these settings.
        val paramsFormAdEngine = adMustacheResolver.getParamsFormAdEngine(randomValue)

        return ComplexSettings(
            adSettingsProperty,
            { adContainerViewGroup.context },
            null,
            null,
            null,
            null,
            false,
            null,
            onURLClick,
            null,
            null,
            vastProcessingListener,
            listener,
            null,
            false,
            isTvPlayer,
            isSkippable,
            adConfirmation,
            vastViewOverlayProducer,
            paramsFormAdEngine,
            userAgent = mUserAgent
        )
    }

    /**
     * Both fields are always set together, so stopAdIfNeed never sees a viewer paired with a stale
     * type.
     */
    private fun setCurrentAd(type: AdType?, adViewerMiddleware: AdViewerMiddleware?) {
        currentAdViewer = adViewerMiddleware
        currentAdType = type
    }

    /**
     * A linear ad is blocked if any of these holds: the EPG forbids ads, picture-in-picture is on,
     * the stream is restricted, the player is hidden, linear ads are disabled, or a non-linear ad
     * is playing.
     */
    private fun isAdNotAllowed(): Boolean {
        return !isAdsAllowedFromEpg()
                || isInPictureInPicture
                || state == VideoPlayer.State.RESTRICTION
                || isPlayerHidden
                || !isLinearAdvertisementAllowed
                || nonLinearIsPlayingNow()
    }

    /**
     * No non-linear service means nothing is playing.
     */
    private fun nonLinearIsPlayingNow(): Boolean {
        return tvisService?.adIsPlayingNow() ?: false
    }

    /**
     * The viewer is cancelled before the references are dropped, so the ad it is showing is
     * stopped rather than left running.
     */
    override fun clearCurrentAd() {
        currentAdViewer?.cancel()
        setCurrentAd(null, null)
    }

    /**
     * If the player was released while an ad was loading, the queued ads are dropped instead of
     * shown. Otherwise the ad container is shown over a disabled stream, and the ADVERT state is
     * set.
     */
    private fun changeStatePlayerForStartAd() {
        if (isPlayerReleased) {
            releaseAdManagers()
            return
        }
        adContainerViewGroup.visibility = View.VISIBLE
        disableStreamPlayer(needToShowProgressBar)
        mVideoPlayer?.setState(VideoPlayer.State.ADVERT)
    }

    /**
     * This is the reverse of changeStatePlayerForStartAd. The stream is enabled only after it has
     * been started or paused.
     */
    private fun changeStatePlayerForStartStream(isAutoPlaybackMainVideo: Boolean) {
        if (isPlayerReleased) return
        adContainerViewGroup.visibility = View.GONE
        mVideoPlayer?.setState(VideoPlayer.State.PREPARING)
        if (isAutoPlaybackMainVideo) {
            mVideoPlayer?.start()
            startHeartbeats()
            trackFirstPlayOrAdIfNeed()
        } else {
            mVideoPlayer?.pause()
        }
        enableStreamPlayer()
    }

    /**
     * Wraps the caller's listener so the non-linear container updates its ratio before the caller
     * hears of the new size.
     */
    override fun onVideoResolutionChangedListener(listener: VideoPlayer.OnVideoResolutionChangedListener) {
        mVideoPlayer?.onVideoResolutionChangedListener(object : VideoPlayer.OnVideoResolutionChangedListener {
            override fun onVideoResolutionChanged(width: Int, height: Int) {
                updateNonLinearRatioBlock()
                listener.onVideoResolutionChanged(width, height)
            }
        })
    }

    /**
     * NONLINEAR ADS PART
     */

    fun updateNonLinearRatioBlock() {
        // Only acts when the player reports a resolution and the container is a
        // NonLinearContainerView. Otherwise it does nothing.
        mVideoPlayer?.getResolution()?.let { resolution ->
            val (width, height) = resolution
            if (nonLinearAdContainer is NonLinearContainerView) {
                nonLinearAdContainer.setVideoResolution(
                    width = width,
                    height = height,
                    stretch = NonLinearContainerView.STRETCH_TO_ASPECT_RATIO
                )
            }
        }
    }

    override fun start(
        playerDataSource: PlayerDataSource,
        isPlayerHidden: Boolean,
        valvoroStatisticTracker: ValvoroStatisticTracker?,
        epgProvider: EpgProvider?
    ) {
        // The base start runs first, so playerDataSource and epgProvider are set before the
        // non-linear service reads them.
        super.start(playerDataSource, isPlayerHidden, valvoroStatisticTracker, epgProvider)
        startTvisServiceIfNeed()
    }

    /**
     * The service runs only for non-TV players, when the data source enables the module and the
     * base class allows it. Any old service is cancelled first, so only one runs. Its canPlayAd
     * lambda is true only while no linear viewer is current. Together with nonLinearIsPlayingNow,
     * this keeps linear and non-linear ads from overlapping.
     */
    override fun startTvisServiceIfNeed() {
        val isTvisNeedStart = !isTvPlayer
                && playerDataSource.useTvisModule
                && isTvisAllowed

        if (isTvisNeedStart) {
            tvisService?.cancel()
            tvisService = TvisService(
                nonLinearAdContainer,
                playerDataSource.tvisServerUrl,
                epgProvider = { epgProvider },
                { valvoroStatisticTracker },
                { adMustacheResolver },
                { adBracketResolver },
                onURLClick,
                canPlayAd = { currentAdViewer == null },
                playerDataSource.tvisDisplayAtMaxGapSec,
                mUserAgent,
            )
            tvisService?.start()
        }

    }

    /**
     * Mustache macros are filled first with the random value, then bracket macros are resolved on
     * that result.
     */
    private fun prepareUrl(uri: String, randomUInt32Int: String): String {
        return adBracketResolver.prepareUrl(
            adMustacheResolver.prepareUrl(uri, randomUInt32Int)
        )
    }

    companion object {
        /**
         * The interval, in milliseconds, for checking whether the hidden player is visible again
         * between ads.
         */
        private const val FOREGROUND_CHECK_TIMEOUT = 500L
    }
}
