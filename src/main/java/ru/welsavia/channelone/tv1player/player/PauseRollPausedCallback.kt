/*
 * When invoked, makes the same no-argument paused-advert call as the mid-roll and pre-roll paused
 * callbacks.
 */
package ru.welsavia.channelone.tv1player.player

internal class PauseRollPausedCallback(private val fragment: ValvoroTVPlayerFragment) : () -> Unit{
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer()
    }

}
