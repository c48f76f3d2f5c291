/*
 * Reads an optional integer liveTimeDelta from JSON; an absent key leaves null.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class Html5shaka(
    @SerializedName("liveTimeDelta")
    val liveTimeDelta: Int?
)
