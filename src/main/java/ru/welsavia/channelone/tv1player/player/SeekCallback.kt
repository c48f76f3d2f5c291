/*
 * Forwards the position fixed at construction to the listener's onSeek, so each position needs its
 * own instance.
 */
package ru.welsavia.channelone.tv1player.player

internal class SeekCallback(private val fragment : ValvoroTVPlayerFragment, private val position: Int) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onSeek(position)
    }
}
