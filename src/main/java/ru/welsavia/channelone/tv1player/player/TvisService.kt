/*
 * Schedules and shows overlay (non-linear) VAST ads against the player's timeline. act() supplies
 * the current frame timestamp, and start() runs a loop on the IO dispatcher that, once per PERIOD,
 * takes the effective time as the last frame timestamp plus the milliseconds counted since it
 * arrived. On each tick the loop picks the ad server URL from the EPG or the config and resets
 * both timelines when that URL changes. It then plays an ad that is due on the main thread and
 * launches a fetch once a request time has passed. Fetch results come back through the processing
 * listener, which adds the ad's start time and the next request time to the two timelines; these
 * are shared across threads and guarded by the instance monitor.
 */
package ru.welsavia.channelone.tv1player.player

import android.view.View
import android.view.ViewGroup
import java.util.TreeSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.welsavia.channelone.tv1player.ad.AdBracketsResolver
import ru.welsavia.channelone.tv1player.ad.AdMustacheResolver
import ru.welsavia.channelone.tv1player.ad.AdViewerMiddleware
import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingUtils
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.widget.NonLinearContainerView
import ru.valvoro.ctc_android_adsdk.adSettings.ComplexSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastProcessingListener
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayTrackingListener
import ru.valvoro.models.Ad
import ru.valvoro.models.Extension

