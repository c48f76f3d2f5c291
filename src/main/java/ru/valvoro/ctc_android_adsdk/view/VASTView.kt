/*
 * VASTView plays the ads of a VAST document inside a full-size frame, with an overlay on top that
 * reports user actions back through the VastViewOverlayListener methods. prepare() must run first:
 * it stores the document and settings, inflates the layout and adds the overlay. Ads are resolved
 * lazily: unwrap follows wrapper chains by fetching each referenced document, and each resolved
 * in-line ad feeds both the meta lookup and the playback coroutines. play() awaits those
 * coroutines in list order. A linear ad runs as a PlayerItem, which ends when its channel gets a
 * value; an ad with only a non-linear creative runs as a NonLinearItem in a WebView until it times
 * out or release() ends it.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import ru.valvoro.core.DelayedArray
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
import ru.valvoro.ctc_android_adsdk.network.NetworkManagerImpl
import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerMeta
import ru.valvoro.models.Ad
import ru.valvoro.models.Creative
import ru.valvoro.models.Extension
import ru.valvoro.models.FileType
import ru.valvoro.models.MediaFile
import ru.valvoro.models.TrackingEvent
import ru.valvoro.models.VAST
import ru.valvoro.models.VideoClick

class VASTView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), AdView, VastViewOverlayListener {
    /**
     * Only media files whose type is in this list can be picked for playback; the list is read
     * when each PlayerItem is built.
     */
    var mediaFileTypes: Array<String> = arrayOf("video/mp4")
    private var isPlay = true
    /**
     * Set by prepare(); every lazy ad property reads it, so none may be touched before prepare().
     */
    internal lateinit var vast: VAST
    /**
     * The item that the overlay callbacks and release() act on; each linear ad replaces it as it
     * starts, and it still points at the last one after playback.
     */
    internal var currentPlayerItem: PlayerItem? = null
    /**
     * Kept so release() can end a non-linear ad before its suggested duration runs out.
     */
    private var nonLinearItem: NonLinearItem? = null
    internal var settings: VastSettings? = null
    private var adIterator: Iterator<Ad>? = null
    /**
     * Shared with each PlayerItem through its canGoto property; preparePlayerForNewAd sets it to
     * true, and goto() does nothing while it is false.
     */
    private var canGoto = false
    private var clickableAd = false
    internal lateinit var vastViewOverlay: VastViewOverlay
    /**
     * Listeners here get onAdError when a linear ad fails.
     */
    override val multicast = MulticastDelegate<AdViewListener>()

    /**
     * The tracking listener is told first, and then the item does its own skip tracking and reset
     * and sends the channel signal that ends the ad's wait.
     */
    override fun onSkip() {
        settings?.vastTrackingListener?.onSkip()
        currentPlayerItem?.skip()
    }

    /**
     * Close sends false on the channel, but the play loop only waits for a value to arrive, so the
     * next ad follows just as it does after a skip.
     */
    override fun onClose() {
        settings?.vastTrackingListener?.onClose()
        currentPlayerItem?.close()
    }

    override fun onGoto(context: VastViewGoToContext) {
        settings?.vastTrackingListener?.goTo()
        currentPlayerItem?.goto(context)
    }

    /**
     * resume() also hits the creative's resume tracking; the overlay is then switched to its
     * playing state.
     */
    override fun onPlay() {
        settings?.vastTrackingListener?.onPlay()
        currentPlayerItem?.resume()
        vastViewOverlay.isPlaying(true)
    }

    /**
     * end() completes the non-linear item's deferred, so its play() stops waiting before its
     * timeout and removes the page.
     */
    override fun release() {
        currentPlayerItem?.reset()
        nonLinearItem?.end()
    }

    /**
     * One random id per view, passed with every processing-listener callback so all events of this
     * view can be grouped.
     */
    internal val sessionId = UUID.randomUUID().toString()

    init {
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Built on first access, which must come after prepare() has set vast, or the lateinit throws.
     * Each ad's resolution starts as the DelayedArray produces it.
     */
    internal val vastAds by lazy {
        VastAds(this)()
    }
    /**
     * One deferred per ad, giving that ad's meta, or null when the ad resolved to null; each
     * starts as soon as this list is first read.
     */
    internal val vastMetas by lazy {
        vastAds.map { adPromise ->
            GlobalScope.async { adPromise.await()?.meta }
        }
    }
    /**
     * Only the first ad's meta counts. If there are no ads, first() throws inside the coroutine,
     * and getMeta rethrows it when it awaits.
     */
    private val metaPromise by lazy {
        GlobalScope.async { vastMetas.first().await() }
    }

    /**
     * A null meta, from a failed or empty first ad, is reported as NoBannerMeta.
     */
    override suspend fun getMeta() : AdMeta = metaPromise.await() ?: NoBannerMeta

    /**
     * Losing focus pauses the player and the overlay; getting focus back does not resume anything,
     * which only onPlay does.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (!hasWindowFocus) {
            findViewById<PlayerLayerView?>(R.id.player_layer)?.pause()
            vastViewOverlay.isPlaying(false)
        }
    }

    /**
     * Resolution runs on GlobalScope's default dispatcher and starts at depth 0.
     */
    internal fun fetchAdContentAsync(ad: Ad): Deferred<Ad.InLine?> = GlobalScope.async {
        unwrap(ad, 0)
    }

    /**
     * Works recursively. An in-line ad is returned as is. A wrapper's referenced document is
     * fetched, its first ad gets the wrapper added through Ad's += operator, and that ad is
     * unwrapped one level deeper. Anything else gives null. The depth check throws at 5, but every
     * deeper call happens inside the parent's try, so the wrapper at depth 4 catches the
     * exception, reports it and hits its error URLs. The result is then null, with nothing thrown
     * out of fetchAdContentAsync.
     */
    internal suspend fun unwrap(wrapper: Ad?, nestingCount: Int): Ad.InLine? {
        if (nestingCount >= 5) throw Exception("Vast loading recursion")
        if (wrapper is Ad.InLine) {
            settings?.vastProcessingListener?.endProcessingAd(wrapper, sessionId)
            return wrapper
        }
        if (wrapper is Ad.Wrapper) {
            settings?.vastProcessingListener?.gotWrapperAd(wrapper, sessionId)
            try {
                val vastXml = NetworkManagerImpl.getData(
                    wrapper.referenceUri,
                    settings?.forceHttps ?: false
                )
                val vast = VAST.init(vastXml)
                // Only the first ad of the fetched document is followed; any further ads in it are
                // dropped.
                val ad = vast.ads.firstOrNull()
                ad?.let {
                    it += wrapper
                } ?: let {
                    // A fetched document with no ads is reported here, and the recursive call
                    // below then returns null for it.
                    settings?.vastProcessingListener?.gotNoBannerWhileUnwrap(wrapper, sessionId)
                }
                return unwrap(ad, nestingCount + 1)
            } catch (e: Exception) {
                settings?.vastProcessingListener?.gotErrorWhileUnwrap(wrapper, e, sessionId)
                // Each of the wrapper's error strings is hit as a URL after any fetch, parse or
                // deeper failure.
                wrapper.errors.map { Uri.parse(it) }.forEach(::hitUrl)
            }
        }
        return null
    }

    /**
     * Needs settings to be non-null, because of the !!. The overlay's go-to control shows only for
     * a clickable ad on a non-TV player, and a tap on the player layer then opens the
     * click-through as Fullscreen.
     */
    private fun setClickableAd(value: Boolean) {
        vastViewOverlay.canGoto(value && !settings!!.isTvPlayer)
        clickableAd = value
        if (clickableAd) {
            if (!settings!!.isTvPlayer) {
                findViewById<PlayerLayerView?>(R.id.player_layer)?.setOnClickListener {
                    currentPlayerItem?.goto(VastViewGoToContext.Fullscreen)
                }
            }
        }
    }

    /**
     * data must be a VAST or the cast throws; settings that are not VastSettings leave settings
     * null, so every listener call and the forceHttps flag fall back to their null-safe defaults.
     */
    override fun prepare(data: kotlin.Any?, adSettings: AdSettings) {
        vast = data as VAST
        settings = adSettings as? VastSettings
        LayoutInflater.from(context).inflate(R.layout.view_vast_v, this, true)
        setBackgroundColor(Color.BLACK)
        // The host's overlay producer wins; otherwise the built-in overlay is used. It is added
        // after the inflated layout, so it sits above the player.
        vastViewOverlay = settings?.vastViewOverlayProducer?.invoke() ?: AdSDKVastViewOverlay(context)
        vastViewOverlay.setActionListener(this)
        addView(vastViewOverlay.getView())
        // When pods exist, their ads are taken from the second element of each pair and the plain
        // ad list is ignored.
        adIterator = if (vast.pods.isNotEmpty())
            vast.pods.map { it.second }.iterator()
        else
            vast.ads.iterator()
    }

    /**
     * Each ad runs on the main thread. An ad that resolved to null is skipped. Otherwise the
     * coroutine suspends until the item's channel receives a value, which happens on success,
     * error, skip or close. An ad with no linear creative shows its non-linear one instead, until
     * that ends.
     */
    internal val playAds by lazy {
        vastAds.map { adPromise ->
            GlobalScope.async(Dispatchers.Main) {
                val ad = adPromise.await() ?: return@async
                val nonLinear = ad.creatives.filterIsInstance<Creative.NonLinear>().firstOrNull()
                // Only an ad with a non-linear creative and no linear one goes down this path; an
                // ad with both plays its linear creative.
                if (nonLinear != null && ad.creatives.none { it is Creative.Linear }) {
                    val item = NonLinearItem(ad, nonLinear)
                    nonLinearItem = item
                    settings?.vastProcessingListener?.startPlayingAd(ad, sessionId)
                    item.play()
                    settings?.vastProcessingListener?.endPlayingAd(ad, sessionId)
                    return@async
                }
                val item = PlayerItem(ad)
                currentPlayerItem = item
                // The player is reset and configured before startPlayingAd is reported, so the
                // listener sees the ad start with the item already wired.
                item.preparePlayerForNewAd()
                settings?.vastProcessingListener?.startPlayingAd(ad, sessionId)
                // Waits for the job that starts the player and then receives one channel value.
                item.play().join()
                settings?.vastProcessingListener?.endPlayingAd(ad, sessionId)
            }
        }
    }

    /**
     * Awaits the playback coroutines in list order; an exception in any of them is rethrown here
     * and stops the loop before later ones are awaited.
     */
    private val playPromise by lazy {
        GlobalScope.async(Dispatchers.Main) {
            for (adPlayback in playAds) {
                adPlayback.await()
            }
        }
    }

    /**
     * Every call shares the same lazy promise, so the ads play once per view and later calls just
     * wait for that run.
     */
    override suspend fun play() {
        playPromise.await()
    }

    /**
     * One linear ad. It becomes the player's listener, sets up overlay state and time-point
     * handlers, chooses a media file, and signals the end of the ad on its channel: true after
     * completion, error or skip, and false after close.
     */
    inner class PlayerItem(val ad: Ad.InLine) : UserPlayerActions, PlayerLayerViewDelegate {
        /**
         * A rendezvous channel: each send runs in its own launched coroutine and waits there until
         * play() receives, so the caller that sends never blocks.
         */
        internal val channel = Channel<Boolean>()
        internal val vastView: VASTView get() = this@VASTView
        private var active: Boolean = false
        override fun isActive() = active
        /**
         * Activating attaches this item as the player's listener; deactivating detaches it and
         * pauses the player.
         */
        override fun setActive(value: Boolean) {
                active = value
                if (active)
                    player?.let { it.listener = this }
                else {
                    player?.let { it.listener = null; it.pause() }
                }
            }
        /**
         * The overlay update is posted to the main thread, so this setter can be called from any
         * thread.
         */
        internal var canSkip = false
            set(value) {
                field = value
                GlobalScope.launch(Dispatchers.Main) { vastViewOverlay.canSkip(value) }
            }
        internal var canClose = false
            set(value) {
                field = value
                GlobalScope.launch(Dispatchers.Main) { vastViewOverlay.canClose(value) }
            }
        private var canGoto: Boolean
            get() = this@VASTView.canGoto
            set(value) {
                this@VASTView.canGoto = value
            }

        private var isLoading = false
            set(value) {
                field = value
                GlobalScope.launch(Dispatchers.Main) { vastViewOverlay.isLoading(value) }
            }
        /**
         * The getter reads the view's own clickable flag, not the backing field; the setter
         * updates both of them and the overlay.
         */
        private var interactive = false
            get() = this@VASTView.isClickable
            set(value) {
                field = value
                this@VASTView.isClickable = value
                vastViewOverlay.isInteractive(value)
            }
        /**
         * Makes the impression and start tracking fire once per ad, even when ReadyToPlay is
         * reported more than once.
         */
        private var lastAdId: String? = null
        private var isPlaying = false
        /**
         * Looked up once, at construction; if the layout holds no player layer, every player call
         * on this item does nothing.
         */
        private val player: PlayerLayerView? = this@VASTView.findViewById(R.id.player_layer)
        /**
         * Throws if the ad has no linear creative (the play loop shows a non-linear-only ad without
         * an item). That exception fails this ad's playback Deferred, and the play loop awaits it.
         */
        internal val creative = ad.creatives.filterIsInstance<Creative.Linear>().first()
        /**
         * A null entry has a null type, which is never in the list, so nulls are dropped here as
         * well.
         */
        private val files = creative.mediaFiles.filter { it?.type in mediaFileTypes }.toTypedArray()
        var file: MediaFile? = null

        /**
         * The item listens to the player from construction on, before preparePlayerForNewAd sets
         * the listener again.
         */
        init {
            setActive(true)
        }

        /**
         * Any playing report, true or false, clears the loading indicator.
         */
        override fun playerIsPlaying(player: PlayerLayerView, playing: Boolean) {
            isPlaying = playing
            isLoading = false
        }

        override fun playerBitrateChanged(
            player: PlayerLayerView,
            oldBitrate: Double,
            newBitrate: Double
        ) {
        }

        override fun playerLoadedTimeDidChange(
            player: PlayerLayerView,
            loadedDuration: Double,
            totalDuration: Double
        ) {

        }

        override fun playerPlayTimeDidChange(
            player: PlayerLayerView,
            currentTime: Double,
            totalTime: Double
        ) {

        }

        override fun playerStateDidChanged(player: PlayerLayerView, state: PlayerState) {
            when (state) {
                PlayerState.ReadyToPlay -> {
                    // The first ReadyToPlay for this ad id hits custom tracking and impression
                    // URLs, then start and creativeView; every ReadyToPlay makes the view
                    // interactive.
                    if (lastAdId != ad.ID) {
                        lastAdId = ad.ID
                        (ad.extensions
                            .map { it as? Extension.CustomTracking }
                            .mapNotNull { it?.value } +
                                ad.impression.mapNotNull { Uri.parse(it) }).forEach(::hitUrl)
                        track(TrackingEvent.EventType.start)
                        track(TrackingEvent.EventType.creativeView)

                    }
                    interactive = true
                }

                PlayerState.Buffering -> {
                    // While video is playing, a buffering report does not bring the loading
                    // indicator back.
                    if (!isPlaying)
                        isLoading = true
                }

                PlayerState.BufferFinished -> {
                    isLoading = false
                }

                PlayerState.PlayedToTheEnd -> {
                    success()
                }

                PlayerState.Error -> {
                    error()
                }

                else -> {
                }
            }
        }

        /**
         * Hits the error URLs of the view's current item. The true signal lets the play loop move
         * on, listeners get onAdError, and the player is released.
         */
        fun error() {
            currentPlayerItem?.ad?.errors?.forEach { hitUrl(Uri.parse(it)) }
            GlobalScope.launch { channel.send(true) }
            multicast.invoke { it.onAdError(this@VASTView) }
            reset()
        }

        private fun success() {
            track(TrackingEvent.EventType.complete)
            GlobalScope.launch { channel.send(true) }
            reset()
        }

        /**
         * Hits the URL of every tracking event of the given type, in declaration order.
         */
        fun track(type: TrackingEvent.EventType) {
            creative.trackingEvents.filter { it?.type == type }.forEach {
                Uri.parse(it?.trackUrl)?.run(::hitUrl)
            }
        }

        /**
         * Resets the counter to zero of the creative's duration and clears all per-ad flags before
         * applying the ad's extensions. Extensions are applied in order, so a later AdTitle
         * overrides an earlier one, and IsClickable overrides the false set here. Quartile
         * handlers are placed at 25, 50 and 75 percent of the duration: for 20 s, at 5, 10 and 15
         * s.
         */
        internal fun preparePlayerForNewAd() {
            updateCounter(0.0, creative.duration)
            player?.pause()

            setActive(true)
            canSkip = false
            canClose = false
            isLoading = true
            interactive = false
            isPlaying = false
            canGoto = true
            setClickableAd(false)
            vastViewOverlay.adTitleText(resources.getText(R.string.default_ad_title).toString())

            player?.pointsHandlers?.addAll(
                arrayListOf<TrackAction>(
                    Once(creative.duration * 0.25) { track(TrackingEvent.EventType.firstQuartile) },
                    Once(creative.duration * 0.5) { track(TrackingEvent.EventType.midpoint) },
                    Once(creative.duration * 0.75) { track(TrackingEvent.EventType.thirdQuartile) },
                    Any { current -> updateCounter(current, creative.duration) }
                )
            )

            ad.extensions.forEach { ext ->
                when (ext) {
                    is Extension.LinkTxt -> {
                        vastViewOverlay.adLinkText(ext.value)
                    }

                    is Extension.SkipTime -> {
                        // Skip becomes available once playback reaches the extension's value.
                        player?.pointsHandlers?.add(Once(ext.value) { canSkip = true })
                    }

                    is Extension.SkipTime2 -> {
                        // Close becomes available at its own, separate point.
                        player?.pointsHandlers?.add(Once(ext.value) { canClose = true })
                    }

                    is Extension.FiveSecondPoint -> {
                        // The extension's URL is hit at 5 seconds of playback.
                        player?.pointsHandlers?.add(
                            Once(5.0) { hitUrl(ext.value) }
                        )
                    }

                    is Extension.IsClickable -> {
                        setClickableAd(ext.value)
                    }

                    is Extension.AdTitle -> {
                        vastViewOverlay.adTitleText(ext.value)
                    }

                    else -> Unit
                }
            }
            player?.listener = this
            // Must come last, because choosing a file prepares the player's URL and seeks.
            selectMedia()
        }

        // Takes the first file under the bitrate limit, otherwise the first one at or above it
        private fun selectMedia(
            position: Double = .0,
            bitrate: Double = Double.MAX_VALUE
        ) {
            // Example with bitrates 800 and 2000 and the default limit: 800 is picked. With a
            // limit of 500, none is below it, so the first one at or above it, 800, is picked.
            // With no usable file at all, error() ends the ad.
            val files = files.filterNotNull()
            val selected = files.filter { it.bitrate < bitrate }.firstOrNull()
                ?: files.filter { it.bitrate >= bitrate }.firstOrNull()
                ?: files.firstOrNull() ?: return error()
            // Choosing the file already loaded leaves the player untouched.
            if (file == selected) return
            player?.prepareUrl(selected.url)
            player?.seek(position)

            file = selected
        }

        /**
         * The job completes only after one channel value arrives, and playAds joins it.
         */
        fun play(): Job = GlobalScope.launch(Dispatchers.Main) {
            player?.play()
            channel.receive()
        }

        override fun resume() {
            track(TrackingEvent.EventType.resume)
            player?.play()
        }

        override fun pause() {
            track(TrackingEvent.EventType.pause)
            player?.pause()
        }

        /**
         * A Label click also hits the AddClick URLs. Non-through clicks are hit as tracking, and
         * the first through click opens in an activity only if one resolves. CloseAct then decides
         * between close and pause; with no activity, the ad just continues.
         */
        override fun goto(goTocontext: VastViewGoToContext) {
            if (!canGoto) return
            if (goTocontext == VastViewGoToContext.Label) {
                ad.extensions.filterIsInstance<Extension.AddClick>().forEach { hitUrl(it.value) }
            }
            creative.videoClicks.filter { it?.type != VideoClick.ClickType.through }.forEach {
                it?.clickUrl?.let { hitUrl(it) }
            }
            creative.videoClicks.firstOrNull { it?.type == VideoClick.ClickType.through }?.let {
                val clickUrl = it.clickUrl ?: return@let
                val intent = Intent().apply {
                    action = Intent.ACTION_VIEW
                    data = clickUrl
                }
                if (intent.resolveActivity(context.packageManager) !== null) {
                    context.startActivity(intent)
                    val shouldClose = ad.extensions.filterIsInstance<Extension.CloseAct>()
                        .firstOrNull()?.value ?: false
                    if (shouldClose) {
                        this.close()
                    } else {
                        this.pause()
                    }
                }
            }
        }

        /**
         * The player is released before the false signal is sent.
         */
        override fun close() {
            track(TrackingEvent.EventType.close)
            reset()
            GlobalScope.launch { channel.send(false) }
        }

        /**
         * Skip tracking and the SkipAd URLs are hit before the player is released.
         */
        override fun skip() {
            track(TrackingEvent.EventType.skip)

            ad.extensions.filterIsInstance<Extension.SkipAd>().forEach { it.value?.let(::hitUrl) }

            reset()
            GlobalScope.launch { channel.send(true) }
        }

        /**
         * Releases the player but leaves this item as its listener.
         */
        override fun reset() {
            player?.pause()
            player?.releasePlayer()
            isPlaying = false
        }
    }

    /**
     * A non-linear creative: its first resource (the iframe page, or a static image) is shown over
     * the whole view, which the settings' tracking listener places in the player by the TVIS
     * extensions (percents; without them the whole player). It ends after its suggested duration,
     * or earlier when the view is released.
     */
    inner class NonLinearItem(val ad: Ad.InLine, private val creative: Creative.NonLinear) {
        /**
         * Completed by end(); play() waits on it for at most the suggested duration.
         */
        private val ended = CompletableDeferred<Unit>()

        suspend fun play() {
            val resource = creative.resources.firstOrNull()
            val page = WebView(context).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                settings.javaScriptEnabled = true
                webViewClient = WebViewClient()
                // The page takes the touches itself, so a tap is passed on as a click as well.
                setOnTouchListener { view, event ->
                    if (event.action == MotionEvent.ACTION_UP) view.performClick()
                    false
                }
                setOnClickListener { goto() }
            }
            when (resource?.fileType) {
                FileType.HTML -> page.loadUrl(resource.url)
                // An image is wrapped in an HTML img element stretched to fill the page.
                FileType.IMAGE -> page.loadDataWithBaseURL(null, "<img src=\"${resource.url}\" style=\"width:100%;height:100%\">", "text/html", null, null)
                else -> Unit
            }
            addView(page)
            // The percents default to a left and top of 0 and a width and height of 100.
            settings?.vastTrackingListener?.onSizeChanged(
                ad.extensions.filterIsInstance<Extension.TVISIFrameLeftInPlayerPercents>().firstOrNull()?.value ?: 0.0,
                ad.extensions.filterIsInstance<Extension.TVISIFrameTopInPlayerPercents>().firstOrNull()?.value ?: 0.0,
                ad.extensions.filterIsInstance<Extension.TVISIFrameWidthInPlayerPercents>().firstOrNull()?.value ?: 100.0,
                ad.extensions.filterIsInstance<Extension.TVISIFrameHeightInPlayerPercents>().firstOrNull()?.value ?: 100.0
            )
            // Impression and creativeView are hit as a linear ad hits its own when it is ready.
            (ad.extensions.filterIsInstance<Extension.CustomTracking>().map { it.value } +
                    ad.impression.map { Uri.parse(it) }).forEach(::hitUrl)
            // Only creativeView tracking is hit; the non-linear item has no start or quartile
            // events.
            creative.trackingEvents.filter { it?.type == TrackingEvent.EventType.creativeView }.forEach {
                Uri.parse(it?.trackUrl)?.run(::hitUrl)
            }
            // The suggested duration is in seconds: 15 gives a 15000 ms timeout. Either the
            // timeout or end() lets the page be removed.
            withTimeoutOrNull(creative.minSuggestedDuration * 1000L) { ended.await() }
            removeView(page)
        }

        /**
         * Hits the click tracking and opens the first click-through through the settings' handler.
         */
        private fun goto() {
            settings?.vastTrackingListener?.goTo()
            creative.videoClicksTracking.forEach(::hitUrl)
            creative.videoClicks.firstOrNull()?.clickUrl?.let { settings?.showUrlHandler?.invoke(it.toString()) }
        }

        /**
         * Completing twice has no effect; if it is called before play(), play() sets up and hits
         * tracking, then returns at once.
         */
        fun end() {
            ended.complete(Unit)
        }
    }

    /**
     * Posted to the main thread. The listener gets whole seconds, cut down rather than rounded:
     * 12.9 is reported as 12.
     */
    internal fun updateCounter(current: Double, total: Double) {
        GlobalScope.launch(Dispatchers.Main) {
            settings?.vastTrackingListener?.onTimeUpdate(current.toInt())
            vastViewOverlay.updateCounter(current, total)
        }
    }

    /**
     * Passes the forceHttps flag, which is false when there are no settings.
     */
    internal fun hitUrl(uri: Uri) {
        NetworkManagerImpl.touch(
            uri,
            settings?.forceHttps ?: false
        )
    }
}
