/*
 * Two stream kinds, each carrying its string code.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

internal enum class StreamType(val value: String ) {
    MAIN_VIDEO("0"),
    BLACKOUT("1")
}
