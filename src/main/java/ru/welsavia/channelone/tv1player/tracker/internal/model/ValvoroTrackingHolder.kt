/*
 * Holds one tracking event's name and URL, with cookie and user-agent options.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

data class ValvoroTrackingHolder(
    val eventName: String,
    val trackingUrl: String,
    val trackingSendCookie: Boolean = false,
    val userAgent: String? = null
)
