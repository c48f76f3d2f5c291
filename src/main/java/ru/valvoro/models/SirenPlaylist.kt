/*
 * Playlist holding a required, non-null list of playlist items.
 */
package ru.valvoro.models

class SirenPlaylist(
    val items: List<SirenPlaylistItem>
)
