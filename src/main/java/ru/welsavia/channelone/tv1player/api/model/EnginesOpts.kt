/*
 * Holds the optional value read from the "html5shaka" JSON key.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class EnginesOpts(
    @SerializedName("html5shaka")
    val html5shaka: Html5shaka?
)
