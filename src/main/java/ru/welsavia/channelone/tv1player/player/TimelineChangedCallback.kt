/*
 * Reports the timestamp captured at construction to the fragment's player listener as a timeline
 * change.
 */
package ru.welsavia.channelone.tv1player.player

class TimelineChangedCallback(
    private val fragment: ValvoroTVPlayerFragment,
    private val timestamp: Long
) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onTimelineChanged(timestamp)
    }
}
