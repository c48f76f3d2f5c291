/*
 * Holds a located track; the found checks treat any negative index as missing.
 */
package ru.welsavia.channelone.tv1player.entities

/**
 * A track of a renderer's track groups with its bitrate (bits per second); -1 indexes are not found.
 */
data class TrackIndex(
    val groupIndex: Int,
    val trackIndex: Int,
    val bitrate: Int
) {
    /**
     * Integer division truncates, so 2,500,999 bps gives 2500.
     */
    val bitrateKbs: Int
        get() = bitrate / 1000

    fun isGroupFound(): Boolean = groupIndex >= 0

    fun isTrackFound(): Boolean = trackIndex >= 0
}
