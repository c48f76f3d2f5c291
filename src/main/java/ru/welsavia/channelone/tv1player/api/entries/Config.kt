/*
 * Wraps the remote settings that Gson reads from the sdk_config key, which stay null when the key
 * is absent.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

class Config constructor() {
    @SerializedName("sdk_config")
    var config: RemoteConfig? = null
}
