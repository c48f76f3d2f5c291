/*
 * Gson model holding nullable lists of pre-roll, mid-roll and pause-roll ad URLs.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class AdList(
    @SerializedName("preroll")
    val preRollUrl: List<String>?,
    @SerializedName("midroll")
    val midRollUrl: List<String>?,
    @SerializedName("pauseroll")
    val pauseRollUrl: List<String>?
)
