/*
 * Warms up the next pause-roll creative on the IO dispatcher once the current one reaches its
 * third quartile. Any failure in the lookup, preparation or caching is reported to the player's
 * creative-error tracking under the pause-roll type.
 */
package ru.welsavia.channelone.tv1player.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.welsavia.channelone.tv1player.ad.AdViewerMiddleware
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.interfaces.AdView

class PauseRollAdViewListener(
    private val scope: CoroutineScope,
    private val currentAd: AdViewerMiddleware,
    private val player: ModernValvoroTVPlayer
) : AdViewListener {

    // Starts caching the next creative so it is ready when the current one ends
    override fun onAdThirdQuartile(view: AdView) {
        scope.launch(Dispatchers.IO) {
            try {
                val allViews = currentAd.getAllViews()
                val index = allViews.indexOf(view)
                // A view inside the block that is not last hands off to its neighbour: index 1 of
                // 3 caches index 2, while index 2 of 3, or a view not found (-1), falls through to
                // the next queued ad.
                if (index != -1 && index != allViews.size - 1) {
                    allViews[index + 1].beginCaching()
                } else {
                    val nextAd = player.pauseRollAdViewers.peek()
                    // A null nextAd makes the safe calls skip preparation and caching without
                    // error.
                    player.measureAdLoadingTime { nextAd?.prepareAd() }
                    nextAd?.getAllViews()?.firstOrNull()?.beginCaching()
                }
            } catch (ex: Exception) {
                player.trackCreativeError(AdType.PAUSEROLL, ex)
            }
        }
    }
}
