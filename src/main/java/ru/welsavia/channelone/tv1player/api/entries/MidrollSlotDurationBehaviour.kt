/*
 * Gson reads each behaviour from the lowercase wire name in its SerializedName; a name that
 * matches none reads as null.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

/**
 * What a midroll slot does with an ad longer than the time left in it: END_SLOT ends the slot,
 * SKIP_AD skips that ad and tries the next one.
 */
enum class MidrollSlotDurationBehaviour {
    @SerializedName("end_slot")
    END_SLOT,

    @SerializedName("skip_ad")
    SKIP_AD
}
