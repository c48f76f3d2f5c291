/*
 * Wraps a Timezone object found under the response's result key, or null.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class TimezoneApiResult(
    @SerializedName("result") val result: Timezone?
)
