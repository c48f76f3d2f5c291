package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model of the orbit config, built only from its JSON fields. Any URL may be null.
 */
data class OrbitApiModel(

    @SerializedName("ad_injections_url")
    val adInjectionsUrl: String?,

    @SerializedName("epg_api_url")
    val epgApiUrl: String?,

    @SerializedName("extras")
    val extras: ExtrasApiModel?,

    @SerializedName("restrictions_api_url")
    val restrictionsApiUrl: String?,

    @SerializedName("schedule_api_url")
    val scheduleApiUrl: String?,

    @SerializedName("streams_api_url")
    val streamsApiUrl: String?,

    @SerializedName("timezones")
    val timezones: List<String>?,

    @SerializedName("title")
    val title: String?

) {
    /**
     * Needs a non-empty restrictionsApiUrl and at least one timezone. The other URLs and the title
     * are not checked here.
     */
    val isOrbitValid: Boolean
        get() = !restrictionsApiUrl.isNullOrEmpty() && !timezones.isNullOrEmpty()
}
