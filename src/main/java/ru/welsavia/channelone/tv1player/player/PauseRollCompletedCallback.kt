/*
 * When invoked, passes false to the listener's advert callback, matching the pre-roll and mid-roll
 * completed callbacks.
 */
package ru.welsavia.channelone.tv1player.player

internal class PauseRollCompletedCallback(private val fragment: ValvoroTVPlayerFragment) : () -> Unit{
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false)
    }

}
