/*
 * Wraps the ad list Gson parses from the "result" key.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class AdvertStream(
    @SerializedName("result")
    val adList: AdList?
) {
    /**
     * Needs a non-null list with at least one non-empty roll category.
     */
    fun isValid(): Boolean {
        return adList != null && (adList.preRollUrl?.isNotEmpty() == true
                || adList.midRollUrl?.isNotEmpty() == true
                || adList.pauseRollUrl?.isNotEmpty() == true)
    }
}
