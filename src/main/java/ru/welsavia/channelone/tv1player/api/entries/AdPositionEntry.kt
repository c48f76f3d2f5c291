/*
 * Gson model of one ad placement: a type, a position name and its ad entries; companion constants
 * hold the type and position strings it can carry.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

data class AdPositionEntry(
    @SerializedName("type")
    val type: String?,
    @SerializedName("position")
    val position: String?,
    @SerializedName("ads")
    val ads: List<AdEntry>
) {
    companion object {
        const val AD_POSITION_TYPE = "ad_position"
        const val PREROLL_POSITION = "preroll"
        const val MIDROLL_POSITION = "midroll"
        const val PAUSEROLL_POSITION = "pauseroll"
    }
}
