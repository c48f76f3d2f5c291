/*
 * A program title tagged with its language code; emptyTitle returns both fields blank.
 */
package ru.welsavia.channelone.tv1player.epg.model

data class ProgramTitle(
    val lang_iso639_1: String,
    val title: String
) {
    companion object {
        fun emptyTitle() = ProgramTitle("", "")
    }
}
