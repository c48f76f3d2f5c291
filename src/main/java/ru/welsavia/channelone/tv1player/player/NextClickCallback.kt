/*
 * When invoked, forwards a next-button click to the fragment's listener with no arguments.
 */
package ru.welsavia.channelone.tv1player.player

internal class NextClickCallback(private val fragment : ValvoroTVPlayerFragment) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onNextClick()
    }
}
