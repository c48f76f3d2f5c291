package ru.welsavia.channelone.tv1player.player

/**
 * Read-only playback figures exposed for statistics reporting.
 */
interface StatisticMethods {
    val currentBandwidth: Long
    val videoId: Int
    val playingVideoFormat: String?
    val timeFromStartWatching: Int
    val summaryWatchTime: Int
    val bitrate: Int
    val steamUrl: String?
}
