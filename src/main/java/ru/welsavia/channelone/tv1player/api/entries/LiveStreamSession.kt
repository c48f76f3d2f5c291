/*
 * Holds one session string that Gson maps from the JSON key "s".
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

class LiveStreamSession(
    @SerializedName("s")
    val session: String? = null
)
