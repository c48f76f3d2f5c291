package ru.welsavia.channelone.tv1player.entities

/**
 * DRM of a stream: the scheme name ("widevine", "playready", "clearkey" or a UUID), the licence
 * server, key request properties as name/value pairs, and whether sessions are multi-session.
 */
data class DrmInfo(
    val drmScheme: String,
    val drmLicenseUrl: String?,
    val drmKeyRequestProperties: Array<String>?,
    val drmMultiSession: Boolean
)
