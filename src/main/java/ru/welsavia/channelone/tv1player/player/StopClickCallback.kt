/*
 * When invoked, forwards a stop-button click to the fragment's listener with no arguments.
 */
package ru.welsavia.channelone.tv1player.player

internal class StopClickCallback(private val fragment : ValvoroTVPlayerFragment) : () -> Unit{
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onStopClick()
    }

}
