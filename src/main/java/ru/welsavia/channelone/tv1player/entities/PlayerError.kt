package ru.welsavia.channelone.tv1player.entities

/**
 * The last playback error: ExoPlayer's error code and the message of its cause.
 */
data class PlayerError(
    val errorCode: Int,
    val message: String
)
