/*
 * Holds four buffer durations in milliseconds. A value of -1 in all four fields marks an unset
 * configuration, which createNoPropertiesLoadControl builds and hasNoProperties detects.
 */
package ru.welsavia.channelone.tv1player.player.model

import kotlin.jvm.JvmStatic

data class LoadControlsProperties(
    val minBufferMs: Int,
    val maxBufferMs: Int,
    val bufferForPlaybackMs: Int,
    val bufferForPlaybackAfterRebufferMs: Int
) {
    /**
     * True only when all four fields are -1, so a single set field makes it false.
     */
    fun hasNoProperties(): Boolean =
        this.minBufferMs == -1 &&
            maxBufferMs == -1 &&
            bufferForPlaybackMs == -1 &&
            bufferForPlaybackAfterRebufferMs == -1

    // Every value must reach its minimum, and the max buffer must not be below the min buffer
    val isValid: Boolean
        get() = minBufferMs >= 4000 &&
            maxBufferMs >= 5000 &&
            bufferForPlaybackMs >= 1500 &&
            bufferForPlaybackAfterRebufferMs >= 3000 &&
            maxBufferMs >= minBufferMs

    companion object {
        @JvmStatic
        fun createNoPropertiesLoadControl(): LoadControlsProperties {
            // This all -1 instance also fails isValid, since -1 is below each minimum.
            return LoadControlsProperties(-1, -1, -1, -1)
        }
    }
}
