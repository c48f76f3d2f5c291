/*
 * Holds a list of programs; the empty value has no programs.
 */
package ru.welsavia.channelone.tv1player.epg.model

data class Epg(
    val programs: List<Program>
) {
    companion object {
        fun emptyEpg() = Epg(emptyList())
    }
}
