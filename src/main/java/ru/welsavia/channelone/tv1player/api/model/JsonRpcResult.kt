/*
 * Wraps the result member of a JSON-RPC response; it stays null when absent.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

class JsonRpcResult<T> {
    @SerializedName("result")
    var result: T? = null
}
