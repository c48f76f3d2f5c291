/*
 * Prefetches the next mid-roll creative when the current ad view reaches its third quartile,
 * working on an IO coroutine. It caches the following view in the same middleware when one exists.
 * Otherwise it prepares the next queued mid-roll middleware under load-time measurement and caches
 * that middleware's first view. Any exception is reported as a mid-roll creative error.
 */
package ru.welsavia.channelone.tv1player.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.welsavia.channelone.tv1player.ad.AdViewerMiddleware
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.interfaces.AdView

internal class MidRollAdViewListener(
    private val scope: CoroutineScope,
    private val currentAd: AdViewerMiddleware,
    private val player: ModernValvoroTVPlayer,
) : AdViewListener {

    override fun onAdThirdQuartile(view: AdView) {
        scope.launch(Dispatchers.IO) {
            try {
                // Start caching the next ad view while the current one is still playing
                val adViews = currentAd.getAllViews()
                val indexOfCurrentAdView = adViews.indexOf(view)
                // An index of -1 (view not found) or the last index falls through to the next
                // middleware; for example, with 3 views, index 2 does.
                if (indexOfCurrentAdView != -1 && indexOfCurrentAdView != adViews.size - 1) {
                    val nextAdView = adViews[indexOfCurrentAdView + 1]
                    nextAdView.beginCaching()
                    return@launch
                }

                val nextMiddleware = player.midRollAdViewers.peek()
                player.measureAdLoadingTime { nextMiddleware?.prepareAd() }

                // With no queued middleware, nextMiddleware is null, so nothing is prepared or
                // cached.
                val nextAdView = nextMiddleware?.getAllViews()?.firstOrNull()
                nextAdView?.beginCaching()
            } catch (e: Exception) {
                player.trackCreativeError(AdType.MIDROLL, e)
            }
        }
    }
}
