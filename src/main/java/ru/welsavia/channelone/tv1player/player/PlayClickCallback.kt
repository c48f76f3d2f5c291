/*
 * When invoked, forwards a play-button click to the fragment's listener with no arguments.
 */
package ru.welsavia.channelone.tv1player.player

internal class PlayClickCallback(private val fragment : ValvoroTVPlayerFragment) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onPlayClick()
    }
}
