/*
 * Gson target for one EPG response: channel identifiers, the programme list, ads configuration,
 * tvis entries, tracking, timezone and title. Every field is nullable, so a key absent from the
 * JSON arrives as null and each field needs a check before use.
 */
package ru.welsavia.channelone.tv1player.epg.model

import com.google.gson.annotations.SerializedName
import ru.welsavia.channelone.tv1player.api.entries.AdvertStream
import ru.welsavia.channelone.tv1player.api.entries.Tracking
import ru.welsavia.channelone.tv1player.api.entries.TvisEntry

data class EpgResponse(
    @SerializedName("channel_id_in_contractor_epg")
    val channelIdInContractorEpg: String?,
    @SerializedName("current_ts")
    val currentTs: Int?,
    @SerializedName("id")
    val id: Int?,
    @SerializedName("programmes")
    val programmes: List<Programme>?,
    @SerializedName("ads_config_object")
    val advertStream: AdvertStream?,
    @SerializedName("tvis")
    val tvisEntries: List<TvisEntry>?,
    @SerializedName("tracking")
    val tracking: Tracking?,
    @SerializedName("timezone_sec")
    val timezoneSec: Int?,
    @SerializedName("title")
    val title: String?
)
