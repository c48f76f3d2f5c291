/*
 * The two public constructors differ only in how they make a content provider. The lazy
 * preparation run builds that provider on the IO dispatcher, loads its data, prepares the view on
 * the main thread and resolves its meta. playAd waits for that run, plays the view inside the
 * class's own scope so that cancel stops it, and releases the view afterwards. adView and vast are
 * written by the preparation and read by adDurationMs and the listener methods. releaseView, which
 * clears adView, runs only on the main thread.
 */
package ru.welsavia.channelone.tv1player.ad

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

import ru.valvoro.ctc_android_adsdk.adSettings.ComplexSettings
import ru.valvoro.ctc_android_adsdk.adcontentproviders.VASTContentProvider
import ru.valvoro.ctc_android_adsdk.adcontentproviders.YandexInstreamContentProvider
import ru.valvoro.ctc_android_adsdk.network.NetworkManager
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.ctc_android_adsdk.view.YandexInstreamView
import ru.valvoro.extensions.toXml
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.AdView
import ru.valvoro.models.Creative
import ru.valvoro.models.VAST

/**
 * One ad of a slot, shown through the ad SDK: a VAST document fetched from an ad server URL, or a
 * Yandex instream ad. The ad is prepared once, whoever asks first, and its view is put into the
 * settings' inline container only while it plays.
 */
