/*
 * Gson-mapped holder for three API key strings, any of which is null when the JSON omits it.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

data class TeleportConfigEntry(
    @SerializedName("apiKey") val apiKey: String?,
    @SerializedName("dashApiKey") val dashApiKey: String?,
    @SerializedName("hlsApiKey") val hlsApiKey: String?
)
