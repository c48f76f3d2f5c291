/*
 * Mutable traffic counters for size, count, time and speed; createEmptyObject builds a new
 * all-zero instance on every call, so callers never share one.
 */
package ru.welsavia.channelone.tv1player.p2p

data class Traffic(var size: Long, var count: Int, var time: Long, var speed: Float) {

    companion object {
        fun createEmptyObject(): Traffic =
            Traffic(
                0,
                0,
                0,
                0f
            )
    }
}
