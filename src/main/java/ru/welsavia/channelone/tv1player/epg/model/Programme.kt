/*
 * Holds one programme guide entry as Gson reads it from JSON, with each property bound to its
 * snake_case key through SerializedName. The entry gives its start and end twice over, as Int
 * values (each with an unrounded variant) and as ISO 8601 strings. It also carries nested lists of
 * categories, episodes, titles, descriptions and ratings, along with advert, tvis and tracking
 * objects. It has no logic of its own.
 */
package ru.welsavia.channelone.tv1player.epg.model

import com.google.gson.annotations.SerializedName
import ru.welsavia.channelone.tv1player.api.entries.AdvertStream
import ru.welsavia.channelone.tv1player.api.entries.Tracking
import ru.welsavia.channelone.tv1player.api.entries.TvisEntry

/**
 * Every property is nullable, so a key absent from the JSON leaves null and each reader must
 * handle it. As a data class, equality and hashCode cover all properties, including every element
 * of the nested lists.
 */
data class Programme(
    @SerializedName("begin_ts") val beginTs: Int?,
    @SerializedName("begin_unrounded_ts") val beginUnroundedTs: Int?,
    @SerializedName("categories") val categories: List<CategoryResponse>?,
    @SerializedName("end_ts") val endTs: Int?,
    @SerializedName("end_unrounded_ts") val endUnroundedTs: Int?,
    @SerializedName("episodes") val episodes: List<EpisodeResponse>?,
    @SerializedName("id") val id: Int?,
    @SerializedName("project_id") val projectId: Int?,
    @SerializedName("project_id_in_contractor_epg") val projectIdInContractorEpg: String?,
    @SerializedName("season_id") val seasonId: Int?,
    @SerializedName("season_id_in_contractor_epg") val seasonIdInContractorEpg: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("advertisement_allowed") val isAdvertsAllowed: Boolean?,
    @SerializedName("titles") val titles: List<ProgramTitleResponse>?,
    @SerializedName("descriptions") val descriptions: List<DescriptionResponse>?,
    @SerializedName("ads_config_object") val advertStream: AdvertStream?,
    @SerializedName("tvis") val tvisEntries: List<TvisEntry>?,
    @SerializedName("tracking") val tracking: Tracking?,
    @SerializedName("start_dt_iso8601") val start_dt_iso8601: String?,
    @SerializedName("stop_dt_iso8601") val stop_dt_iso8601: String?,
    @SerializedName("start_dt_iso8601_unrounded") val start_dt_iso8601_unrounded: String?,
    @SerializedName("stop_dt_iso8601_unrounded") val stop_dt_iso8601_unrounded: String?,
    @SerializedName("ratings") val ratings: List<ProgramRatingResponse>?
)
