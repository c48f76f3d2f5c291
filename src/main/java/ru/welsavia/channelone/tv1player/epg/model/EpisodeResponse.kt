/*
 * Gson target for an episode; its id is an Int here, unlike Episode.
 */
package ru.welsavia.channelone.tv1player.epg.model

import com.google.gson.annotations.SerializedName

data class EpisodeResponse(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("num")
    val num: String?
)
