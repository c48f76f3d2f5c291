/*
 * Closed set of ad sources: a VAST server URL, or Yandex instream settings whose category may be
 * null.
 */
package ru.welsavia.channelone.tv1player.api.model

sealed class AdObject {
    data class Modern(
        val adServerUrl: String,
    ) : AdObject()

    data class YandexInstream(
        val yandexAdsNetworkPageId: String,
        val yandexAdsNetworkCategory: String?,
        val yandexAdsNetworkParams: HashMap<String, String>,
    ) : AdObject()
}
