/*
 * Live stream data: nullable country and geo, three stream URL lists, advert lists for pre-,
 * pause- and mid-roll, and two timestamp deltas plus a time zone, all in milliseconds.
 */
package ru.welsavia.channelone.tv1player.player.model

import ru.welsavia.channelone.tv1player.api.model.AdObject

data class LiveStreamInfo(
    val country: String?,
    val geo: String?,
    val liveHlsStreamPlaylist: List<StreamUrl>,
    val liveMpdStreamPlaylist: List<StreamUrl>,
    val liveMpdpStreamPlaylist: List<StreamUrl>,
    val preRollUrl: List<AdObject>,
    val pauseRollUrl: List<AdObject>,
    val midRollUrl: List<AdObject>,
    val hlsTimeStampDeltaMs: Long,
    val dashTimeStampDeltaMs: Long,
    val timeZoneMs: Long
)
