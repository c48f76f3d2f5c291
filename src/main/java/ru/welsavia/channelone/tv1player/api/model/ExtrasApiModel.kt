/*
 * Gson fills the enginesOpts and liveTimeOffset keys; any absent key stays null.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class ExtrasApiModel(
    @SerializedName("enginesOpts")
    val enginesOpts: EnginesOpts?,
    @SerializedName("liveTimeOffset")
    val liveTimeOffset: Int?
)
