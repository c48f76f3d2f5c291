/*
 * Gson target for a rating object read from the JSON keys system and rating; either field is null
 * when its key is absent.
 */
package ru.welsavia.channelone.tv1player.epg.model

import com.google.gson.annotations.SerializedName

data class ProgramRatingResponse(
    @SerializedName("system")
    val system: String?,
    @SerializedName("rating")
    val rating: String?
)
