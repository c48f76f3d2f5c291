/*
 * Holds one restriction entry parsed by Gson: a time window given as begin and end timestamps,
 * country and geo allow and forbid lists, and a broadcasting flag.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so any key missing from the JSON is left null.
 */
data class RestrictionApiModel(
    @SerializedName("begin_ts") val beginTs: Float?,

    @SerializedName("end_ts") val endTs: Float?,

    @SerializedName("allowed_countries") val allowedCountries: List<String>?,

    @SerializedName("allowed_geo") val allowedGeo: List<String>?,

    @SerializedName("forbidden_countries") val forbiddenCountries: List<String>?,

    @SerializedName("forbidden_geo") val forbiddenGeo: List<String>?,

    @SerializedName("broadcasting_allowed") val broadcastingAllowed: Boolean?

)
