package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

/**
 * The AdFox id answer: {"value": "..."}.
 */
data class Lpdid(
    @SerializedName("value")
    val value: String?
)
