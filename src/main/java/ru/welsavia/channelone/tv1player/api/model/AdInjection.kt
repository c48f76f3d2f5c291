/*
 * Gson model of one ad-injection window whose nullable begin, end and duration each read as 0.0
 * when absent.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class AdInjection(
    @SerializedName("begin")
    private val startTimestamp: Double?,
    @SerializedName("end")
    private val endTimestamp: Double?,
    @SerializedName("duration")
    private var duration: Double?
) {
    val adInjectionStartTimestamp: Double
        get() = startTimestamp ?: 0.0
    val adInjectionEndTimestamp: Double
        get() = endTimestamp ?: 0.0
    val adInjectionDuration: Double
        get() = duration ?: 0.0

    /**
     * True only when timestamp falls in the half-open window [begin, end): begin 10, end 20
     * accepts 10 but rejects 20.
     */
    fun isValid(timestamp: Double): Boolean {
        return adInjectionEndTimestamp > timestamp && adInjectionStartTimestamp <= timestamp
    }
}
