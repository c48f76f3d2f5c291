package ru.welsavia.channelone.tv1player.util

object NetworkUtils {
    /**
     * Standard HTTP header name, used with ValvoroTrackingHolder.userAgent.
     */
    const val USER_AGENT_HEADER = "User-Agent"
}