class AdViewerMiddleware private constructor(
    private val complexSettings: ComplexSettings,
    private val createContentProvider: suspend (Context) -> AdContentProvider<*>,
) {

    /**
     * Fetches the VAST text using the https and user-agent choices from the settings, then parses
     * it to XML for the provider.
     */
    constructor(complexSettings: ComplexSettings, url: String) : this(complexSettings, { context ->
        // A bad URL or a failed request is thrown by await, a document that is not XML by toXml.
        val vastXml = NetworkManager.getData(
            url,
            complexSettings.forceHttps,
            complexSettings.userAgent
        ).await()
        VASTContentProvider.create(vastXml.toXml(), context)
    })

    /**
     * The Yandex provider loads the ad itself from the page id, the target ref and the targeting
     * params.
     */
    constructor(
        complexSettings: ComplexSettings,
        adViewerPageId: String,
        adViewerTargetRef: String?,
        yaAdsNetworkSdkTargetingParamsList: HashMap<String, String>,
    ) : this(complexSettings, { context ->
        YandexInstreamContentProvider(
            adViewerPageId,
            adViewerTargetRef,
            yaAdsNetworkSdkTargetingParamsList,
            context
        )
    })

    /**
     * Uses the main dispatcher by default. The SupervisorJob keeps a failed child from cancelling
     * the scope, and cancel() ends everything started in it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Lets cancel(), which may be called from any thread, release the view on the main thread.
     */
    private val mainThreadHandler = Handler(Looper.getMainLooper())

    /**
     * Set on the main thread once the view is prepared, and cleared when it is released.
     */
    @Volatile
    private var adView: AdView? = null
    /**
     * Set only for VAST data and stays null for Yandex, which adDurationMs relies on.
     */
    @Volatile
    private var vast: VAST? = null

    /**
     * Held here as well, since the views' multicast keeps its listeners only weakly.
     */
    private var adViewListener: AdViewListener? = null

    /**
     * Started by the first prepareAd; every later call awaits the same run, so the ad is fetched
     * once and a failure is rethrown to each caller.
     */
    private val preparation = scope.async(Dispatchers.IO, start = CoroutineStart.LAZY) {
        // context() is called on an IO thread here.
        val contentProvider = createContentProvider(complexSettings.context())
        val data = contentProvider.getData().await()
        // Without an ad break the Yandex view never returns from play, so no ad fails here.
        if (data is YandexInstreamContentProvider.DataWrapper && data.data == null) {
            throw IllegalStateException("No Yandex instream ad was loaded")
        }
        // Set before the view is prepared, so adDurationMs can read the durations as soon as the
        // data exists.
        vast = data as? VAST
        withContext(Dispatchers.Main) { prepareView(contentProvider, data) }
        // Resolves the first ad, so the settings' processing listener hears endProcessingAd
        // before the ad is played.
        contentProvider.getMeta().await()
    }

    /**
     * The providers' views are both Views and AdViews, so the one kept as an AdView is put into
     * the container as a View.
     */
    private fun <T> prepareView(contentProvider: AdContentProvider<T>, data: Any?) where T : View, T : AdView {
        val view = contentProvider.adView()
            ?: throw IllegalStateException("The ad content provider has no view")
        view.prepare(data, complexSettings)
        // A listener set before preparation gets attached here.
        adViewListener?.let { view.multicast.addDelegate(it) }
        adView = view
    }

    /**
     * True until the preparation run ends. A failed or cancelled run also counts as ended, so this
     * reads false then too, and a later prepareAd rethrows the failure.
     */
    val isNeedToPrepare: Boolean
        get() = !preparation.isCompleted

    /**
     * In milliseconds, as the player converts it to seconds: the declared durations of the
     * VAST ads to be played (a wrapper not yet resolved counts as its own, usually zero), or the
     * Yandex ad player's duration once known. Zero when unknown.
     */
    val adDurationMs: Double
        get() {
            val view = adView
            if (view is YandexInstreamView) {
                // Zero until the Yandex player knows the duration.
                return view.instreamAdPlayer?.adDuration?.toDouble() ?: 0.0
            }
            val vast = vast ?: return 0.0
            // The view plays the pods when there are any, and all the ads otherwise.
            val ads = vast.pods.map { it.second }.ifEmpty { vast.ads }
            // Example: pods with linear durations 15 and 30 give 45 000.0. An ad without a linear
            // creative adds 0.
            return ads.sumOf { ad ->
                ad.creatives.filterIsInstance<Creative.Linear>().firstOrNull()?.duration ?: 0.0
            } * 1000.0
        }

    /**
     * The first call starts the lazy run, and every later call waits on the same run.
     */
    suspend fun prepareAd() {
        preparation.await()
    }

    /**
     * All three rolls prepare the same way.
     */
    suspend fun preRollLoading() = prepareWithLoadingOverlay()

    suspend fun midRollLoading() = prepareWithLoadingOverlay()

    suspend fun pauseRollLoading() = prepareWithLoadingOverlay()

    /**
     * The overlay, if the settings produce one, sits in the inline container with its animation
     * running until the preparation ends, however it ends.
     */
    private suspend fun prepareWithLoadingOverlay() {
        // The overlay is created and added on the main thread. Without a producer, nothing is
        // shown.
        val overlay = withContext(Dispatchers.Main) {
            complexSettings.adLoadingOverlayProducer?.invoke()?.also {
                complexSettings.inlineView().addView(it.view)
                it.startLoadingAnimation()
            }
        }
        try {
            prepareAd()
        } finally {
            if (overlay != null) {
                // NonCancellable lets the cleanup switch to the main thread even when the caller
                // was cancelled, so the overlay is still removed.
                withContext(NonCancellable + Dispatchers.Main) {
                    overlay.endLoadingAnimation()
                    (overlay.view.parent as? ViewGroup)?.removeView(overlay.view)
                }
            }
        }
    }

    /**
     * Returns when the ad has ended; the view is then released and taken out of the container.
     */
    suspend fun playAd() {
        prepareAd()
        // Null when the view was already released, for example by cancel, so there is nothing to
        // play.
        val view = adView ?: return
        // Running play in scope ties it to cancel(). Cancelling the caller only ends the wait, and
        // the ad keeps playing in scope.
        scope.async {
            // A view that is already in a container is left where it is.
            if ((view as View).parent == null) {
                complexSettings.inlineView().addView(view)
            }
            try {
                view.play()
            } finally {
                // Also runs when play throws or is cancelled.
                releaseView()
            }
        }.await()
    }

    /**
     * Stops the preparation or playback in progress; their callers get a CancellationException.
     */
    fun cancel() {
        scope.cancel()
        // The release is posted because releaseView touches views. If playAd's finally has already
        // released the view, the null check makes this call do nothing.
        mainThreadHandler.post { releaseView() }
    }

    /**
     * Replaces the listener set before; a view prepared later gets it too.
     */
    fun setAdViewListener(listener: AdViewListener) {
        // With no view yet, only the field changes, and prepareView attaches the listener later.
        adView?.multicast?.let { multicast ->
            adViewListener?.let { multicast.removeDelegate(it) }
            multicast.addDelegate(listener)
        }
        adViewListener = listener
    }

    /**
     * Empty before preparation and after release.
     */
    suspend fun getAllViews(): List<AdView> = adView?.getAllViews() ?: emptyList()

    /**
     * Runs on the main thread; a view already released is left alone.
     */
    private fun releaseView() {
        // Clearing the field before release means a second call, whether from cancel or from
        // playAd, finds null and stops.
        val view = adView ?: return
        adView = null
        view.release()
        ((view as View).parent as? ViewGroup)?.removeView(view)
    }
}
