package ru.welsavia.channelone.tv1player.player.model

data class StreamUrl(
    val raw: String,
    // Defaults to the raw link
    val complete: String = raw
)