class TvisService(
    private val nonLinearAdContainer: ViewGroup,
    private val configTvisUrl: String?,
    private val epgProvider: () -> EpgProvider?,
    private val statisticTracker: () -> ValvoroStatisticTracker?,
    private val adMustacheResolver: () -> AdMustacheResolver?,
    private val adBracketResolver: () -> AdBracketsResolver?,
    private val onURLClick: (String) -> Unit,
    private val canPlayAd: () -> Boolean,
    private val tvisDisplayAtMaxGapSec: Int,
    private val userAgent: String
) : CoroutineScope {

    companion object {
        /**
         * Delay in milliseconds before the next ad request when the server gives no
         * TVISNextRequestAt value or the fetch fails.
         */
        const val NEXT_REQUEST_DEFAULT = 30000L
        /**
         * Tick length of the loop in start(), in milliseconds; it is also the amount added to
         * deltaTimestamp per tick.
         */
        const val PERIOD = 1000L
    }

    /**
     * Latest timestamp passed to act(); the loop compares it with frameTimestamp to detect a new
     * frame.
     */
    private var newFrameTimestamp = System.currentTimeMillis()
    /**
     * Milliseconds elapsed since frameTimestamp was adopted; frameTimestamp + deltaTimestamp is
     * the time used for scheduling.
     */
    private var deltaTimestamp: Long = 0
    private var frameTimestamp: Long = newFrameTimestamp

    /**
     * Pairs a prepared ad viewer with the timestamp at which it should start.
     */
    data class StartAdTimePoint(val ad: AdViewerMiddleware, val time: Long)

    /**
     * A SupervisorJob is used, so a failing fetch or play coroutine does not cancel the scope or
     * its siblings.
     */
    override val coroutineContext
        get() = Dispatchers.Main + job
    private val job = SupervisorJob()

    private var checkLoop: Job? = null
    private var currentAd: AdViewerMiddleware? = null

    /**
     * Server URL used by fetches; it is only replaced by a non-blank URL that differs from the
     * current one.
     */
    private var lastTvisServerUrl: String? = null
    // Default request at start + repeat by NEXT_REQUEST
    private val requestTimeline = TreeSet<Long> { aTime, bTime ->
        (bTime - aTime).toInt()
    }.apply {
        // The initial 0 is earlier than any real timestamp, so the first tick triggers a fetch at
        // once. The comparator sorts in descending order, and two entries with equal times count
        // as duplicates, so only one is kept.
        add(0)
    }

    // Time when ad want to play
    private val startTimeline = TreeSet<StartAdTimePoint> { a, b ->
        (b.time - a.time).toInt()
    }

    /**
     * When the server changes, the current ad is cancelled, pending starts are dropped and the
     * request timeline is reset to {0}, which forces an immediate fetch from the new URL. A null
     * or blank URL leaves everything as it was.
     */
    @Synchronized
    private fun checkAndUpdateNewTvisUrlServer(actualTvisUrl: String?) {
        if (!actualTvisUrl.isNullOrBlank() && actualTvisUrl != lastTvisServerUrl) {
            lastTvisServerUrl = actualTvisUrl
            currentAd?.cancel()
            requestTimeline.clear()
            requestTimeline.add(0)
            startTimeline.clear()
        }
    }

    /**
     * Returns the first non-blank tvisUrl among the EPG's current entries and falls back to
     * configTvisUrl when there is none.
     */
    private fun getActualTvisUrl() =
        epgProvider()?.currentTvis?.firstOrNull { it?.tvisUrl.isNullOrBlank().not() }?.tvisUrl
            ?: configTvisUrl

    /**
     * Here frameTimestamp is the effective tick time passed in by fetchIfNeeded, not the field of
     * the same name.
     */
    private suspend fun fetch(serverUrl: String?, frameTimestamp: Long) {

        if (serverUrl == null) return

        val randomUInt = TrackingUtils.getRandomU32Int().toString()

        val tvisVastProcessingListener = NonLinearVastProcessingListener(
            statisticTracker.invoke()
        )
        val complesSettings = ComplexSettings(
            nonLinearContainer = ::nonLinearAdContainer,
            context = { nonLinearAdContainer.context },
            onURLClick = onURLClick,
            nonLinearVastProcessingListener = tvisVastProcessingListener,
            nonLinearVastViewProcessingListener = nonLinearVastViewProcessingListener,
            otherParams = adMustacheResolver()?.getParamsFormAdEngine(randomUInt),
            userAgent = userAgent
        )
        // The URL passes through the mustache resolver and then the bracket resolver, with the
        // same random value that goes into otherParams.
        val url = prepareUrl(serverUrl, randomUInt)

        if (url.isEmpty()) {
            statisticTracker()?.tvisError(java.lang.IllegalArgumentException("Vast url is null or empty"))
            return
        }
        try {
            val adViewer = AdViewerMiddleware(complesSettings, url)

            // The callback is assigned before prepareAd so it is in place when endProcessingAd
            // fires. Example: with no extensions and a tick time of 50000, the ad is queued to
            // start at 50000 and the next request is set for 80000.
            tvisVastProcessingListener.onEndProcessingAd = { ad ->
                // Start Ad Time
                val startTime =
                    ad?.extensions?.filterIsInstance<Extension.TVISDisplayAt>()
                        ?.firstOrNull()?.value ?: frameTimestamp
                synchronized(this@TvisService) { startTimeline.add(StartAdTimePoint(ad = adViewer, time = startTime)) }

                //Schedule Request
                val nextRequest =
                    ad?.extensions?.filterIsInstance<Extension.TVISNextRequestAt>()
                        ?.firstOrNull()?.value ?: (frameTimestamp + NEXT_REQUEST_DEFAULT)
                synchronized(this@TvisService) { requestTimeline.add(nextRequest) }
            }

            adViewer.prepareAd()
        } catch (e: Exception) {
            // A failed prepare still schedules a retry, so requests continue every 30 seconds.
            val nextRequest = frameTimestamp + NEXT_REQUEST_DEFAULT
            synchronized(this@TvisService) { requestTimeline.add(nextRequest) }
            statisticTracker()?.tvisError(e)
        }
    }

    @Synchronized
    private fun fetchIfNeeded(timestamp: Long) {
        // Every past request time is cleared together and a single fetch is launched. Example:
        // with the timeline {30000, 0} at time 5000, the 0 is removed and fetched, and 30000
        // stays.
        if (requestTimeline.firstOrNull { it < timestamp } != null) {
            requestTimeline.removeAll { it < timestamp }
            launch(Dispatchers.IO) {
                statisticTracker()?.tvisRequest()
                fetch(lastTvisServerUrl, timestamp)
            }
        }
    }

    @Synchronized
    private fun playAdIfNeeded(timestamp: Long) {
        // Starts more than tvisDisplayAtMaxGapSec seconds in the past are dropped. Because the set
        // is descending, findLast returns the earliest remaining due point. Example: with a gap of
        // 10 s, time 100000 and points 85000, 95000 and 99000, 85000 expires, 95000 is chosen and
        // both are removed.
        startTimeline.removeAll { it.time + tvisDisplayAtMaxGapSec * 1000 < timestamp }
        startTimeline.findLast {
            it.time < timestamp
        }?.let { ad ->
            startTimeline.removeAll { return@removeAll it.time < timestamp }
            if (currentAd == null && canPlayAd()) {
                currentAd = ad.ad
                // currentAd is set before the coroutine starts, so adIsPlayingNow() reports true
                // from this point until playAd returns or throws.
                launch(Dispatchers.Main) {
                    nonLinearAdContainer.visibility = View.VISIBLE
                    try {
                        ad.ad.playAd()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    nonLinearAdContainer.visibility = View.GONE
                    currentAd = null
                }
            }
        }
    }

    fun adIsPlayingNow() = currentAd != null

    private val nonLinearVastViewProcessingListener = object : VastViewOverlayTrackingListener {
        override fun goTo() {
            Loggi.d("Click on NON_LINEAR advert")
        }

        override fun onBuffering(isBuffered: Boolean) {
        }

        override fun onClose() {
            Loggi.d("Click on close NON_LINEAR advert")
        }

        override fun onExpanded() {
            statisticTracker()?.tvisExpanded()
        }

        override fun onPlay() {
            Loggi.d("Click on play NON_LINEAR advert")
        }

        override fun onSizeChanged(left: Double, top: Double, width: Double, height: Double) {
            // The listener reports percentages, which are converted to fractions (25.0 becomes
            // 0.25). The container must be a NonLinearContainerView; the update runs on the main
            // thread because it touches the view.
            launch(Dispatchers.Main) {
                (nonLinearAdContainer as NonLinearContainerView).setPositions(
                    left.toFloat() / 100f,
                    top.toFloat() / 100f,
                    width.toFloat() / 100f,
                    height.toFloat() / 100f
                )
            }
        }

        override fun onSkip() {
            Loggi.d("Click on skip NON_LINEAR advert")
        }

        override fun onTimeUpdate(durationSec: Int) {
        }
    }

    /**
     * Reports ad lifecycle events to the statistics tracker and forwards the end of processing to
     * the scheduling callback that fetch sets.
     */
    private class NonLinearVastProcessingListener(val statisticTracker: ValvoroStatisticTracker?) :
        VastProcessingListener {
        var onEndProcessingAd: ((Ad.InLine?) -> Unit)? = null

        override fun endPlayingAd(ad: Ad.InLine?, vastSessionId: String?) {
            Loggi.d("NON_LINEAR $ad playing is finished")
            statisticTracker?.tvisEnd()
        }

        override fun endProcessingAd(ad: Ad.InLine?, vastSessionId: String?, yandexDuration: Int?) {
            Loggi.d("NON_LINEAR $ad processing is finished")
            onEndProcessingAd?.invoke(ad)
        }


        override fun gotErrorWhileUnwrap(ad: Ad.Wrapper?, error: Throwable, vastSessionId: String?) {
            Loggi.w("NON_LINEAR $ad has wrapping error")
            statisticTracker?.tvisError(error)
        }

        override fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper?, vastSessionId: String?) {
            Loggi.w("NON_LINEAR $ad wrapper has nobanner")
        }

        override fun gotWrapperAd(ad: Ad.Wrapper?, vastSessionId: String?) {
            Loggi.d("NON_LINEAR $ad has wrapper")
        }

        override fun startPlayingAd(ad: Ad.InLine?, vastSessionId: String?) {
            Loggi.w("NON_LINEAR ad $ad is start playing")
            statisticTracker?.tvisStart()
        }
    }

    /**
     * Each resolver is skipped when its provider returns null, and the URL then passes through
     * unchanged.
     */
    private fun prepareUrl(url: String, randomUInt: String) = (adMustacheResolver()?.prepareUrl(
        url, randomUInt
    ) ?: url).let { adBracketResolver()?.prepareUrl(it) ?: it }


    /**
     * Only records the timestamp; the loop picks it up on its next check.
     */
    fun act(actTimestamp: Long) {
        newFrameTimestamp = actTimestamp
    }

    fun start() {
        // The first loop runs one tick without adding to delta, repeating if act() changed the
        // timestamp in between, and then breaks. The second loop advances delta by PERIOD per
        // tick. Example: after act(50000) the ticks use 50000, 51000 and 52000 until a new
        // timestamp resets delta to 0.
        checkLoop = launch(Dispatchers.IO) {
            while (isActive) {
                deltaTimestamp = 0
                if (frameTimestamp == newFrameTimestamp) {
                    adBracketResolver()?.setFrameTimestamp(frameTimestamp)

                    val actualTvisUrl = getActualTvisUrl()
                    checkAndUpdateNewTvisUrlServer(actualTvisUrl)
                    playAdIfNeeded(frameTimestamp + deltaTimestamp)
                    fetchIfNeeded(frameTimestamp + deltaTimestamp)

                    delay(PERIOD)
                    break
                } else frameTimestamp = newFrameTimestamp
            }
            // This loop has no isActive check of its own; cancellation ends it through delay or
            // through the check in the inner loop.
            while (true) {
                deltaTimestamp += PERIOD
                // A new frame timestamp restarts the offset counting
                while (frameTimestamp != newFrameTimestamp) {
                    frameTimestamp = newFrameTimestamp
                    if (!isActive) return@launch
                    deltaTimestamp = 0
                }
                adBracketResolver()?.setFrameTimestamp(frameTimestamp)

                val actualTvisUrl = getActualTvisUrl()
                checkAndUpdateNewTvisUrlServer(actualTvisUrl)
                playAdIfNeeded(frameTimestamp + deltaTimestamp)
                fetchIfNeeded(frameTimestamp + deltaTimestamp)

                delay(PERIOD)
            }
        }
    }
}
