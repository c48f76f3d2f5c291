/*
 * Enumerates the nine states the timers can be in; declaration order fixes each constant's
 * ordinal.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

/**
 * State of the timers
 */
internal enum class TimerState {
    CREATED,
    INIT_BEFORE_STREAM_REQUEST,
    INIT_BEFORE_STREAM_START,
    BUFFERING,
    AD,
    PAUSED,
    MAIN_CONTENT,
    NULL,
    BLACKOUT
}
