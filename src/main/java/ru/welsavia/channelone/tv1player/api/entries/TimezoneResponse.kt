/*
 * Gson-mapped timezone lookup result whose three fields are all optional.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

data class TimezoneResponse(
    @SerializedName("timezone") val timezone: String?,
    @SerializedName("geoname_id") val geoNameId: Int?,
    @SerializedName("region_iso3166_2_code") val regionIsoCode: String?
) {
    /**
     * True if any field was filled; false only when all three are null, such as after parsing an
     * empty object.
     */
    fun hasData(): Boolean {
        return timezone != null || geoNameId != null || regionIsoCode != null
    }
}
