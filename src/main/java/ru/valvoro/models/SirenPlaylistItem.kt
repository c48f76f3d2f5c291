/*
 * Playlist item with optional rolls; null streams become an empty list.
 */
package ru.valvoro.models

class SirenPlaylistItem(
    val midrolls: SirenPlaylistRoll?,
    val contentrolls: SirenPlaylistRoll?,
    streams: List<SirenStream>? = null
) {
    val streams = streams ?: emptyList()
}
