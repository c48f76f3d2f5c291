/*
 * Category as deserialized by Gson; each field is nullable because its JSON key, named by
 * SerializedName, may be absent.
 */
package ru.welsavia.channelone.tv1player.epg.model

import com.google.gson.annotations.SerializedName

data class CategoryResponse(
    @SerializedName("category_id_in_contractor_epg")
    val categoryIdInContractorEpg: String?,

    @SerializedName("id")
    val id: Int?,

    @SerializedName("title")
    val title: String?
)
