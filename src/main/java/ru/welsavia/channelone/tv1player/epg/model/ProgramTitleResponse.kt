/*
 * Gson target for a title object read from the keys lang_iso639_1 and title; both fields are
 * nullable, so missing keys come through as null.
 */
package ru.welsavia.channelone.tv1player.epg.model

import com.google.gson.annotations.SerializedName

data class ProgramTitleResponse(
    @SerializedName("lang_iso639_1")
    val lang_iso639_1: String?,
    @SerializedName("title")
    val title: String?
)
