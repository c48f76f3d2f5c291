/*
 * An AdEventsListener that ignores all heartbeat and buffering events.
 */
package ru.welsavia.channelone.tv1player.player

class EmptyAdEventsListener : AdEventsListener {

    override fun heartbeat(durationSec: Int) = Unit

    override fun onBuffering(isBuffering: Boolean) = Unit
}
