/*
 * Gson model pairing a nullable list of ad injections with their last timestamp.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class AdInjectSchedule(
    @SerializedName("adverts")
    val adInjections: List<AdInjection>?,
    @SerializedName("last_timestamp")
    val lastTimestamp: Double
)
