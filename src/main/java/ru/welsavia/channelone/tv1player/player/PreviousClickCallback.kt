/*
 * When invoked, forwards a previous-button click to the fragment's listener with no arguments.
 */
package ru.welsavia.channelone.tv1player.player

internal class PreviousClickCallback(private val fragment : ValvoroTVPlayerFragment) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onPreviousClick()
    }
}
