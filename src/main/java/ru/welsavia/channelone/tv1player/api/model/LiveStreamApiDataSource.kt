/*
 * Holds live-stream endpoint URLs; stream, ad and HLS each have one URL plus a list, and only the
 * proxy and ad-injection fields are nullable.
 */
package ru.welsavia.channelone.tv1player.api.model

data class LiveStreamApiDataSource(
    val apiUrl: String,
    val apiUrls: List<String>,
    val apiAdUrl: String,
    val apiAdUrls: List<String>,
    val apiHlsUrl: String,
    val apiHlsUrls: List<String>,
    val proxyTypeUrls: List<String>?,
    val epgUrl: String,
    val adInjectionsScheduleUrl: String?,
    val adRestrictionsApiUrl: String,
)
