/*
 * Decodes a JSON object into SirenConfig, reading the ad key through SirenAdKodable and skipping
 * every other key.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull

object SirenConfigKodable : IKodable<SirenConfig> {
    override fun readValue(reader: JsonReader): SirenConfig {
        var ad: SirenAd? = null

        reader.iterateObject {
            when (it) {
                "ad" -> ad = SirenAdKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        // No required check: without an ad key the config is built with ad null.
        return SirenConfig(
            ad = ad
        )
    }
}
