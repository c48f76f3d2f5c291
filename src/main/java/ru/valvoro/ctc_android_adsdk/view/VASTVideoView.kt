/*
 * Plays one VAST video ad inside a FrameLayout and reports what happens through tracking URLs and
 * listeners. `prepare` must run first: it sets the lateinit `model`, creates the `PlayerItem` and
 * attaches the overlay view. `beginCaching` and `play` start background and main-thread work in
 * the view's own coroutine scope. The inner `PlayerItem` registers as the player's delegate and
 * turns player state changes and overlay actions into tracking hits, overlay updates and
 * notifications. `release` resets the player and cancels the scope, so coroutines launched after
 * it do not run their bodies.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.PlayerLayerView
import ru.valvoro.ctc_android_adsdk.PlayerLayerViewDelegate
import ru.valvoro.ctc_android_adsdk.PlayerState
import ru.valvoro.ctc_android_adsdk.R
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewGoToContext
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayListener
import ru.valvoro.ctc_android_adsdk.cache.VideoPreLoadingService
import ru.valvoro.extensions.prepareUrl
import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.VastAdMeta
import ru.valvoro.models.Extension
import ru.valvoro.models.TrackingEvent.EventType
import ru.valvoro.models.VastVideoModel
import ru.valvoro.models.VideoClick
import kotlin.coroutines.CoroutineContext

class VASTVideoView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), AdView, VastViewOverlayListener, CoroutineScope {
    /**
     * A supervisor job is the parent of every launch and async here, so one failed child, such as
     * a failed URL hit, does not cancel its siblings.
     */
    private val job: CompletableJob = SupervisorJob()
    /**
     * Coroutines run on Default unless a launch names another dispatcher; UI work switches to Main
     * explicitly.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Default + job

    /**
     * Data model for VAST
     */
    internal lateinit var model: VastVideoModel

    /**
     * PlayerLayerView handler
     */
    internal var playerItem: PlayerItem? = null

    /**
     * AdSDK settings
     */
    internal var settings: VastSettings? = null

    /**
     * Overlay over player
     */
    internal var vastViewOverlay: VastViewOverlay? = null

    override var multicast: MulticastDelegate<AdViewListener> = MulticastDelegate()

    internal val preLoadingService = VideoPreLoadingService(context)

    /**
     * The async is created, and so started, on the first access of `value`, so repeated
     * `beginCaching` calls all await the same single caching job.
     */
    private val cachingDeferred = lazy { async(Dispatchers.IO) { this@VASTVideoView.cacheVideo() } }

    init {
        // The inflated layout provides `player_layer`, which `PlayerItem` looks up when it is
        // constructed, so inflation must happen before `prepare`.
        LayoutInflater.from(context).inflate(R.layout.view_vast_v, this, true)
        isFocusable = false
    }

    /**
     * Each overlay action first reports to the tracking listener and then acts on the player;
     * before `prepare` both targets are null and nothing happens.
     */
    override fun onSkip() {
        settings?.vastTrackingListener?.onSkip()
        playerItem?.skip()
    }

    override fun onClose() {
        settings?.vastTrackingListener?.onClose()
        playerItem?.close()
    }

    override fun onGoto(context: VastViewGoToContext) {
        settings?.vastTrackingListener?.goTo()
        playerItem?.goto(context)
    }

    override fun onPlay() {
        settings?.vastTrackingListener?.onPlay()
        playerItem?.resume()
        vastViewOverlay?.isPlaying(true)
    }

    /**
     * The player is reset and the preloader disposed first, then running children are cancelled,
     * and finally the scope's own job is cancelled.
     */
    override fun release() {
        playerItem?.reset()
        preLoadingService.dispose()
        coroutineContext.cancelChildren()
        coroutineContext.cancel()
    }

    /**
     * The unchecked cast throws if `data` is not a `VastVideoModel`. Settings of another type
     * become null, which also selects the default overlay.
     */
    override fun prepare(data: kotlin.Any?, adSettings: AdSettings) {
        model = data as VastVideoModel
        // Constructing `PlayerItem` makes it the player's listener through its init block.
        playerItem = PlayerItem()
        settings = adSettings as? VastSettings
        vastViewOverlay = settings?.vastViewOverlayProducer?.invoke() ?: AdSDKVastViewOverlay(context)
        vastViewOverlay?.setActionListener(this)
        // The producer may return a view that is already attached to another parent

        if (vastViewOverlay?.getView() != null) {
            (vastViewOverlay?.getView()?.parent as? ViewGroup)?.removeView(vastViewOverlay?.getView())
        }
        // The overlay is detached from any previous parent just above, so this call cannot fail
        // because the view already has a parent.
        addView(vastViewOverlay?.getView())
    }

    override fun beginCaching() {
        // This only awaits the shared deferred on IO; the caching work itself is not restarted.
        launch(Dispatchers.IO) { cachingDeferred.value.await() }
    }

    override suspend fun getAllViews(): List<AdView> = listOf(this)

    /**
     * Play ad
     */
    override suspend fun play() {
        // Waits for the play launch to finish, not just to start. With no playerItem, it returns
        // at once.
        playerItem?.play()?.join()
    }

    /**
     * Uses the value of the first `Exclusive` extension, and false when there is none; it needs
     * `model`, so it requires a prior `prepare`.
     */
    override suspend fun getMeta(): AdMeta {
        val result = model.extensions.filterIsInstance<Extension.Exclusive>().firstOrNull()?.value ?: false

        return VastAdMeta(result)
    }

    /**
     * Losing window focus pauses the player directly rather than through `PlayerItem.pause`, so no
     * pause tracking event is sent; the overlay is still told playback stopped.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)

        if (!hasWindowFocus) {
            findViewById<PlayerLayerView>(R.id.player_layer)?.pause()
            vastViewOverlay?.isPlaying(false)
        }
    }

    /**
     * Update time counter on overlay
     *
     * @param current Current time in player
     * @param total Total duration player
     */
    internal fun updateCounter(current: Double, total: Double) {
        // Posted to Main because callers may be on other threads. The listener gets whole seconds
        // truncated, so 12.9 is reported as 12.
        launch(Dispatchers.Main) {
            settings?.vastTrackingListener?.onTimeUpdate(current.toInt())
            vastViewOverlay?.updateCounter(current, total)
        }
    }

    /**
     * Base handler play/pause, error, complete, track
     */
    inner class PlayerItem : UserPlayerActions, PlayerLayerViewDelegate {
        /**
         * Looked up once, when the item is created. It is null if the layout lacks the id, which
         * is why every use is null-safe.
         */
        internal val player = findViewById<PlayerLayerView>(R.id.player_layer)

        /**
         * The channel has no buffer, so a send suspends until a receiver takes the value.
         */
        internal val channel = Channel<Boolean>()

        private var isPlaying = false
        private var isLoading = true
        private var interactive = false
        private var canSkip = false
        private var canClose = false
        private var canGoToByLabel = false
        private var canGoTo = false
        private var isActive = false

        private var lastAdId: String? = null

        init {
            setActive(true)
        }

        /**
         * Deactivating removes this item as listener and pauses the player, so state callbacks
         * stop reaching it.
         */
        override fun setActive(value: Boolean) {
            isActive = value

            if (value) {
                player?.listener = this
            }
            else {
                player?.listener = null
                player?.pause()
            }
        }

        override fun isActive() = isActive

        override fun playerIsPlaying(player: PlayerLayerView, playing: Boolean) {
            isPlaying = playing
        }

        override fun playerStateDidChanged(player: PlayerLayerView, state: PlayerState) {
            when (state) {
                PlayerState.ReadyToPlay -> {
                    // `ReadyToPlay` can arrive more than once for the same ad. Keying on `adId`
                    // makes impressions, start and creativeView fire once per ad: two ready states
                    // for the same id give one set of hits. Interactivity is still enabled each
                    // time.
                    if (lastAdId != model.adId) {
                        lastAdId = model.adId

                        (
                                model.extensions.mapNotNull {
                                    // Custom tracking URIs are hit together with the impression
                                    // URLs parsed from strings.
                                    when (it) {
                                        is Extension.CustomTracking -> it.value
                                        else -> null
                                    }
                                } +
                                        model.impression.mapNotNull { Uri.parse(it) }
                                ).forEach { hitUrl(it) }

                        track(EventType.start)
                        track(EventType.creativeView)
                    }

                    setInteractive(true)
                }
                PlayerState.Buffering -> {
                    setLoading(true)
                }
                PlayerState.BufferFinished -> {
                    setLoading(false)
                }
                PlayerState.PlayedToTheEnd -> success()
                PlayerState.Error -> error()
                else -> Unit
            }
        }

        internal fun setCanGoToByLabel(value: Boolean) {
            // With no settings the player counts as non-TV. On a TV player, going to the ad by
            // label is never enabled.
            val isTvPlayer = settings?.isTvPlayer ?: false

            canGoToByLabel = value && !isTvPlayer

            // The overlay update is posted to Main with the same combined value that was stored in
            // the field.
            launch(Dispatchers.Main) { this@VASTVideoView.playerItemCanGoToByLabel(value && !isTvPlayer) }
        }

        internal fun setCanSkip(value: Boolean) {
            canSkip = value

            launch(Dispatchers.Main) { this@VASTVideoView.playerItemCanSkip(value) }
        }

        internal fun setCanClose(value: Boolean) {
            canClose = value

            launch(Dispatchers.Main) { this@VASTVideoView.playerItemCanClose(value) }
        }

        private fun setLoading(value: Boolean) {
            isLoading = value

            launch(Dispatchers.Main) { this@VASTVideoView.playerItemIsLoading(value) }
        }

        /**
         * The flag is mirrored into the view's clickability, which `getInteractive` reads back,
         * and is passed on to the overlay.
         */
        private fun setInteractive(value: Boolean) {
            interactive = value
            isClickable = value

            vastViewOverlay?.isInteractive(value)
        }

        private fun getInteractive() : Boolean = isClickable

        override fun resume() {
            track(EventType.resume)
            player?.play()
        }

        override fun pause() {
            track(EventType.pause)
            player?.pause()
        }

        /**
         * Going to the ad needs `canGoTo`, and a Label context also needs `canGoToByLabel`. For
         * example, with `canGoTo` true and the label flag false, a Label request is ignored while
         * other contexts open the confirmation.
         */
        override fun goto(goTocontext: VastViewGoToContext) {
            if (!canGoTo || (goTocontext == VastViewGoToContext.Label && !canGoToByLabel)) return

            showDialog(goTocontext)
        }

        /**
         * The close event is tracked before the reset, and the close notification is launched
         * after it.
         */
        override fun close() {
            track(EventType.close)
            reset()

            // playerItemClose runs after the player has already been reset.
            launch { this@VASTVideoView.playerItemClose() }
        }

        /**
         * The skip event and the `SkipAd` URLs are sent before the reset. Listeners are notified
         * synchronously, and the channel sender runs later in a coroutine.
         */
        override fun skip() {
            track(EventType.skip)

            model.extensions.filterIsInstance<Extension.SkipAd>()
                    .mapNotNull { it.value }
                    .forEach { hitUrl(it) }

            // The player is released before the skip listeners and SkipChannelSender run.
            reset()
            multicast.invoke(SkipFinishedNotifier(this@VASTVideoView))
            launch { SkipChannelSender(this@VASTVideoView)() }
        }

        /**
         * Stops and releases the media only; the active flag, the listener and the overlay flags
         * are left as they are.
         */
        override fun reset() {
            player?.pause()
            player?.releasePlayer()
            isPlaying = false
        }

        /**
         * Every error URL is hit, the error channel is signalled asynchronously and listeners are
         * notified synchronously before the player is released.
         */
        fun error() {
            model.errors.forEach {
                Uri.parse(it)
                        ?.let { url -> hitUrl(url) }
            }

            launch { this@PlayerItem.playerItemErrorChannel() }

            multicast.invoke(PlayerItemErrorListener(this@VASTVideoView))

            reset()
        }

        /**
         * Run track action for adModel
         *
         * @param type Track create for that type Action
         * @see VastVideoModel
         */
        fun track(type: EventType) {
            // Null tracking entries never match, because `null?.type` cannot equal a real type.
            model.trackingEvents.filter { it?.type == type }
                    .mapNotNull { Uri.parse(it?.trackUrl) }
                    .forEach { hitUrl(it) }
        }

        /**
         * Returns the launched `Job` so that the outer `play` can join it.
         */
        fun play() = launch(Dispatchers.Main) { this@PlayerItem.playerItemPlay() }

        /**
         * Complete is tracked before the success sender is launched; the reset runs right away
         * without waiting for that coroutine.
         */
        private fun success() {
            track(EventType.complete)

            launch { SuccessChannelSender(this@PlayerItem, this@VASTVideoView)() }

            reset()
        }

        /**
         * Sets up the player for the current `model`: it resets the overlay flags, registers timed
         * handlers and then loads and rewinds the media.
         */
        internal fun preparePlayerForNewAd() {
            updateCounter(0.0, model.creativeDuration)

            player?.pause()
            setActive(true)
            setCanSkip(false)
            setCanClose(false)
            setLoading(true)
            setInteractive(false)

            // `canGoTo` comes from the first `IsClickable` extension. Going to the ad by label is
            // enabled at once only when there is no `StartTime` extension; otherwise a `StartTime`
            // handler may enable it later.
            canGoTo = model.extensions.filterIsInstance<Extension.IsClickable>().firstOrNull()?.value ?: false
            setCanGoToByLabel(canGoTo && model.extensions.none { it is Extension.StartTime })

            vastViewOverlay?.adTitleText(resources.getText(R.string.default_ad_title).toString())

            // Quartile handlers sit at fractions of `creativeDuration`, so 20.0 seconds gives 5,
            // 10 and 15. `addAll` appends and does not clear handlers added earlier.
            player?.pointsHandlers?.addAll(listOf(
                    Once(model.creativeDuration * 0.25, FirstQuartileTracker(this@PlayerItem, this@VASTVideoView)),
                    Once(model.creativeDuration * 0.50, MidpointTracker(this@PlayerItem, this@VASTVideoView)),
                    Once(model.creativeDuration * 0.75, ThirdQuartileTracker(this@PlayerItem, this@VASTVideoView)),
                    Any(CounterUpdater(this@VASTVideoView))
            ))

            // The model's `skipOffset` adds a further time at which skipping is enabled, next to
            // any `SkipTime` extension.
            model.skipOffset?.let {
                player?.pointsHandlers?.add(Once(it.toDouble(), DelayedSkipEnabler(this@PlayerItem)))
            }

            // Extensions can set overlay texts or add handlers. `FiveSecondPoint` always fires at
            // 5.0, and a `StartTime` handler is added only when `canGoTo` is true.
            model.extensions.forEach {
                when (it) {
                    is Extension.LinkTxt -> vastViewOverlay?.adLinkText(it.value)
                    is Extension.AdTitle -> vastViewOverlay?.adTitleText(it.value)
                    is Extension.SkipTime -> player?.pointsHandlers?.add(Once(it.value, SkipEnabler(this@PlayerItem)))
                    is Extension.SkipTime2 -> player?.pointsHandlers?.add(Once(it.value, CloseEnabler(this@PlayerItem)))
                    is Extension.FiveSecondPoint -> player?.pointsHandlers?.add(Once(5.0, FiveSecondHitter(this@PlayerItem, it)))
                    is Extension.StartTime -> if (canGoTo) player?.pointsHandlers?.add(Once(it.value, GoToByLabelEnabler(this@PlayerItem)))
                    else -> Unit
                }
            }

            // The listener is set again before the media is prepared from the cached URL through
            // the preloading service and rewound to 0.
            player?.listener = this
            player?.prepareCacheUrl(model.videoUrl, preLoadingService)
            player?.seek(0.0)
        }

        /**
         * A Label click also hits `AddClick` URLs. Every non-through click URL is hit as tracking,
         * and only the first through URL is opened.
         */
        internal fun openAd(goToContext: VastViewGoToContext) {
            if (goToContext == VastViewGoToContext.Label)
                model.extensions.filterIsInstance<Extension.AddClick>().forEach { hitUrl(it.value) }

            model.videoClicks.filter { it?.type != VideoClick.ClickType.through }
                    .mapNotNull { it?.clickUrl }
                    .forEach { hitUrl(it) }

            model.videoClicks.firstOrNull { it?.type == VideoClick.ClickType.through }?.clickUrl?.let {
                val showUrlHandler = settings?.showUrlHandler
                if (showUrlHandler != null) {
                    showUrlHandler(it.toString())
                } else {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = it
                    // If no activity can handle the intent, the method returns before the close or
                    // pause step below.
                    if (intent.resolveActivity(context.packageManager) == null) return
                    context.startActivity(intent)
                }

                // With a true `CloseAct` extension, listeners are notified and the ad closes;
                // otherwise playback is paused.
                if (model.extensions.filterIsInstance<Extension.CloseAct>().firstOrNull()?.value ?: false) {
                    multicast.invoke(PlayerItemOpenAdListener(this@VASTVideoView))
                    close()
                }
                else {
                    pause()
                }
            }
        }

        private fun showDialog(goToContext: VastViewGoToContext) {
            // Without `adShowConfirmation` in settings, nothing happens, so going to the ad never
            // proceeds.
            settings?.adShowConfirmation?.invoke(ShowDialogChoiceListener(this, goToContext, this@VASTVideoView))
        }

        internal fun hitUrl(uri: Uri) {
            // The URL is passed through `prepareUrl` with the settings' mustache values before it
            // is parsed again.
            val preparedUri = Uri.parse(uri.toString().prepareUrl(settings?.valuesForMustaches))

            // The request runs on IO in the view's scope, so `release` cancels it if it is still
            // pending.
            launch(Dispatchers.IO) { preparedUri.playerItemHitUrl(this@VASTVideoView) }
        }

        /**
         * These delegate callbacks are left empty.
         */
        override fun playerBitrateChanged(player: PlayerLayerView, oldBitrate: Double, newBitrate: Double) {
        }

        override fun playerLoadedTimeDidChange(player: PlayerLayerView, loadedDuration: Double, totalDuration: Double) {
        }

        override fun playerPlayTimeDidChange(player: PlayerLayerView, currentTime: Double, totalTime: Double) {
        }
    }
}
