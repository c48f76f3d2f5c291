/*
 * Gson target for the remote config reply; result stays null when the key is absent.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

/**
 * The remote config answer: {"result":{"sdk_config":{...}}}.
 */
class JsonRpcResult {
    @SerializedName("result")
    var result: Config? = null
}
