/*
 * Lists the stream formats, with UNKNOWN as the fallback constant.
 */
package ru.welsavia.channelone.tv1player.player.model

/**
 * The stream formats of the stream list ("hls", "mpd", "mpdp"); UNKNOWN for any other name.
 */
enum class VideoType {
    HLS,
    MPD,
    MPDP,
    UNKNOWN
}
