/*
 * Holds two Long times, startTime and engTime; the empty value sets both to zero.
 */
package ru.welsavia.channelone.tv1player.epg.model

data class Period(
    val startTime: Long,
    val engTime: Long
) {
    companion object {
        fun emptyPeriod() = Period(0L, 0L)
    }
}
