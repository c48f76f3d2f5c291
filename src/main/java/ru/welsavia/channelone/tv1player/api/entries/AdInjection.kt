/*
 * Gson model of one ad slot whose begin, end and duration each read as 0.0 when absent.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

data class AdInjection(
    @SerializedName("begin")
    private val _startTimestamp: Double?,
    @SerializedName("end")
    private val _endTimestamp: Double?,
    @SerializedName("duration")
    private var _duration: Double?
) {

    val startTimestampSec: Double
        get() = _startTimestamp ?: 0.0

    val endTimestampSec: Double
        get() = _endTimestamp ?: 0.0

    val durationSec: Double
        get() = _duration ?: 0.0

    /**
     * True for begin <= timestamp < end, so begin 10 and end 40 hold 10 but not 40; with both
     * absent, nothing matches.
     */
    fun hasTime(timestamp: Double): Boolean {
        return endTimestampSec > timestamp && timestamp >= startTimestampSec
    }
}
