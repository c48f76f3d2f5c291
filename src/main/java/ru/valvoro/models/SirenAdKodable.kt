/*
 * Reads the siren ad object key by key. Each known snake_case roll key is decoded with
 * SirenAdRollKodable, and a SirenAd is built from whatever rolls were found.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull

object SirenAdKodable : IKodable<SirenAd> {
    override fun readValue(reader: JsonReader): SirenAd {
        var preRoll: SirenAdRoll? = null
        var pauseRoll: SirenAdRoll? = null
        var postRoll: SirenAdRoll? = null
        var midRoll: SirenAdRoll? = null
        var prePauseRoll: SirenAdRoll? = null
        var contentRoll: SirenAdRoll? = null

        // Unknown keys are skipped, absent keys stay null, and a repeated key keeps its last
        // value.
        reader.iterateObject { key ->
            when (key) {
                "pre_roll" -> preRoll = SirenAdRollKodable.readValueOrNull(reader)
                "pause_roll" -> pauseRoll = SirenAdRollKodable.readValueOrNull(reader)
                "post_roll" -> postRoll = SirenAdRollKodable.readValueOrNull(reader)
                "mid_roll" -> midRoll = SirenAdRollKodable.readValueOrNull(reader)
                "pre_pause_roll" -> prePauseRoll = SirenAdRollKodable.readValueOrNull(reader)
                "content_roll" -> contentRoll = SirenAdRollKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        // The arguments are positional and follow the SirenAd constructor order, so reordering
        // either side would swap rolls.
        return SirenAd(preRoll, pauseRoll, postRoll, midRoll, prePauseRoll, contentRoll)
    }
}
