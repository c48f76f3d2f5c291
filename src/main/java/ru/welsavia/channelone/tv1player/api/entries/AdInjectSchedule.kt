/*
 * Gson model of an ad schedule: timed injections, the last timestamp covered, and two permission
 * flags that read as true when the JSON omits them.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

data class AdInjectSchedule(
    @SerializedName("adverts")
    val adInjections: List<AdInjection>?,
    @SerializedName("last_timestamp")
    val lastTimestamp: Double,
    @SerializedName("linear_advertisement_allowed")
    private val _linearAdvertisementAllowed: Boolean?,
    @SerializedName("tvis_allowed")
    private val _tvisAllowed: Boolean?
) {
    val linearAdvertisementAllowed get() = _linearAdvertisementAllowed ?: true
    val tvisAllowed get() = _tvisAllowed ?: true

    companion object {
        /**
         * Gives a schedule with no injections, last timestamp 0.0 and both permissions on.
         */
        fun emptyAdInjectSchedule(): AdInjectSchedule {
            return AdInjectSchedule(ArrayList(0), 0.0, true, true)
        }
    }
}
