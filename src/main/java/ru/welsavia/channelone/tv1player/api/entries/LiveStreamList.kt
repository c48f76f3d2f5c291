/*
 * Gson model of a live stream listing. It holds nullable location fields, URL lists for each
 * stream format, and offsets in seconds between air time and stream time.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName
import ru.welsavia.channelone.tv1player.api.model.Item

/**
 * items has no SerializedName, so Gson matches it by its field name; the URL lists and offsets are
 * var, so they can be replaced after parsing.
 */
data class LiveStreamList(
    @SerializedName("timezone")
    val timeZone: String?,
    @SerializedName("country")
    val country: String?,
    @SerializedName("geo")
    val geo: String?,
    var items: Array<Item>?,
    @SerializedName("hls")
    var hls: List<String>?,
    @SerializedName("mpd")
    var mpd: List<String>?,
    @SerializedName("mpdp")
    var mpdp: List<String>?,
    @SerializedName("m3u8p")
    var m3u8p: List<String>?,
    @SerializedName("hds")
    var hds: List<String>?,
    @SerializedName("hls_airtime_minus_streamtime_sec")
    var hlsTimeStampDelta: Int?,
    @SerializedName("dash_airtime_minus_streamtime_sec")
    var dashTimeStampDelta: Int?,
    @SerializedName("target_client_timezone_sec")
    var clientTimezoneDelta: Int?
) {
    /**
     * True when hls, mpd or mpdp has at least one URL; m3u8p and hds are not checked.
     */
    fun isValid() = !hls.isNullOrEmpty() || !mpd.isNullOrEmpty() || !mpdp.isNullOrEmpty()
}
