/*
 * Gson-mapped ad settings: page id, optional category id, and params as string-keyed nested string
 * maps.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

import java.util.HashMap

data class YandexAdSettings(
    @SerializedName("page_id") val pageId: String,
    @SerializedName("category_id") val categoryId: String?,
    @SerializedName("params") val params: HashMap<String, HashMap<String, String>>
)
