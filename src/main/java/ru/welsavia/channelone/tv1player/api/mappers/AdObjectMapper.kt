/*
 * Turns an AdEntry into an AdObject variant chosen by its adsEngine string; an unknown engine or a
 * missing required field gives null.
 */
package ru.welsavia.channelone.tv1player.api.mappers

import ru.welsavia.channelone.tv1player.api.entries.AdEntry
import ru.welsavia.channelone.tv1player.api.model.AdObject

fun AdEntry.toAdObject(): AdObject? {
    return when (adsEngine) {
        "vast_creative" -> {
            val adsServerUrl = adsServerUrl ?: return null
            AdObject.Modern(adServerUrl = adsServerUrl)
        }

        "yandex_sdk_creative" -> {
            // A missing partner id makes the whole result null, whatever the other Yandex fields
            // hold.
            val yandexPartnerId = yandexPartnerId ?: return null
            val networkParamsMap = mutableMapOf<String, String>()
            // Params with null values are skipped
            yandexAdsNetworkParams?.forEach { (key, value) ->
                if (value != null) {
                    networkParamsMap[key] = value
                }
            }

            AdObject.YandexInstream(
                yandexAdsNetworkPageId = yandexPartnerId,
                yandexAdsNetworkCategory = yandexAdsNetworkCategory,
                yandexAdsNetworkParams = HashMap(networkParamsMap)
            )
        }

        else -> null
    }
}
