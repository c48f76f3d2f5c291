package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * Holds the session value read from the JSON key "s". It stays null when the key is absent.
 */
internal class LiveStreamSession(
    @SerializedName("s")
    val session: String? = null
)
