/*
 * Groups a single program with its own ad positions, TVIS entries and tracking data; each of those
 * three may be null.
 */
package ru.welsavia.channelone.tv1player.entities

import ru.welsavia.channelone.tv1player.api.entries.AdPositionEntry
import ru.welsavia.channelone.tv1player.api.entries.Tracking
import ru.welsavia.channelone.tv1player.api.entries.TvisEntry
import ru.welsavia.channelone.tv1player.epg.model.Program

data class EpgProgramData(
    val program: Program,
    val adPositions: List<AdPositionEntry>?,
    val tvisEntries: List<TvisEntry>?,
    val tracking: Tracking?
)
