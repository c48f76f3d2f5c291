/*
 * Holds an episode's id and number as strings; the empty value uses blank strings.
 */
package ru.welsavia.channelone.tv1player.epg.model

data class Episode(
    val id: String,
    val num: String
) {
    companion object {
        fun emptyEpisode() = Episode("", "")
    }
}
