/*
 * Wraps a list of restriction entries together with a current timestamp from the response.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

data class RestrictionsResult(
    @SerializedName("current_ts") val currentTs: Float = 0f,
    @SerializedName("restrictions") val restrictionApiModels: List<RestrictionApiModel>?
)
