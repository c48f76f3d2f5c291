/*
 * Generic holder for the value read from "sdk_config", null until set.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

class Config<T> {

    @SerializedName("sdk_config")
    var config: T? = null
}
