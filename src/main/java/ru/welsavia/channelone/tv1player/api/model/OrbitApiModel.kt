/*
 * Gson model of one orbit's configuration: API endpoint URLs, timezones, title, region codes,
 * geoname ids and an EPG id. Every field is nullable, so absent keys stay null, and the list
 * elements for region codes and geoname ids may also be null.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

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
    val title: String?,

    @SerializedName("region_iso_code")
    val regionIsoCode: List<String?>?,

    @SerializedName("geoname_ids")
    val geoNameIds: List<Int?>?,

    @SerializedName("streams_api_v2_url")
    val streamsApiV2Url: String?,

    @SerializedName("tns_heartbeat_url")
    val tnsHeartbeatUrl: String?,

    @SerializedName("epg_id")
    val epgId: Int?

) {
    /**
     * True only when restrictionsApiUrl is a non-empty string and timezones has at least one
     * entry; for example, a null timezones list gives false even if every URL is set.
     */
    val isOrbitValid: Boolean
        get() = !restrictionsApiUrl.isNullOrEmpty() && !timezones.isNullOrEmpty()
}
