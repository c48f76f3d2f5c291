/*
 * Turns StreamUrl lists into SourceInfo player sources, with one method for each video type: MPDP,
 * MPD and HLS. Each method drops urls whose complete form is empty and keeps the rest in order.
 * Every remaining url receives the same timestamp delta, timezone delta and initial bitrate passed
 * by the caller. An empty input, or one where every complete url is empty, gives an empty list.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.StreamUrl
import ru.welsavia.channelone.tv1player.player.model.VideoType

internal object StreamDataMapper {
    fun mapMpdpUrls(
        mpdpUrls: List<StreamUrl>,
        timestampDelta: Long,
        timeZoneDelta: Long,
        initialBitrate: Int
    ): List<SourceInfo> = mpdpUrls.filter { it.complete.isNotEmpty() }
        .map { SourceInfo(VideoType.MPDP, it, timestampDelta, timeZoneDelta, initialBitrate) }

    fun mapMpdUrls(
        mpdUrls: List<StreamUrl>,
        timestampDelta: Long,
        timeZoneDelta: Long,
        initialBitrate: Int
    ): List<SourceInfo> = mpdUrls.filter { it.complete.isNotEmpty() }
        .map { SourceInfo(VideoType.MPD, it, timestampDelta, timeZoneDelta, initialBitrate) }

    /**
     * The caller chooses which timestamp delta to pass, since this method receives only one.
     */
    fun mapHlsUrls(
        hlsUrls: List<StreamUrl>,
        timestampDelta: Long,
        timeZoneDelta: Long,
        initialBitrate: Int
    ): List<SourceInfo> = hlsUrls.filter { it.complete.isNotEmpty() }
        .map { SourceInfo(VideoType.HLS, it, timestampDelta, timeZoneDelta, initialBitrate) }
}
