/*
 * Gson wrapper around the timezone payload; result is null when absent.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

data class TimezoneApiResult(
    @SerializedName("result") val result: TimezoneResponse?
)
