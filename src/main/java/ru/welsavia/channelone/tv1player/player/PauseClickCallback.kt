/*
 * When invoked, forwards a pause-button click to the fragment's listener with no arguments.
 */
package ru.welsavia.channelone.tv1player.player

internal class PauseClickCallback(private val fragment : ValvoroTVPlayerFragment) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onPauseClick()
    }
}
