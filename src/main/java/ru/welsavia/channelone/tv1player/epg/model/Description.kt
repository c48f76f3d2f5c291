/*
 * Pairs a description text with its language code; the empty value uses blank strings.
 */
package ru.welsavia.channelone.tv1player.epg.model

data class Description(
    val lang_iso639_1: String,
    val description: String
) {
    companion object {
        fun emptyDescription() = Description("", "")
    }
}
