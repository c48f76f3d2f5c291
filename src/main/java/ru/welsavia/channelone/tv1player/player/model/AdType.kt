package ru.welsavia.channelone.tv1player.player.model

/**
 * The place of an ad in the main video: before it, inside it, on pause, after it.
 */
enum class AdType {
    PREROLL,
    MIDROLL,
    PAUSEROLL,
    POSTROLL
}
