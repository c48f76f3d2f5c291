/*
 * Holds one program guide entry: its time period, project, program and season identifiers,
 * categories, episodes, advert flag, localized titles, descriptions, ratings and start and stop
 * times. emptyProgram builds a placeholder that isEmptyProgram recognises, and toClientProgram
 * turns an entry into the smaller ClientProgram.
 */
package ru.welsavia.channelone.tv1player.epg.model

import kotlin.collections.emptyList
import kotlin.text.toIntOrNull

data class Program(
    val epgId: String,
    val period: Period,
    val projectId: String,
    val programId: String,
    val programIdContractor: String,
    val seasonId: String,
    val seasonIdContractor: String,
    val categories: List<Category>,
    val episodes: List<Episode>,
    val isAdvertsAllowed: Boolean,
    val titles: List<ProgramTitle>,
    val descriptions: List<Description>,
    val start_dt_iso8601: String,
    val stop_dt_iso8601: String,
    val start_dt_iso8601_unrounded: String,
    val stop_dt_iso8601_unrounded: String,
    val title: String,
    val ratings: List<ProgramRating>
) {
    companion object {
        /**
         * Placeholder entry: every string is blank, every list is empty, the period comes from
         * Period.emptyPeriod() and adverts are allowed.
         */
        fun emptyProgram() = Program(
            "",
            Period.emptyPeriod(),
            "",
            "",
            "",
            "",
            "",
            emptyList(),
            emptyList(),
            true,
            emptyList(),
            emptyList(),
            "",
            "",
            "",
            "",
            "",
            emptyList()
        )
    }

    /**
     * Keeps only the program id, titles, descriptions, ratings and the four time strings. The
     * lists are passed on as the same references, not copied. A programId of "123" becomes 123,
     * while "12a" or "" become -1.
     */
    fun toClientProgram(): ClientProgram {
        return ClientProgram(
            valvoroTvProgramId = this.programId.toIntOrNull() ?: -1, // -1 when the program id is not numeric
            titles = this.titles,
            descriptions = this.descriptions,
            ratings = this.ratings,
            start_dt_iso8601 = this.start_dt_iso8601,
            stop_dt_iso8601 = this.stop_dt_iso8601,
            start_dt_iso8601_unrounded = this.start_dt_iso8601_unrounded,
            stop_dt_iso8601_unrounded = this.stop_dt_iso8601_unrounded
        )

    }

    /**
     * Compares every field with a new placeholder using data class equality. An entry with all
     * fields blank but isAdvertsAllowed set to false is therefore not treated as empty.
     */
    fun isEmptyProgram() = this == emptyProgram()
}
