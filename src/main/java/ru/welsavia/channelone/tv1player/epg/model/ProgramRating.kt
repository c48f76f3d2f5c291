/*
 * Pairs a rating value with its rating system; emptyProgramRating returns both fields blank.
 */
package ru.welsavia.channelone.tv1player.epg.model

data class ProgramRating(
    val system: String,
    val rating: String
) {
    companion object {
        fun emptyProgramRating() = ProgramRating("", "")
    }
}
