/*
 * Declares callbacks for ad heartbeats and buffering changes, and the nested Empty object
 * implements both as no-ops.
 */
package ru.welsavia.channelone.tv1player.player

interface AdEventsListener {
    fun heartbeat(durationSec: Int)

    fun onBuffering(isBuffering: Boolean)

    object Empty : AdEventsListener {
        override fun heartbeat(durationSec: Int) = Unit

        override fun onBuffering(isBuffering: Boolean) = Unit
    }
}
