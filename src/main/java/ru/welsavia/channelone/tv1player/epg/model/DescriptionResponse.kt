/*
 * Gson target for a description and its language; a key missing from the JSON leaves its field
 * null.
 */
package ru.welsavia.channelone.tv1player.epg.model

import com.google.gson.annotations.SerializedName

data class DescriptionResponse(
    @SerializedName("lang_iso639_1")
    val lang_iso639_1: String?,
    @SerializedName("description")
    val description: String?
)
