/*
 * Mirrors the pause-roll listener for pre-rolls: at the third quartile it caches the next view of
 * the current block on the IO dispatcher, or else prepares the head of the player's pre-roll
 * queue. Errors go to creative-error tracking tagged as pre-roll.
 */
package ru.welsavia.channelone.tv1player.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.welsavia.channelone.tv1player.ad.AdViewerMiddleware
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.interfaces.AdView

class PreRollAdViewListener(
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
                // The last view, or one missing from the list (index -1, including an empty list),
                // moves on to the queued ad. For example, with 2 views, index 0 caches index 1.
                if (index != -1 && index != allViews.size - 1) {
                    allViews[index + 1].beginCaching()
                } else {
                    val nextAd = player.preRollAdViewers.peek()
                    // Preparation runs inside the player's load-time measurement, and a null head
                    // skips it.
                    player.measureAdLoadingTime { nextAd?.prepareAd() }
                    nextAd?.getAllViews()?.firstOrNull()?.beginCaching()
                }
            } catch (ex: Exception) {
                player.trackCreativeError(AdType.PREROLL, ex)
            }
        }
    }
}
