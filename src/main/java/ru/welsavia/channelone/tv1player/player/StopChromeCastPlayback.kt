/*
 * Hands playback to Chromecast: it stops the local player, hides views, reports cast as
 * unavailable and signals that the stream started.
 */
package ru.welsavia.channelone.tv1player.player

class StopChromeCastPlayback(private val fragment: ValvoroTVPlayerFragment) : () -> Unit {
    override fun invoke() {
        fragment.valvoroTVPlayer?.stop()
        fragment.hideViewsForChromecast()
        fragment.chromeCastIsAvailableListener.onChromeCastIsAvailableListener(false)
        fragment.chromeCastStreamListener.onStreamStart()
    }
}
