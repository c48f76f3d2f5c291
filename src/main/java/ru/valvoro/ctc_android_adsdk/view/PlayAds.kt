/*
 * Maps each deferred inline ad of a VASTView to a GlobalScope coroutine that awaits the ad, makes
 * it the view's current player item, and plays it on the main dispatcher.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import ru.valvoro.core.DelayedArray
import ru.valvoro.models.Ad

class PlayAds(
    private val v: VASTView
): ()-> DelayedArray<Deferred<Ad.InLine?>, Deferred<Unit>> {
    override fun invoke() : DelayedArray<Deferred<Ad.InLine?>, Deferred<Unit>> = v.vastAds.map { deferredPlayerItemAd ->
        GlobalScope.async<Unit> {
            // A null ad ends this coroutine without playing anything or notifying the listener.
            val playerItemAd = deferredPlayerItemAd.await() ?: return@async
            val playerItem = v.PlayerItem(playerItemAd)
            v.currentPlayerItem = playerItem

            withContext(Dispatchers.Main) {
                v.settings?.vastProcessingListener?.startPlayingAd(playerItemAd, v.sessionId)
                // join suspends until playback finishes, so endPlayingAd is only reported after
                // play completes.
                playerItem.play().join()
                v.settings?.vastProcessingListener?.endPlayingAd(playerItemAd, v.sessionId)
            }
        }
    }
}
