package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

/**
 * A TVIS (non-linear overlay ads) server of the EPG.
 */
data class TvisEntry(
    @SerializedName("url")
    val tvisUrl: String?
)
