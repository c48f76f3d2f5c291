/*
 * Labels an ad break by where it falls against the main video.
 */
package ru.welsavia.channelone.tv1player.player.model

/**
 * The place of an ad in the main video: before it, inside it, on pause.
 */
enum class AdType {
    PREROLL,
    MIDROLL,
    PAUSEROLL
}
