/*
 * Groups a stream's video type, URL, two time deltas and initial bitrate.
 */
package ru.welsavia.channelone.tv1player.player.model

data class SourceInfo(
    val videoType: VideoType,
    val videoUrl: StreamUrl,
    val timestampDelta: Long,
    val timeZoneDelta: Long,
    val initialBitrate: Int
)
