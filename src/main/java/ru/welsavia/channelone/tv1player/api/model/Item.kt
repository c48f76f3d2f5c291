/*
 * Holds one string per live video MIME type key; unlike the other models, the properties are
 * nullable and reassignable.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class Item(
    @SerializedName("video/x-hls-live")
    var hls: String?,
    @SerializedName("video/x-mpd-live")
    var mpd: String?,
    @SerializedName("video/x-mpdp-live")
    var mpdp: String?
)
