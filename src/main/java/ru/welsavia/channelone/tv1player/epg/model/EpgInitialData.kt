package ru.welsavia.channelone.tv1player.epg.model

/**
 * Both repeat intervals are in seconds, per their names.
 */
data class EpgInitialData(
    val url: String,
    val epgApiRequestRepeatSec: Long,
    val epgRefreshRepeatSec: Long
)
