package ru.welsavia.channelone.tv1player.epg.model

/**
 * Both repeat intervals are in milliseconds, per their names.
 */
data class EpgInitialData(
    val url: String,
    val epgApiRequestRepeatMs: Long,
    val epgRefreshRepeatMs: Long
)
