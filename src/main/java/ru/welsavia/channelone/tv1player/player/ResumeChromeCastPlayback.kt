/*
 * Moves playback from Chromecast back to the local player. It restores views, restarts the player,
 * reports that the cast stream stopped and re-announces cast availability.
 */
package ru.welsavia.channelone.tv1player.player

class ResumeChromeCastPlayback(private val fragment: ValvoroTVPlayerFragment) : () -> Unit {
    override fun invoke() {
        fragment.apply {
            showViewsAfterChromecast()
            restartPlayer(true)
            chromeCastStreamListener.onStreamStop()
            chromeCastIsAvailableListener.onChromeCastIsAvailableListener(isStateCorrectForChromeCast() && chromeCastService?.isAvailableDevices == true)
        }
    }
}
