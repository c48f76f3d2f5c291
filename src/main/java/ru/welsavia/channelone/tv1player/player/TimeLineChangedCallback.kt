/*
 * Forwards the timestamp fixed at construction to the listener's onTimelineChanged, so each
 * timestamp needs its own instance.
 */
package ru.welsavia.channelone.tv1player.player

internal class TimeLineChangedCallback(private val fragment: ValvoroTVPlayerFragment,
                                       private val timestamp: Long): () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onTimelineChanged(timestamp)
    }
}
