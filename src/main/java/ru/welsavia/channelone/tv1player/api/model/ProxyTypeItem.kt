package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * Wraps the JSON "result" object, which is null when the key is missing.
 */
internal data class ProxyTypeItem(
    @SerializedName("result")
    val proxyTypeResult: ProxyTypeResult?
)
