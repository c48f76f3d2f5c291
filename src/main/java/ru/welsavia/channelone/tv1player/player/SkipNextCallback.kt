/*
 * Forwards a skip-next request to the fragment's player listener.
 */
package ru.welsavia.channelone.tv1player.player

class SkipNextCallback(
    private val fragment: ValvoroTVPlayerFragment
) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onSkipNext()
    }
}
