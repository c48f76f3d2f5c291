/*
 * Carries a timezone name read by Gson from the timezone JSON key.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class Timezone(
    @SerializedName("timezone") val timezone: String?
)
