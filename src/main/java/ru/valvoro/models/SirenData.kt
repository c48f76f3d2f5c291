/*
 * Payload pairing a required config with a required playlist.
 */
package ru.valvoro.models

class SirenData(
    val config: SirenConfig,
    val playlist: SirenPlaylist
)
