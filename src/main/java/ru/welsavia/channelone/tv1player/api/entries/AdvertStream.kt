/*
 * Gson fills the nullable ad list and ad positions from the advert response's result and
 * ad_positions keys.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

data class AdvertStream(
    @SerializedName("result")
    val adList: AdList?,

    @SerializedName("ad_positions")
    val adPositions: List<AdPositionEntry>?
) {

    /**
     * True when at least one of the two fields was present in the parsed JSON.
     */
    fun isValid(): Boolean = adList != null || adPositions != null

}
