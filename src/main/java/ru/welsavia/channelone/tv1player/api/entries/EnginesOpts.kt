/*
 * Gson reads the html5shaka engine options into a nullable field that stays null when that key is
 * missing.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName
import ru.welsavia.channelone.tv1player.api.model.Html5shaka

data class EnginesOpts(
    @SerializedName("html5shaka")
    val html5shaka: Html5shaka?
)
