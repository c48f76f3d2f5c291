/*
 * Playback statistics a player exposes: bandwidth, video id, format, watch times, bitrate, stream
 * URL.
 */
package ru.welsavia.channelone.tv1player.player

interface StatisticMethods {
    fun getCurrentBandwidth(): Long
    fun getVideoId(): Int
    fun getPlayingVideoFormat(): String?
    fun getTimeFromStartWatching(): Int
    fun getSummaryWatchTime(): Int
    fun getBitrate(): Int
    fun getSteamUrl(): String?
}
