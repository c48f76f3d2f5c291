/*
 * Turns a LiveStreamInfo into an ordered queue of stream sources and hands them out one at a time.
 * Each source is returned up to maxTriesForOneUrl times before the resolver moves to the next one.
 * The queue is built once during construction from srcOrder, so the order of types in srcOrder
 * sets the fallback order. getActualStreamData throws once the queue is exhausted, and the ad URL
 * getters pass straight through to the LiveStreamInfo.
 */
package ru.welsavia.channelone.tv1player.player

import android.os.Build
import java.util.LinkedList
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.VideoType
import ru.welsavia.channelone.tv1player.player.model.mapper.StreamDataMapper
import ru.welsavia.channelone.tv1player.util.Loggi

class LiveStreamInfoResolver @JvmOverloads constructor(
    private val liveStreamInfo: LiveStreamInfo,
    private val srcOrder: List<VideoType>,
    private val maxTriesForOneUrl: Int = 1,
    private val initialBitrate: Int = Int.MAX_VALUE
) {

    /**
     * Counts how many times the current head source has been handed out. When a call brings it
     * back to 1, that call removes the head from the queue.
     */
    private var currentStreamDataRuns: Int = 1

    /**
     * Only poll removes items from this private queue and nothing refills it, so a polled source
     * is never returned again.
     */
    private val urlsQueue = createStreamUrlsQueue()

    fun isUrlsQueueEmpty() = urlsQueue.isEmpty()

    fun getPreRollUrls() = liveStreamInfo.preRollUrl

    fun getMidRollUrls() = liveStreamInfo.midRollUrl

    fun getPauseRollUrls() = liveStreamInfo.pauseRollUrl

    fun isNeedDrmInfo(): Boolean {
        // True only when the head of the queue, which is the source the next getActualStreamData
        // call returns, is MPDP. It is false on an empty queue.
        return urlsQueue.peek()?.videoType == VideoType.MPDP
    }

    fun getActualStreamData(): SourceInfo {
        if (isUrlsQueueEmpty()) throw EmptyUrlsQueueException("Stream error - urls queue is empty")

        // Example with maxTriesForOneUrl = 3: successive calls set the counter to 2, 3 and then 1.
        // They return the head via peek, peek and finally poll, so one source is handed out three
        // times before the next. With the default of 1, the counter stays at 1 and every call
        // polls.
        currentStreamDataRuns = if (currentStreamDataRuns < maxTriesForOneUrl) {
            (currentStreamDataRuns + 1)
        } else {
            1
        }

        val currentStreamData = if (currentStreamDataRuns == 1) urlsQueue.poll() else urlsQueue.peek()
        Loggi.d("Current live stream data is : $currentStreamData")
        return currentStreamData
    }

    /**
     * The queue joins each type's mapped URLs in srcOrder's order, and a type listed twice adds
     * its sources twice.
     */
    private fun createStreamUrlsQueue() = LinkedList<SourceInfo>().apply {
        srcOrder.forEach { streamType ->
            when {
                // MPDP sources are added only on KitKat or later. On older devices that type
                // reaches the else branch and is skipped with a warning.
                VideoType.MPDP == streamType && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> {
                    addAll(
                        StreamDataMapper.mapMpdpUrls(
                            liveStreamInfo.liveMpdpStreamPlaylist,
                            liveStreamInfo.dashTimeStampDeltaMs,
                            liveStreamInfo.timeZoneMs,
                            initialBitrate
                        )
                    )
                }
                VideoType.MPD == streamType -> {
                    addAll(
                        StreamDataMapper.mapMpdUrls(
                            liveStreamInfo.liveMpdStreamPlaylist,
                            liveStreamInfo.dashTimeStampDeltaMs,
                            liveStreamInfo.timeZoneMs,
                            initialBitrate
                        )
                    )
                }
                VideoType.HLS == streamType -> {
                    addAll(
                        StreamDataMapper.mapHlsUrls(
                            liveStreamInfo.liveHlsStreamPlaylist,
                            liveStreamInfo.hlsTimeStampDeltaMs,
                            liveStreamInfo.timeZoneMs,
                            initialBitrate
                        )
                    )
                }
                else -> Loggi.w("Unsupported streaming format")
            }
        }
    }
}
