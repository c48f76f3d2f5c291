/*
 * Forwards a skip-previous request to the fragment's player listener unchanged.
 */
package ru.welsavia.channelone.tv1player.player

class SkipPreviousCallback(
    private val fragment: ValvoroTVPlayerFragment
) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onSkipPrevious()
    }
}
