/*
 * Gson model of one ad source: the engine that serves it, plus a server URL and a Yandex partner
 * id, network parameters and category, each null when missing from the JSON.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

import java.util.HashMap

data class AdEntry(
    @SerializedName("ads_engine")
    val adsEngine: String?,
    @SerializedName("ads_server_url")
    val adsServerUrl: String?,
    @SerializedName("yandex_ads_partner_id")
    val yandexPartnerId: String?,
    @SerializedName("yandex_ads_network_params")
    val yandexAdsNetworkParams: HashMap<String, String>?,
    @SerializedName("yandex_ads_network_category")
    val yandexAdsNetworkCategory: String?
) {
    /**
     * Engine names matching the ads_engine field.
     */
    companion object {
        const val YANDEX_ADS_SDK_ENGINE = "yandex_sdk_creative"
        const val VAST_CREATIVE_ENGINE = "vast_creative"
    }
}
