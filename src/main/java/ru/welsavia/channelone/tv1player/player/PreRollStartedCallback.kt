/*
 * When invoked, passes true to the listener's advert callback, as the mid-roll and pause-roll
 * started callbacks do.
 */
package ru.welsavia.channelone.tv1player.player

internal class PreRollStartedCallback(private val fragment: ValvoroTVPlayerFragment) : () -> Unit{
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true)
    }
}
